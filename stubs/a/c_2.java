// Stand-in for the Play Billing client library: the billing client. There is no store here:
// connecting succeeds at once (no service is bound, so f stays null), calls run on an executor
// and report through the callback handler c (a Handler on the main Looper).
package a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.billing.PurchasesUpdateHandler;

import b.i_2;

import billingclient.ConnectionListener;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class c_2 {
    /** 0 disconnected, 2 connected, 3 closed. */
    public int a_3;
    public final String b_3 = "stand-in";
    public final Handler c = new Handler(Looper.getMainLooper());
    public final PurchasesRelay d;
    public Context e;
    /** The bound billing service: never set, as there is no store. */
    public Object f;
    public v g;
    // What the (absent) service supports: h subscriptions, j extra params, k API 9, l offer id
    // tokens, m API 15, n multi-item, o ProductDetails; p pending purchases enabled, q
    // alternative billing.
    public boolean h = true;
    public boolean j = true;
    public boolean k = true;
    public boolean l = true;
    public boolean m = true;
    public boolean n = true;
    public boolean o = true;
    public boolean p;
    public boolean q;
    public ExecutorService r;

    public c_2(boolean pendingPurchases, Context context, PurchasesUpdateHandler listener) {
        this.p = pendingPurchases;
        this.e = context.getApplicationContext();
        this.d = new PurchasesRelay(listener);
    }

    public final boolean a() {
        return a_3 == 2;
    }

    public final void b(ConnectionListener listener) {
        final v connection = new v(this, listener);
        g = connection;
        a_3 = 2;
        c.post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(null, null);
            }
        });
    }

    /** Reports a purchase-flow result to the purchases-updated listener, on the handler. */
    public final void d(final g_2 result) {
        c.post(new Runnable() {
            @Override
            public void run() {
                PurchasesUpdateHandler listener = d.listener;
                if (listener != null) {
                    listener.handlePurchasesUpdated(result, null);
                }
            }
        });
    }

    /**
     * Runs callable on the executor. If it is still running after timeout ms, it is cancelled and
     * onTimeout (when given) runs on handler. Returns null when the task cannot be started.
     */
    public final Future g(Callable callable, long timeout, final Runnable onTimeout, Handler handler) {
        if (r == null) {
            r = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "BillingClient");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        try {
            final Future future = r.submit(callable);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!future.isDone() && !future.isCancelled()) {
                        future.cancel(true);
                        i_2.f("BillingClient", "Async task is taking too long, cancel it!");
                        if (onTimeout != null) {
                            onTimeout.run();
                        }
                    }
                }
            }, timeout);
            return future;
        } catch (Exception exception) {
            i_2.g("BillingClient", "Async task throws exception!", exception);
            return null;
        }
    }

    /** Holds the purchases-updated listener; d() lets it go when the connection ends. */
    public static final class PurchasesRelay {
        public PurchasesUpdateHandler listener;

        public PurchasesRelay(PurchasesUpdateHandler listener) {
            this.listener = listener;
        }

        public void d() {
            listener = null;
        }
    }
}
