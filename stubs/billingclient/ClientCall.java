// Stand-in for the Play Billing client library: one call to the store, run on the client's
// executor. There is no store here, so it answers unpaid and posts the answer on the client's
// callback handler: kind 1 (purchases query) OK with no purchases, kind 2 (product details)
// BILLING_UNAVAILABLE with no products, kind 3 (acknowledge) BILLING_UNAVAILABLE.
package billingclient;

import app.billing.BillingFlowLauncher;
import app.billing.PurchasesUpdateHandler;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import settings.BillingListener;

public final class ClientCall implements Callable {
    public final BillingClientImpl client;
    public final Object request;
    public final Object listener;
    public final int kind;

    public ClientCall(BillingClientImpl client, Object request, Object listener, int kind) {
        this.client = client;
        this.request = request;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public Object call() {
        client.callbackHandler().post(new Runnable() {
            @Override
            public void run() {
                switch (kind) {
                case 1:
                    ((PurchasesUpdateHandler) listener).handlePurchasesQueried(ResponseCode.ok, new ArrayList<>());
                    break;
                case 2:
                    ((BillingFlowLauncher) listener).handleProductDetails(ResponseCode.billingUnavailable, new ArrayList<>());
                    break;
                case 3:
                    ((BillingListener) listener).onAcknowledged(ResponseCode.billingUnavailable);
                    break;
                }
            }
        });
        return null;
    }
}
