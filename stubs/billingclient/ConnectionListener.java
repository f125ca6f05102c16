// Stand-in for the Play Billing client library: the callback handed to a connection attempt.
package billingclient;

public interface ConnectionListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
