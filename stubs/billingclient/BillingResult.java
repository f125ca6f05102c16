// Stand-in for the Play Billing client library: a finished result, readable both as an a.g_2
// (b_3, c) and as a common.BillingResult (responseCode, debugMessage), which hold the same values.
package billingclient;

import a.g_2;

public class BillingResult extends g_2 {
    public BillingResult(int code, String message) {
        super(null);
        b_3 = code;
        c = message;
        responseCode = code;
        debugMessage = message;
    }
}
