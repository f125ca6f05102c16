// Stand-in for the Play Billing client library: the listener told how acknowledging a purchase
// ended.
package settings;

import common.BillingResult;

public interface BillingListener {
    void onAcknowledged(BillingResult billingResult);
}
