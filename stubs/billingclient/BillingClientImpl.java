// Stand-in for the Play Billing client library: the billing client under the names the program
// calls (an a.c_2; see there for what it does).
package billingclient;

import a.c_2;

import android.content.Context;
import android.os.Handler;

import app.billing.PurchasesUpdateHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class BillingClientImpl extends c_2 {
    public boolean acknowledgeSupported = true;
    public boolean productDetailsSupported = true;

    public BillingClientImpl(boolean pendingPurchases, Context context, PurchasesUpdateHandler listener) {
        super(pendingPurchases, context, listener);
    }

    public boolean isReady() {
        return a();
    }

    public void startConnection(ConnectionListener listener) {
        b(listener);
    }

    public Future executeAsync(Callable callable, long timeout, Runnable onTimeout, Handler handler) {
        return g(callable, timeout, onTimeout, handler);
    }

    public Handler callbackHandler() {
        return c;
    }

    /** The result for a call that could not be started. */
    public BillingResult connectionStateResult() {
        return a_3 == 0 || a_3 == 3 ? ResponseCode.serviceDisconnected : ResponseCode.error;
    }
}
