// Stand-in for the Play Billing client library: the request to acknowledge a purchase.
package billingclient;

public final class AcknowledgeRequest {
    public String purchaseToken;
}
