// Stand-in for the Play Billing client library: one call to the store, run on the client's
// executor. There is no store here, so it answers unpaid and posts the answer on the client's
// callback handler: kind 1 (purchases query) OK with no purchases, kind 2 (product details)
// BILLING_UNAVAILABLE with no products, kind 3 (acknowledge) BILLING_UNAVAILABLE.
package billingclient;

import java.util.concurrent.Callable;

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
        // The answer is reported as WorkerTask reports a time-out, where the purchases query is kind 0.
        client.callbackHandler().post(kind == 1
                ? new WorkerTask(listener, 0, ResponseCode.ok)
                : new WorkerTask(listener, kind, ResponseCode.billingUnavailable));
        return null;
    }
}
