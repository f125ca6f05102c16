/*
 * Handles a product-details result for one product id by finding the matching product, building
 * purchase-flow parameters for it and launching a purchase screen through the BillingManager's
 * billing client. The method validates the parameter list, fills the flow parameters, checks the
 * client's capability flags, builds a Bundle of extras when flag j is set, and waits up to 5000 ms
 * for a response bundle. It then starts ProxyBillingActivity with that bundle's BUY_INTENT. Query
 * errors, a missing product and a nonzero final result are logged and shown as
 * BillingManager.purchaseFailedMessage. The client and the activity held in its activityRef are
 * the shared state read throughout.
 */
package app.billing;

import a.a_2;
import a.c_2;
import a.e_2;
import a.f_2;
import a.g_2;
import a.h_2;
import a.l;
import a.p;
import a.w;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import b.i_2;
import b.o;
import b.q;

import com.android.billingclient.api.ProxyBillingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Binds one BillingManager to one wanted product id. handleProductDetails uses both to pick the
 * product and to report failures.
 */
public final class BillingFlowLauncher {
    /**
     * Supplies the billing client, the current activity and the failure toast.
     */
    public final BillingManager client;
    /**
     * Compared with equals against each product's c field, and only the first match is purchased.
     */
    public final String productId;

    public BillingFlowLauncher(BillingManager client, String productId)
    {
        this.client = client;
        this.productId = productId;
    }

    /**
     * Reads list only when billingResult.b_3 is 0. Validation errors while building parameters are
     * thrown as exceptions rather than shown as a toast.
     */
    public final void handleProductDetails(g_2 billingResult, List list)
    {
        String log_message;

        BillingManager client = this.client;
        String productId = this.productId;

        // A nonzero code skips all later work and falls through to the shared log-and-toast at the
        // end, with the code and the c message.
        int responseCode = billingResult.b_3;
        if (responseCode != 0) {
            log_message = "onProductDetailsResponse " + billingResult
                    .b_3 + " " + billingResult.c;
        } else {
            l productDetails = null;
            // The linear search stops at the first entry whose c equals productId, so later
            // duplicates are ignored. For example, with entries "a", "b", "b" and productId "b",
            // the second entry is used.
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                l productDetails2 = (l)iterator.next();
                if (productDetails2.c.equals(productId)) {
                    productDetails = productDetails2;
                    break;
                }
            }
            if (productDetails == null) {
                log_message = "No product " + productId;
            } else {
                // builder.a is taken from productDetails.a() only when that returns non-null.
                // Without it, the next checks throw NullPointerException, so such a product cannot
                // reach the launch.
                e_2 builder = new e_2((Object)null);
                builder.b_3 = productDetails;
                if (productDetails.a() != null) {
                    builder.a = productDetails.a().a;
                }
                if ((l)builder.b_3 == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                if ((String) builder.a == null) {
                    throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
                }
                // The single params object goes into a mutable list so the multi-item checks below
                // can run on it. Those checks only reject mixed lists, so one non-null entry
                // passes them.
                ArrayList productDetailsParamsList =
                        new ArrayList(Collections.singletonList(new f_2(builder)));
                boolean hasProducts;
                hasProducts = !productDetailsParamsList.isEmpty();
                if (!hasProducts) {
                    throw new IllegalArgumentException("Details of the products must be provided.");
                }
                f_2 productDetailsParams =
                        (f_2)productDetailsParamsList.get(0);
                // Every entry after index 0 must share the first entry's d type, unless its type
                // is play_pass_subs.
                for (int i2 = 0; i2 < productDetailsParamsList.size(); ++i2) {
                    f_2 productDetailsParams2 = (f_2)productDetailsParamsList.get(i2);
                    if (productDetailsParams2 == null) {
                        throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                    }
                    if (i2 != 0 && !productDetailsParams2.a.d
                            .equals(productDetailsParams.a.d) &&
                            !productDetailsParams2.a.d.equals("play_pass_subs")) {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
                // The package-name check is skipped when either the first entry or the current
                // entry is play_pass_subs. Otherwise each b() must equal the first entry's b().
                String packageName = productDetailsParams.a.b();
                Iterator iterator2 = productDetailsParamsList.iterator();
                while (iterator2.hasNext()) {
                    f_2 productDetailsParams3 = (f_2)iterator2.next();
                    if (!productDetailsParams.a.d.equals("play_pass_subs")
                            && !productDetailsParams3.a.d.equals("play_pass_subs")
                            && !packageName.equals(productDetailsParams3.a.b())) {
                        throw new IllegalArgumentException("All products must have the same package name.");
                    }
                }
                // flowParams.a becomes true when the first entry's b() is non-empty. It then
                // counts as an extra parameter, which later requires billing_client.j.
                h_2 flowParams = new h_2();
                flowParams.a = hasProducts &&
                        !((f_2)productDetailsParamsList.get(0)).a.b().isEmpty();
                flowParams.b = null;
                flowParams.c = null;
                boolean hasOldSku = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
                boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                if (hasOldSku && hasExternalTransactionId) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                }
                // The update params carry code 0 and no token, so prorationMode and
                // oldSkuPurchaseToken are left out of the bundle later.
                g_2 updateParams = new g_2(null);
                updateParams.c = null;
                updateParams.b_3 = 0;
                flowParams.d = updateParams;
                flowParams.f = new ArrayList<>();
                flowParams.g = false;
                // flowParams.e holds the params list passed through q.i, and the launch code reads
                // it back as product_params.
                flowParams.e = q.i(productDetailsParamsList);

                g_2 billing_result = null;

                c_2 billing_client = client.billingClient;

                Activity current_activity = (Activity) client.activityRef.get();

                // When billing_client.a() is false, no purchase is attempted. w.j is reported
                // through billing_client.d and kept for the final check.
                if (!billing_client.a()) {
                    billing_result = w.j;
                    billing_client.d(billing_result);
                } else {
                    // skus_to_update copies flowParams.f, which was just set to an empty list, so
                    // the size checks on it below see 0.
                    ArrayList skus_to_update = new ArrayList();
                    skus_to_update.addAll(flowParams.f);
                    q product_params = flowParams.e;
                    Iterator skus_iterator = skus_to_update.iterator();
                    a_2.a(skus_iterator.hasNext() ? skus_iterator.next() : null);
                    o params_iterator = (o) product_params.listIterator(0);
                    // Only the first params entry supplies the id and type passed to the request.
                    // Any additional entries travel in the bundle.
                    f_2 first_params = (f_2)(params_iterator.hasNext() ? params_iterator.next() : null);
                    l product_details = first_params.a;
                    String product_id = product_details.c;
                    String product_type = product_details.d;
                    // These checks run in order and the first one that fails wins. Subscriptions
                    // need h, any extra parameter needs j, more than one item needs n, and
                    // ProductDetails params need o. Each failure logs, reports its w constant
                    // through d and skips the launch.
                    if (product_type.equals("subs") && !billing_client.h) {
                        i_2.f("BillingClient", "Current client doesn't support subscriptions.");
                        billing_result = w.l;
                        billing_client.d(billing_result);
                    } else if ((flowParams.b != null || flowParams.c != null || flowParams.d.b_3 != 0
                            || flowParams.a || flowParams.g) && !billing_client.j) {
                        i_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                        billing_result = w.f;
                        billing_client.d(billing_result);
                    } else if (skus_to_update.size() > 1 && !billing_client.n) {
                        i_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                        billing_result = w.m;
                        billing_client.d(billing_result);
                    } else if (!product_params.isEmpty() && !billing_client.o) {
                        i_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                        billing_result = w.o;
                        billing_client.d(billing_result);
                    } else {
                        Callable callable;
                        Future async_future;
                        // With j set, the request carries a Bundle of extras. Otherwise the else
                        // branch below sends only the id and type.
                        if (billing_client.j) {
                            boolean pending_purchases = billing_client.k;
                            boolean pending_prepaid = billing_client.p;
                            boolean alternative_billing = billing_client.q;
                            String lib_version = billing_client.b_3;
                            // The library version is always written. Every other key is added only
                            // when its source is non-empty, nonzero or true.
                            Bundle bundle = new Bundle();
                            bundle.putString("playBillingLibraryVersion", lib_version);
                            g_2 update_params = flowParams.d;
                            int proration_mode = update_params.b_3;
                            if (proration_mode != 0) {
                                bundle.putInt("prorationMode", proration_mode);
                            }
                            if (!TextUtils.isEmpty(flowParams.b)) {
                                bundle.putString("accountId", flowParams.b);
                            }
                            if (!TextUtils.isEmpty(flowParams.c)) {
                                bundle.putString("obfuscatedProfileId", flowParams.c);
                            }
                            if (flowParams.g) {
                                bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putStringArrayList("skusToReplace",
                                        new ArrayList<>(Arrays.asList(new String[]{null})));
                            }
                            if (!TextUtils.isEmpty(update_params.c)) {
                                bundle.putString("oldSkuPurchaseToken", update_params.c);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("originalExternalTransactionId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("paymentsPurchaseParams", null);
                            }
                            // enablePendingPurchases is written only when both k and p are set.
                            if (pending_purchases && pending_prepaid) {
                                bundle.putBoolean("enablePendingPurchases", true);
                            }
                            if (alternative_billing) {
                                bundle.putBoolean("enableAlternativeBilling", true);
                            }
                            if (!skus_to_update.isEmpty()) {
                                ArrayList<String> sku_tokens = new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                Iterator sku_iterator = skus_to_update.iterator();
                                if (sku_iterator.hasNext()) {
                                    a_2.a(sku_iterator.next());
                                    throw null;
                                }
                                if (!sku_tokens.isEmpty()) {
                                    bundle.putStringArrayList("skuDetailsTokens", sku_tokens);
                                }
                                if (skus_to_update.size() > 1) {
                                    ArrayList<String> additional_skus = new ArrayList<>(skus_to_update.size() - 1);
                                    ArrayList<String> additional_sku_types = new ArrayList<>(skus_to_update.size() - 1);
                                    if (1 < skus_to_update.size()) {
                                        a_2.a(skus_to_update.get(1));
                                        throw null;
                                    }
                                    bundle.putStringArrayList("additionalSkus", additional_skus);
                                    bundle.putStringArrayList("additionalSkuTypes", additional_sku_types);
                                }
                            } else {
                                // For each entry, a non-empty f is added as a token and its b is
                                // added to offer_ids even when null. Entries after index 0 also
                                // add their c and d as additional SKU and type. With two entries,
                                // the first goes only into tokens and offer ids, while the second
                                // also fills additionalSkus and additionalSkuTypes.
                                ArrayList<String> additional_skus = new ArrayList<>(product_params.size() - 1);
                                ArrayList<String> additional_sku_types = new ArrayList<>(product_params.size() - 1);
                                ArrayList<String> sku_tokens = new ArrayList<>();
                                ArrayList<String> offer_ids = new ArrayList<>();
                                for (int i = 0; i < product_params
                                        .size(); i++) {
                                    f_2 item_params = (f_2) product_params
                                            .get(i);
                                    l item_details = item_params.a;
                                    if (!item_details.f.isEmpty()) {
                                        sku_tokens.add(item_details.f);
                                    }
                                    offer_ids.add(item_params.b);
                                    if (i > 0) {
                                        additional_skus.add(((f_2) product_params
                                                .get(i)).a.c);
                                        additional_sku_types.add(((f_2) product_params
                                                .get(i)).a.d);
                                    }
                                }
                                // This key is always written on the ProductDetails path, so the
                                // check below then also requires billing_client.l.
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offer_ids);
                                if (!sku_tokens.isEmpty()) {
                                    bundle.putStringArrayList("skuDetailsTokens", sku_tokens);
                                }
                                if (!additional_skus.isEmpty()) {
                                    bundle.putStringArrayList("additionalSkus", additional_skus);
                                    bundle.putStringArrayList("additionalSkuTypes", additional_sku_types);
                                }
                            }

                            // When offer tokens are present but l is false, w.n is reported
                            // instead of launching.
                            if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billing_client.l) {
                                billing_result = w.n;
                                billing_client.d(billing_result);
                            } else {
                                // has_package_name also decides whether API version 15 can be
                                // picked below.
                                boolean has_package_name = !TextUtils.isEmpty(first_params.a.b());
                                if (has_package_name) {
                                    bundle.putString("skuPackageName", first_params.a.b());
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    bundle.putString("accountName", null);
                                }

                                // When the activity was started with a non-empty PROXY_PACKAGE
                                // extra, that package and its versionName are forwarded. If the
                                // package is not installed, "package not found" is sent as the
                                // version instead.
                                Intent intent = current_activity.getIntent();
                                if (intent == null) {
                                    i_2.f("BillingClient", "Activity's intent is null.");
                                } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                    String proxy_package = intent.getStringExtra("PROXY_PACKAGE");
                                    bundle.putString("proxyPackage", proxy_package);
                                    try {
                                        bundle.putString("proxyPackageVersion",
                                                billing_client.e.getPackageManager().getPackageInfo(proxy_package, 0).versionName);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        bundle.putString("proxyPackageVersion", "package not found");
                                    }
                                }

                                // billing API version used for the buy intent
                                int api_version = billing_client.o && !product_params.isEmpty() ? 17
                                        : billing_client.m && has_package_name ? 15
                                        : billing_client.k ? 9 : 6;

                                // The version above is tried from most to least capable. With o
                                // false, m true and a package name present, the request uses 15.
                                callable = new p(billing_client, api_version, product_id, product_type, flowParams, bundle);
                                // billing_client.g receives the callable, 5000 and
                                // billing_client.c, and get then waits at most 5000 ms. A timeout
                                // or cancellation maps to w.k, and any other exception maps to
                                // w.j.
                                async_future = billing_client.g(callable, 5000L, null, billing_client.c);
                                try {
                                    // The code is read with i_2.a and the message with i_2.d. A
                                    // nonzero code builds a new result from both and reports it
                                    // through d. Zero starts ProxyBillingActivity with the
                                    // bundle's BUY_INTENT and records w.i without calling d.
                                    Bundle result = (Bundle) async_future.get(5000L, TimeUnit.MILLISECONDS);
                                    int result_code = i_2.a(result, "BillingClient");
                                    String debug_message = i_2.d(result, "BillingClient");
                                    if (result_code != 0) {
                                        i_2.f("BillingClient", "Unable to buy item, Error response code: " + result_code);
                                        g_2 result_builder = g_2.b();
                                        result_builder.b_3 = result_code;
                                        result_builder.c = debug_message;
                                        billing_result = result_builder.a();
                                        billing_client.d(billing_result);
                                    } else {
                                        // The proxy activity is started from the activity held in
                                        // activityRef, so the purchase screen opens over it.
                                        Intent launch_intent = new Intent(current_activity, ProxyBillingActivity.class);
                                        launch_intent.putExtra("BUY_INTENT",
                                                (PendingIntent)result.getParcelable("BUY_INTENT"));
                                        current_activity.startActivity(launch_intent);
                                        billing_result = w.i;
                                    }
                                } catch (TimeoutException | CancellationException e) {
                                    String bundle_string = "Time out while launching billing flow. Try to reconnect";
                                    i_2.g("BillingClient", bundle_string, e);
                                    billing_result = w.k;
                                    billing_client.d(billing_result);

                                } catch (Exception e) {
                                    String bundle_string = "Exception while launching billing flow. Try to reconnect";
                                    i_2.g("BillingClient", bundle_string, e);
                                    billing_result = w.j;
                                    billing_client.d(billing_result);

                                }
                            }
                        }
                        else {
                            // This is the path for clients without j. a.q receives only the
                            // client, id, type and 0, so none of the bundle extras are sent. The
                            // response and exception handling match the branch above.
                            callable = new a.q(billing_client, product_id, product_type, 0);
                            async_future = billing_client.g(callable, 5000L, null, billing_client.c);
                            try {
                                Bundle result = (Bundle) async_future.get(5000L, TimeUnit.MILLISECONDS);
                                int result_code = i_2.a(result, "BillingClient");
                                String debug_message = i_2.d(result, "BillingClient");
                                if (result_code != 0) {
                                    i_2.f("BillingClient", "Unable to buy item, Error response code: " + result_code);
                                    g_2 result_builder = g_2.b();
                                    result_builder.b_3 = result_code;
                                    result_builder.c = debug_message;
                                    billing_result = result_builder.a();
                                    billing_client.d(billing_result);
                                } else {
                                    Intent launch_intent = new Intent(current_activity, ProxyBillingActivity.class);
                                    launch_intent.putExtra("BUY_INTENT",
                                            (PendingIntent)result.getParcelable("BUY_INTENT"));
                                    current_activity.startActivity(launch_intent);
                                    billing_result = w.i;
                                }
                            } catch (TimeoutException | CancellationException e) {
                                String bundle_string = "Time out while launching billing flow. Try to reconnect";
                                i_2.g("BillingClient", bundle_string, e);
                                billing_result = w.k;
                                billing_client.d(billing_result);

                            } catch (Exception e) {
                                String bundle_string = "Exception while launching billing flow. Try to reconnect";
                                i_2.g("BillingClient", bundle_string, e);
                                billing_result = w.j;
                                billing_client.d(billing_result);

                            }

                        }
                    }
                }
                // Only a nonzero b_3 on the final result logs and shows the failure toast.
                // Returning here keeps the generic log below for query errors and a missing
                // product.
                if (billing_result.b_3 != 0) {
                    Log.d("[Billing]", "launchBillingFlow " +
                            billing_result.b_3 + " " + billing_result.c);
                    client.showToast(BillingManager.purchaseFailedMessage);
                }
                return;
            }
        }
        // Reached only from the query-error and product-not-found branches.
        Log.d("[Billing]", log_message);
        client.showToast(BillingManager.purchaseFailedMessage);
    }
}
