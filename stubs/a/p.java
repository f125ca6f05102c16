// Stand-in for the Play Billing client library: the buy-intent request with the extras bundle.
// There is no store here, so it answers BILLING_UNAVAILABLE (3).
package a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class p implements Callable {
    public p(c_2 client, int apiVersion, String productId, String productType, h_2 params, Bundle extras) {
    }

    @Override
    public Object call() {
        return unavailable();
    }

    /** The store's answer here: billing unavailable. */
    static Bundle unavailable() {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 3);
        result.putString("DEBUG_MESSAGE", "Billing is unavailable: no store here.");
        return result;
    }
}
