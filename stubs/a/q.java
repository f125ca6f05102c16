// Stand-in for the Play Billing client library: the plain buy-intent request (id and type only).
// There is no store here, so it answers BILLING_UNAVAILABLE (3).
package a;

import java.util.concurrent.Callable;

public final class q implements Callable {
    public q(c_2 client, String productId, String productType, int unused) {
    }

    @Override
    public Object call() {
        return p.unavailable();
    }
}
