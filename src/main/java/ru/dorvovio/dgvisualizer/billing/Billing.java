/*
 * Wraps the Play Billing client for one-time in-app products: it reports whether a product is
 * owned and starts the purchase flow for one. Callers register actions per product id under an
 * owner object. The purchase callbacks verify each signed purchase, acknowledge it if needed, and
 * then run and drop the matching actions. is_purchased and purchase first call start_client, which
 * reconnects and blocks the calling thread until setup fails or the purchases query answers,
 * signalled through the shared LOCK array. On devices older than Ice Cream Sandwich, or after the
 * service reports itself unavailable, is_purchased returns false and purchase, set_listener,
 * reset_listeners and destructor do nothing.
 */
package ru.dorvovio.dgvisualizer.billing;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.dorvovio.dgvisualizer.R;

public class Billing implements AcknowledgePurchaseResponseListener, BillingClientStateListener,
        PurchasesResponseListener, PurchasesUpdatedListener, SkuDetailsResponseListener {
    /**
     * Product id as the store reports it, for the id argument of purchase, is_purchased and
     * set_listener.
     */
    public static final String PURCHASE_INPUT_MICROPHONE = "input_microphone";

    // Set to true and notified once the connection setup or the purchases query has finished.
    private static final Boolean[] LOCK = {false};

    /**
     * Maps each owner object to its pending (id, action) pairs. HashMap matches keys by
     * equals/hashCode, and arrays use identity, so the fresh boolean array made by is_purchased
     * can never collide with another caller's key.
     */
    private final HashMap<Object, ArrayList<IdActionPair>> listeners = new HashMap<>();

    private final BillingClient billingClient;
    /**
     * Weak, so this object does not keep the activity alive.
     */
    private final WeakReference<Activity> activity;
    /**
     * Holds the SKUs of the purchase whose acknowledgement is in flight; their actions run only
     * once that acknowledgement reports OK. A later unacknowledged purchase overwrites it.
     */
    private ArrayList<String> ids_to_acknowledge;
    /**
     * Null until setup reports BILLING_UNAVAILABLE, then false until is_billing_forbidden shows
     * the notice and sets it to true. Any non-null value forbids billing.
     */
    private Boolean billing_availability_flag;
    /**
     * Set by query_purchase; onSkuDetailsResponse launches the flow only for details with this
     * SKU, then clears it.
     */
    private String id_to_purchase;
    /**
     * True between a successful launchBillingFlow and the next onPurchasesUpdated. While it is
     * true, purchase starts no new query.
     */
    private boolean billing_flow_launched;

    public interface OnPurchasedAction {
        void action();
    }

    public Billing(Activity activity) {
        if (is_billing_forbidden()) {
            this.activity = null;
            billingClient = null;
        } else {
            this.activity = new WeakReference<>(activity);
            // Pending purchases still reach handle_purchase, but they are ignored there until
            // their state is PURCHASED.
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            // The setup callback for this first connection queries owned purchases, which can
            // already fire registered actions.
            billingClient.startConnection(this);
        }
    }

    public void destructor() {
        if (is_billing_forbidden()) {
            return;
        }

        billingClient.endConnection();
    }

    public boolean is_purchased(String id) {
        if (is_billing_forbidden()) {
            return false;
        }

        // A single-element array, so the lambda can set it. It also serves as the unique owner key
        // for the listener below.
        final boolean[] has_purchased = {false};

        set_listener(id, has_purchased, () -> has_purchased[0] = true);

        // If the product is owned and already acknowledged, the action runs inside
        // onQueryPurchasesResponse before LOCK is signalled, so the flag is set before this
        // returns. An unacknowledged one runs the action only from onAcknowledgePurchaseResponse.
        start_client();

        // Drops the listener whether or not it fired, so it cannot run on a later callback.
        reset_listeners(has_purchased);

        return has_purchased[0];
    }

    public void purchase(String id) {
        if (is_billing_forbidden()) {
            return;
        }

        start_client();

        // Skips a second query while a launched flow has not yet reported back through
        // onPurchasesUpdated.
        if (!billing_flow_launched) {
            query_purchase(id);
        }
    }

    public void set_listener(String id, Object object, OnPurchasedAction action) {
        if (is_billing_forbidden()) {
            return;
        }

        // A duplicate id under the same owner adds another pair, and each pair runs.
        ArrayList<IdActionPair> list = listeners.get(object);

        if (list == null) {
            list = new ArrayList<>();
        }

        list.add(new IdActionPair(id, action));

        listeners.put(object, list);
    }

    public void reset_listeners(Object object) {
        if (is_billing_forbidden()) {
            return;
        }

        // Removes every pending action of this owner at once.
        listeners.remove(object);
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        // Only on OK do the stored SKUs' actions run. The field is then cleared, so a repeated
        // response does nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (ids_to_acknowledge != null) {
                for (String id_to_acknowledge : ids_to_acknowledge) {
                    acknowledge_listeners(id_to_acknowledge);
                }

                ids_to_acknowledge = null;
            }
        } else {
            Log.d("[Billing]", "onAcknowledgePurchaseResponse() " +
                    billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Leaves LOCK untouched; only the setup or query callbacks release a waiting start_client.
        Log.d("[Billing]", "onBillingServiceDisconnected()");
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // LOCK stays unset here; onQueryPurchasesResponse signals it after the purchases are
            // handled.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
        } else {
            Log.d("[Billing]", "onBillingSetupFinished() " +
                    billingResult.getResponseCode() + " " + billingResult.getDebugMessage());

            // Only the first BILLING_UNAVAILABLE is recorded. Other failures just release the
            // waiter, so the next start_client tries again.
            if ((billing_availability_flag == null) &&
                    (billingResult.getResponseCode() ==
                            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)) {
                billing_availability_flag = false;
            }

            // Releases start_client, since no purchases query follows a failed setup.
            synchronized (LOCK) {
                LOCK[0] = true;
                LOCK.notify();
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   List<Purchase> purchases)
    {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handle_purchase(purchase);
                }
            }
        } else {
            Log.d("[Billing]", "onPurchasesUpdated() " +
                    billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }

        // Cleared on every outcome, including errors, so purchase can start a new query.
        billing_flow_launched = false;
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                         @NonNull List<Purchase> list)
    {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Purchases are handled before notifying, so actions for owned, acknowledged products
            // run before start_client returns.
            for (Purchase purchase : list) {
                handle_purchase(purchase);
            }
        } else {
            Log.d("[Billing]", "onQueryPurchasesResponse() " +
                    billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }

        synchronized (LOCK) {
            LOCK[0] = true;
            LOCK.notify();
        }
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                     List<SkuDetails> list)
    {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (list != null) {
                if (list.isEmpty()) {
                    Log.d("[Billing]", "No SKUs.");
                }

                for (SkuDetails skuDetails : list) {
                    // Details for other SKUs are ignored. The first match is launched and the
                    // method returns, so at most one flow starts per response.
                    if (skuDetails.getSku().equals(id_to_purchase)) {
                        id_to_purchase = null;

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();

                        // The result of the user's choice arrives later in onPurchasesUpdated.
                        BillingResult billing_result = billingClient.launchBillingFlow(activity.get(), billingFlowParams);

                        if (billing_result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            billing_flow_launched = true;
                        } else {
                            Log.d("[Billing]", "launchBillingFlow() " +
                                    billing_result.getResponseCode() + " " + billing_result.getDebugMessage());
                        }

                        return;
                    }
                }
            }
        } else {
            Log.d("[Billing]", "onSkuDetailsResponse() " +
                    billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }

    // Billing is forbidden on old devices or once the service has reported itself unavailable;
    // the first time after that report a notice is shown.
    private boolean is_billing_forbidden() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }

        if (billing_availability_flag != null) {
            if (!billing_availability_flag) {
                billing_availability_flag = true;

                Toast.makeText(activity.get(),
                        activity.get().getString(R.string.Billing__purchase_service_not_available),
                        Toast.LENGTH_LONG).show();
            }

            return true;
        }

        return false;
    }

    /**
     * Runs and removes every pair with this SKU across all owners, then drops owners left with
     * nothing. Explicit iterators allow removal during the walk.
     */
    private void acknowledge_listeners(String id) {
        Iterator<Map.Entry<Object, ArrayList<IdActionPair>>> it1 = listeners.entrySet().iterator();

        while (it1.hasNext()) {
            ArrayList<IdActionPair> list = it1.next().getValue();

            Iterator<IdActionPair> it2 = list.iterator();

            while (it2.hasNext()) {
                IdActionPair idActionPair = it2.next();

                if (idActionPair.id.equals(id)) {
                    idActionPair.action.action();

                    it2.remove();
                }
            }

            if (list.isEmpty()) {
                it1.remove();
            }
        }
    }

    // Reconnects and blocks until the setup or the purchases query reports back.
    private void start_client() {
        // Cleared before connecting, so only a callback from this attempt ends the wait below.
        LOCK[0] = false;

        billingClient.startConnection(this);

        synchronized (LOCK) {
            // Loops against spurious wakeups. An interrupt is swallowed and the wait continues, so
            // the caller stays blocked until a callback sets the flag.
            while (!LOCK[0]) {
                try {
                    LOCK.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    private void handle_purchase(Purchase purchase) {
        // Pending and other states are ignored; only PURCHASED unlocks products.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A purchase whose signature fails against the embedded key runs no actions.
            if (!Crypto.verify(purchase.getOriginalJson(), purchase.getSignature())) {
                Log.d("[Billing]", "Verify failed!");

                return;
            }

            if (!purchase.isAcknowledged()) {
                // Stored for onAcknowledgePurchaseResponse, which runs these SKUs' actions after
                // the acknowledgement succeeds.
                ids_to_acknowledge = purchase.getSkus();

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            } else {
                // Already acknowledged, so the actions run at once for every SKU in the purchase.
                for (String id : purchase.getSkus()) {
                    acknowledge_listeners(id);
                }
            }
        }
    }

    /**
     * Asks for details of only this in-app SKU; onSkuDetailsResponse continues the purchase.
     */
    private void query_purchase(String id) {
        ArrayList<String> skuIds = new ArrayList<>();

        skuIds.add(id);

        id_to_purchase = id;

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuIds)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(skuDetailsParams, this);
    }

    /**
     * One registered action and the product id that triggers it.
     */
    private static class IdActionPair {
        private final String id;
        private final OnPurchasedAction action;

        private IdActionPair(String id, OnPurchasedAction action) {
            this.id = id;
            this.action = action;
        }
    }
}
