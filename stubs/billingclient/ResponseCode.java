// Stand-in for the Play Billing client library: the results the client reports on its own.
package billingclient;

public final class ResponseCode {
    public static final BillingResult ok = new BillingResult(0, "");
    public static final BillingResult billingUnavailable = new BillingResult(3, "Billing is unavailable: no store here.");
    public static final BillingResult serviceTimeout = new BillingResult(-3, "Timeout communicating with service.");
    public static final BillingResult serviceDisconnected = new BillingResult(-1, "Service connection is disconnected.");
    public static final BillingResult error = new BillingResult(6, "The call could not be started.");
    public static final BillingResult invalidPurchaseToken = new BillingResult(5, "Invalid purchase token.");
    public static final BillingResult invalidProductType = new BillingResult(5, "Invalid product type.");
    public static final BillingResult acknowledgeUnsupported = new BillingResult(-2, "Acknowledging purchases is not supported.");
    public static final BillingResult productDetailsUnsupported = new BillingResult(-2, "Querying product details is not supported.");
}
