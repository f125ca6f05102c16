// Stand-in for the Play Billing client library: reports a result to a call's listener, with no
// purchases or products: kind 0 purchases query, 2 product details, 3 acknowledge. Built by the
// program it is the time-out of a call (SERVICE_TIMEOUT); ClientCall builds it for the store's answer.
package billingclient;

import app.billing.BillingFlowLauncher;
import app.billing.PurchasesUpdateHandler;

import java.util.ArrayList;

import settings.BillingListener;

public final class WorkerTask implements Runnable {
    public final Object listener;
    public final int kind;
    public final BillingResult result;

    public WorkerTask(Object listener, int kind) {
        this(listener, kind, ResponseCode.serviceTimeout);
    }

    WorkerTask(Object listener, int kind, BillingResult result) {
        this.listener = listener;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
        switch (kind) {
        case 0:
            ((PurchasesUpdateHandler) listener).handlePurchasesQueried(result, new ArrayList<>());
            break;
        case 2:
            ((BillingFlowLauncher) listener).handleProductDetails(result, new ArrayList<>());
            break;
        case 3:
            ((BillingListener) listener).onAcknowledged(result);
            break;
        }
    }
}
