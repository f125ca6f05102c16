/*
 * Runs the app's in-app purchase flow on a billing client. startPurchase either connects first or
 * queries product details, and BillingFlowLauncher receives the details result. Purchase results
 * go to PurchasesUpdateHandler objects built around this manager. handlePurchase checks completed
 * purchases against an embedded RSA key, and applyOwnedSkus applies the verified, acknowledged
 * ones: it settles pending bindings in Settings.registry and records the SKUs in ownedSkus, which
 * closeIfSatisfied later reads. The acknowledge, purchase and product-detail requests each call
 * their own callback directly with an error result when the request cannot be scheduled.
 */
package app.billing;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import app.settings.BooleanSettingView;
import app.settings.PurchaseAckListener;
import app.ui.ExitPurchasesToast;

import billingclient.AcknowledgeRequest;
import billingclient.BillingClientImpl;
import billingclient.BillingResult;
import billingclient.ClientCall;
import billingclient.HueIndicator;
import billingclient.ProductDetailsQuery;
import billingclient.ProductEntry;
import billingclient.ResponseCode;
import billingclient.WorkerTask;

import billingsupport.BillingLogger;
import billingsupport.ElementIterator;
import billingsupport.ImmutableList;
import billingsupport.RegularList;

import com.android.billingclient.api.Purchase;

import settings.MicSource;
import settings.Preference;
import settings.Settings;

import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ru.dorvovio.dgvisualizer.MainActivity;
import ru.dorvovio.dgvisualizer.R;

public final class BillingManager {
   public BillingClientImpl billingClient;
   /**
    * SKUs recorded by applyOwnedSkus; closeIfSatisfied passes this set to every registered
    * preference.
    */
   public final HashSet ownedSkus = new HashSet<>();
   /**
    * Weak so that the manager does not keep the activity alive; get() returns null once the
    * activity has been collected.
    */
   public WeakReference activityRef;
   /**
    * Static text loaded by the constructor; it stays null until a manager is built on a supported
    * SDK.
    */
   public static String purchaseFailedMessage;
   public static String purchaseStartingMessage;

   public BillingManager(Activity activity) {
      // Below API 14 nothing is set up, leaving billingClient and activityRef null; startPurchase
      // repeats this check before it uses them.
      if (!this.isUnsupportedSdk()) {
         purchaseFailedMessage = activity.getString(R.string.Billing__toast_purchase_failed);
         purchaseStartingMessage = activity.getString(R.string.Billing__toast_purchase_starting);
         PurchasesUpdateHandler handler = new PurchasesUpdateHandler(this);
         this.billingClient = new BillingClientImpl(true, activity, handler);
         this.activityRef = new WeakReference<>(activity);
      }

   }

   public final void acknowledgePurchase(Purchase purchase, HashSet skus) {
      JSONObject json = purchase.parsedJson;
      // Prefers the "token" field and falls back to "purchaseToken"; optString gives an empty
      // string when both are absent, and the isEmpty check below catches that.
      String token = json.optString("token", json.optString("purchaseToken"));
      if (token == null) {
         throw new IllegalArgumentException("Purchase token must be set");
      }
      AcknowledgeRequest request = new AcknowledgeRequest();
      request.purchaseToken = token;
      BillingClientImpl client = this.billingClient;
      // Every outcome reaches this listener's onAcknowledged, either later from the scheduled call
      // or from the direct call at the end.
      PurchaseAckListener listener = new PurchaseAckListener(this, purchase, skus, 2);
      BillingResult result;
      if (!client.isReady()) {
         result = ResponseCode.serviceDisconnected;
      } else if (TextUtils.isEmpty(request.purchaseToken)) {
         BillingLogger.logWarning("BillingClient", "Please provide a valid purchase token.");
         result = ResponseCode.invalidPurchaseToken;
      } else if (!client.acknowledgeSupported) {
         result = ResponseCode.acknowledgeUnsupported;
      } else {
         // A scheduled call reports back to the listener on its own.
         if (client.executeAsync(new ClientCall(client, request, listener, 3), 30000L, new WorkerTask(listener, 3), client.callbackHandler()) != null) {
            return;
         }
         // executeAsync returned null, so nothing was scheduled, and the client's connection-state
         // result is reported instead.
         result = client.connectionStateResult();
      }

      listener.onAcknowledged(result);
   }

   /**
    * For each SKU, settles and detaches every registry binding keyed by it, then records all the
    * SKUs as owned. Example: SKU "x" with two bindings in one list removes both, then removes that
    * list's now-empty map entry.
    */
   public final void applyOwnedSkus(List skus) {
      for (String sku : (List<String>) skus) {
         Iterator entries = ((HashMap) Settings.registry.listeners).entrySet().iterator();

         while (entries.hasNext()) {
            ArrayList bindings = (ArrayList) ((Map.Entry) entries.next()).getValue();
            Iterator bindingIterator = bindings.iterator();

            while (bindingIterator.hasNext()) {
               MicSource binding = (MicSource) bindingIterator.next();
               if (binding.key.equals(sku)) {
                  PurchaseAckListener listener = (PurchaseAckListener) binding.source;
                  // Kind 0 removes Boolean.TRUE from the view's pending messages and any other
                  // kind removes Boolean.FALSE; both then clear the strike on the two text views
                  // held by the listener.
                  switch (listener.kind) {
                  case 0: {
                     BooleanSettingView view = (BooleanSettingView) listener.owner;
                     TextView first = (TextView) listener.purchase;
                     TextView second = (TextView) listener.pendingPurchases;
                     view.pendingMessages.remove(Boolean.TRUE);
                     view.applyStrike(first, false);
                     view.applyStrike(second, false);
                     break;
                  }
                  default: {
                     BooleanSettingView view = (BooleanSettingView) listener.owner;
                     TextView first = (TextView) listener.purchase;
                     TextView second = (TextView) listener.pendingPurchases;
                     view.pendingMessages.remove(Boolean.FALSE);
                     view.applyStrike(first, false);
                     view.applyStrike(second, false);
                     break;
                  }
                  }

                  // Removing through the iterator lets the list shrink while it is being walked.
                  bindingIterator.remove();
               }
            }

            // Drops map entries left with no bindings, so later scans skip them.
            if (bindings.isEmpty()) {
               entries.remove();
            }
         }
      }

      // Added after the scan, so SKUs that had no binding are recorded too.
      this.ownedSkus.addAll(skus);
   }

   /**
    * Finishes the activity if any registered preference reports active for the owned set; |= does
    * not short-circuit, so every preference is still asked.
    */
   public final void closeIfSatisfied() {
      HashSet owned = this.ownedSkus;
      MainActivity activity = (MainActivity) this.activityRef.get();
      boolean changed = false;
      for (Preference preference : (ArrayList<Preference>) Settings.registry.preferences) {
         changed |= preference.isActive(owned);
      }

      if (changed) {
         activity.runOnUiThread(new ExitPurchasesToast(activity));
         activity.finish();
      }
   }

   /**
    * Returns true only for a verified, completed purchase whose acknowledged flag is false, which
    * tells the caller to acknowledge it. Every other case returns false, and a verified,
    * acknowledged purchase is applied here.
    */
   public final boolean handlePurchase(Purchase purchase) {
      // Raw state 4 is a pending purchase; only completed ones are processed.
      if ((purchase.parsedJson.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1) {
         String originalJson = purchase.originalJson;
         String signature = purchase.signature;
         boolean verified;
         // Both the original JSON and the signature must be present; otherwise the purchase counts
         // as unverified without touching the key.
         if (!TextUtils.isEmpty(originalJson) && !TextUtils.isEmpty(signature)) {
            try {
               // Flag 0 is Base64.DEFAULT; the decoded bytes are read below as an X.509-encoded
               // RSA public key.
               byte[] keyBytes = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp2JDNOVDSFapheuqPIKmlsPMJ5k1fqXYiB0AkYYk8XuG44Vg204UbjX60AjAl8I2NDOp0gNqdZI4W8YLUPFMW6zZvN2RBiXiLxNNwV02IZvWEhZEBbUxjfphca24nmo6WdMjkiMHw5x1YRbo5DcBpdfudQhRGQDE3eZO8M3UdEF7B51DCkkAHZwWV/5Y4CWct1NrTOwewrbJo4sU8cacucRNnQixJfW7NkXCJYt74T1R5WYBpegHGkMpke9O+9ajKmCOVrOt1MpU47vImwsJbZEtsSJ9HcmDoLXai/3Cmcr7tKR+HqYo7Tv60TYI4/uPk+eRCATkoWUQlexTsL0SXwIDAQAB", 0);
               PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
               byte[] signatureBytes = Base64.decode(signature, 0);
               Signature verifier = Signature.getInstance("SHA1withRSA");
               verifier.initVerify(key);
               // The signature covers the exact original JSON string, turned into bytes with the
               // platform default charset.
               verifier.update(originalJson.getBytes());
               verified = verifier.verify(signatureBytes);
            } catch (IllegalArgumentException | NoSuchAlgorithmException | NullPointerException | InvalidKeySpecException | InvalidKeyException | SignatureException exception) {
               Log.d("[Billing]", "Exception: " + exception.getMessage());
               verified = false;
            }
         } else {
            verified = false;
         }

         if (verified) {
            // Still unacknowledged: the caller has to acknowledge it first.
            if (!purchase.parsedJson.optBoolean("acknowledged", true)) {
               return true;
            }

            this.applyOwnedSkus(purchase.getProducts());
         } else {
            Log.d("[Billing]", "Verify failed!");
         }
      }

      return false;
   }

   public final boolean isUnsupportedSdk() {
      return Build.VERSION.SDK_INT < 14;
   }

   public final void queryInAppPurchases() {
      BillingClientImpl client = this.billingClient;
      // A new handler per query receives the purchase list.
      PurchasesUpdateHandler handler = new PurchasesUpdateHandler(this);
      BillingResult result;
      if (!client.isReady()) {
         result = ResponseCode.serviceDisconnected;
      } else if (TextUtils.isEmpty("inapp")) {
         BillingLogger.logWarning("BillingClient", "Please provide a valid product type.");
         result = ResponseCode.invalidProductType;
      } else {
         // Once scheduled, the handler is called back later, so the fallback below is skipped.
         if (client.executeAsync(new ClientCall(client, "inapp", handler, 1), 30000L, new WorkerTask(handler, 0), client.callbackHandler()) != null) {
            return;
         }
         result = client.connectionStateResult();
      }

      ElementIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
      // A query that was rejected or not scheduled still reaches the handler, with the error
      // result and an empty purchase list.
      handler.handlePurchasesQueried(result, RegularList.EMPTY);
   }

   /**
    * Builds a one-item in-app product-details query and sends its result to a BillingFlowLauncher
    * bound to productId.
    */
   public final void queryProductDetails(String productId) {
      HueIndicator request = new HueIndicator((Object) null);
      request.productType = "inapp";
      request.productId = productId;
      if (productId == null) {
         throw new IllegalArgumentException("Product id must be provided.");
      }
      ProductEntry product = new ProductEntry(request);
      ProductDetailsQuery builder = new ProductDetailsQuery();
      List products = Collections.singletonList(product);
      if (products == null || products.isEmpty()) {
         throw new IllegalArgumentException("Product list cannot be empty.");
      }
      boolean hasInApp = false;
      boolean hasSubs = false;
      // With one in-app entry, hasInApp is true and hasSubs stays false, so the mixed-type check
      // passes.
      for (ProductEntry entry : (List<ProductEntry>) products) {
         hasInApp |= entry.productType.equals("inapp");
         hasSubs |= entry.productType.equals("subs");
      }

      if (hasInApp && hasSubs) {
         throw new IllegalArgumentException("All products should be of the same product type.");
      }
      builder.productList = ImmutableList.copyOf(products);
      ProductDetailsQuery query = new ProductDetailsQuery(builder);
      BillingClientImpl client = this.billingClient;
      BillingFlowLauncher launcher = new BillingFlowLauncher(this, productId);
      BillingResult result;
      if (!client.isReady()) {
         result = ResponseCode.serviceDisconnected;
      } else if (!client.productDetailsSupported) {
         BillingLogger.logWarning("BillingClient", "Querying product details is not supported.");
         result = ResponseCode.productDetailsUnsupported;
      } else {
         if (client.executeAsync(new ClientCall(client, query, launcher, 2), 30000L, new WorkerTask(launcher, 2), client.callbackHandler()) != null) {
            return;
         }
         result = client.connectionStateResult();
      }

      ArrayList details = new ArrayList<>();
      // Failure paths deliver the error result with an empty details list.
      launcher.handleProductDetails(result, details);
   }

   public final void showToast(String message) {
      ((Activity) this.activityRef.get()).runOnUiThread(new ToastRunnable(this, message));
   }

   /**
    * Shows the starting toast. If the client is not connected, it calls startConnection with a
    * HueIndicator holding this manager and productId; otherwise it queries product details at
    * once.
    */
   public final void startPurchase(String productId) {
      if (!this.isUnsupportedSdk()) {
         this.showToast(purchaseStartingMessage);
         BillingClientImpl client = this.billingClient;
         if (!client.isReady()) {
            client.startConnection(new HueIndicator(this, productId));
         } else {
            this.queryProductDetails(productId);
         }
      }

   }
}
