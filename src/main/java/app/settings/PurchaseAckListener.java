/*
 * Billing listener that finishes one purchase acknowledgement. On success it passes the purchase's
 * a() result to BillingManager.applyOwnedSkus. In either case it removes the purchase from the
 * pending set, if there is one, and calls closeIfSatisfied once that set is empty.
 */
package app.settings;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.HashSet;

import common.BillingResult;
import app.billing.BillingManager;
import settings.BillingListener;

// Handles the result of acknowledging a purchase.
public final class PurchaseAckListener implements BillingListener {
   public final int kind;
   /**
    * Held as Object and cast in onAcknowledged, which needs a BillingManager, a Purchase, and a
    * HashSet of Purchase or null.
    */
   public final Object owner;
   public final Object purchase;
   public final Object pendingPurchases;

   public PurchaseAckListener(Object owner, Object purchase, Object pendingPurchases, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.purchase = purchase;
      this.pendingPurchases = pendingPurchases;
   }

   @Override
   public final void onAcknowledged(BillingResult billingResult) {
      BillingManager billingManager = (BillingManager) owner;
      Purchase purchase_copy = (Purchase) purchase;
      HashSet<Purchase> pendingPurchases_copy = (HashSet<Purchase>) pendingPurchases;

      // Only response code 0 counts as success. Any other code is logged with its debug message
      // and leaves the owned items alone.
      if (billingResult.responseCode == 0) {
         billingManager.applyOwnedSkus(purchase_copy.a());
      } else {
         Log.d("[Billing]", "onAcknowledgePurchaseResponse " + billingResult.responseCode
            + " " + billingResult.debugMessage);
      }

      if (pendingPurchases_copy != null) {
         pendingPurchases_copy.remove(purchase_copy);
         if (pendingPurchases_copy.isEmpty()) {
            billingManager.closeIfSatisfied();
         }
      }
   }
}
