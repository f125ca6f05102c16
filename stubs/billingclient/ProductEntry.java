// Stand-in for the Play Billing client library: one product of a product-details query, taken
// from the program's product request.
package billingclient;

public final class ProductEntry {
    public final String productId;
    public final String productType;

    public ProductEntry(HueIndicator request) {
        this.productId = request.productId;
        this.productType = request.productType;
    }
}
