// Stand-in for the Play Billing client library: the time-out of a call. It reports a
// SERVICE_TIMEOUT result to the call's listener: kind 0 purchases query, 2 product details,
// 3 acknowledge.
package billingclient;

import app.billing.BillingFlowLauncher;
import app.billing.PurchasesUpdateHandler;

import java.util.ArrayList;

import settings.BillingListener;

public final class WorkerTask implements Runnable {
    public final Object listener;
    public final int kind;

    public WorkerTask(Object listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
        case 0:
            ((PurchasesUpdateHandler) listener).handlePurchasesQueried(ResponseCode.serviceTimeout, new ArrayList<>());
            break;
        case 2:
            ((BillingFlowLauncher) listener).handleProductDetails(ResponseCode.serviceTimeout, new ArrayList<>());
            break;
        case 3:
            ((BillingListener) listener).onAcknowledged(ResponseCode.serviceTimeout);
            break;
        }
    }
}
