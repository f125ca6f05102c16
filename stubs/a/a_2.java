// Stand-in for the Play Billing client library: the old SKU-details type. The purchase flow only
// hands it an entry of the (always empty) SKU list; nothing is done with it.
package a;

public final class a_2 {
    public static void a(Object skuDetails) {
    }
}
