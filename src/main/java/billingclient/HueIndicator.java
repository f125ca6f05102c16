package billingclient;

import android.util.Log;

import app.billing.BillingManager;

/**
 * Two uses. new HueIndicator((Object) null) is the product request: productType and productId are
 * set on it. new HueIndicator(manager, productId) is startPurchase's connection callback: once
 * set-up is OK the product's details are queried, otherwise the purchase-failed toast is shown.
 */
public final class HueIndicator implements ConnectionListener {
    public final BillingManager manager;
    public String productType;
    public String productId;

    public HueIndicator(Object unused) {
        this.manager = null;
    }

    public HueIndicator(BillingManager manager, String productId) {
        this.manager = manager;
        this.productId = productId;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.responseCode == 0) {
            manager.queryProductDetails(productId);
        } else {
            Log.d("[Billing]", "onBillingSetupFinished " + billingResult.responseCode + " "
                    + billingResult.debugMessage);
            manager.showToast(BillingManager.purchaseFailedMessage);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("[Billing]", "onBillingServiceDisconnected");
    }
}
