package common;

import android.util.Log;

import app.billing.BillingManager;

import billingclient.BillingResult;
import billingclient.ConnectionListener;

/**
 * The connection callback MainActivity.onStart hands to the billing client. Once set-up is OK the
 * owned purchases are queried; a failed set-up and a disconnection are only logged.
 */
public final class BillingStateListener implements ConnectionListener {
    public final BillingManager manager;

    public BillingStateListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.responseCode == 0) {
            manager.queryInAppPurchases();
        } else {
            Log.d("[Billing]", "onBillingSetupFinished " + billingResult.responseCode + " "
                    + billingResult.debugMessage);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("[Billing]", "onBillingServiceDisconnected");
    }
}
