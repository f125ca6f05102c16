// Stand-in for the Play Billing client library: a result (b_3 = response code, c = debug message),
// also used as its own builder (b() starts one, a() builds the result) and as the update params.
package a;

import billingclient.BillingResult;

public class g_2 extends common.BillingResult {
    public int b_3;
    public String c;

    public g_2(Object unused) {
    }

    public static g_2 b() {
        return new g_2(null);
    }

    public final g_2 a() {
        return new BillingResult(b_3, c);
    }
}
