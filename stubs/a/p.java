// Stand-in for the Play Billing client library: the buy-intent request with the extras bundle.
// There is no store here, so it answers BILLING_UNAVAILABLE (3).
package a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class p implements Callable {
    public final c_2 client;
    public final int apiVersion;
    public final String productId;
    public final String productType;
    public final h_2 params;
    public final Bundle extras;

    public p(c_2 client, int apiVersion, String productId, String productType, h_2 params, Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.productId = productId;
        this.productType = productType;
        this.params = params;
        this.extras = extras;
    }

    @Override
    public Object call() {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 3);
        result.putString("DEBUG_MESSAGE", "Billing is unavailable: no store here.");
        return result;
    }
}
