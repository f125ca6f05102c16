// Stand-in for the Play Billing client library: the purchase-flow params (a extra param flag,
// b account id, c profile id, d update params, e product params, f SKUs, g personalized offer).
package a;

import java.util.ArrayList;

public final class h_2 {
    public boolean a;
    public String b;
    public String c;
    public g_2 d;
    public b.q e;
    public ArrayList f;
    public boolean g;
}
