// Stand-in for the Play Billing client library: the plain buy-intent request (id and type only).
// There is no store here, so it answers BILLING_UNAVAILABLE (3).
package a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class q implements Callable {
    public final c_2 client;
    public final String productId;
    public final String productType;

    public q(c_2 client, String productId, String productType, int unused) {
        this.client = client;
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public Object call() {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 3);
        result.putString("DEBUG_MESSAGE", "Billing is unavailable: no store here.");
        return result;
    }
}
