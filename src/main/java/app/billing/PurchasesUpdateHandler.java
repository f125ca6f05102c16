/*
 * Processes purchase lists for BillingManager, either as live updates or as the result of a
 * purchase query. Both paths ignore results with a nonzero b_3 or a null list, and pass each
 * Purchase to client.handlePurchase. Only purchases that handlePurchase accepts are acknowledged.
 * The query path gathers accepted purchases into one set, passes that set to every
 * acknowledgePurchase call, and calls closeIfSatisfied only when nothing was acknowledged.
 */
package app.billing;

import a.g_2;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.HashSet;
import java.util.List;

public final class PurchasesUpdateHandler {
    public final BillingManager client;

    public PurchasesUpdateHandler(BillingManager client)
    {
        this.client = client;
    }

    /**
     * Each accepted purchase is acknowledged as soon as it is seen, with a null set.
     */
    public final void handlePurchasesUpdated(g_2 billingResult, List list)
    {
        BillingManager client = this.client;

        int responseCode = billingResult.b_3;
        if (responseCode != 0) {
            Log.d("[Billing]", "onPurchasesUpdated " +
                    billingResult.b_3 + " " + billingResult.c);
            return;
        }
        if (list == null) {
            return;
        }
        // Purchase data is good

        for (Object obj : list) {
            @SuppressWarnings("unchecked") Purchase purchase = (Purchase)obj;
            if (client.handlePurchase(purchase)) {
                client.acknowledgePurchase(purchase, null);
            }
        }
    }

    public final void handlePurchasesQueried(g_2 billingResult, List list)
    {
        BillingManager client = this.client;

        int responseCode = billingResult.b_3;
        if (responseCode != 0) {
            Log.d("[Billing]", "onQueryPurchasesResponse " +
                    billingResult.b_3 + " " + billingResult.c);
        } else {
            // The set is created lazily, so it stays null when nothing is accepted. As a HashSet,
            // it also keeps only one of any purchases that compare equal.
            HashSet<Purchase> purchases = null;
            if (list == null) {} else {
                // Purchase data is good

                for (Object obj : list) {
                    @SuppressWarnings("unchecked") Purchase purchase = (Purchase)obj;
                    if (client.handlePurchase(purchase)) {
                        if (purchases == null) {
                            purchases = new HashSet<Purchase>();
                        }
                        purchases.add(purchase);
                    }
                }
                // Returning after acknowledging skips closeIfSatisfied. Error codes, a null list
                // and lists with no accepted purchase all reach it.
                if (purchases != null && !purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {
                        client.acknowledgePurchase(purchase, purchases);
                    }
                    return;
                }
            }
        }
        client.closeIfSatisfied();
    }
}
