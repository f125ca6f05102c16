// Stand-in for the Play Billing client library: the outcome of a billing call as the program's
// listeners read it (a response code, 0 = OK, and a debug message).
package common;

public class BillingResult {
    public int responseCode;
    public String debugMessage;
}
