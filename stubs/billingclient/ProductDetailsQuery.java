// Stand-in for the Play Billing client library: a product-details query (new ProductDetailsQuery()
// is its builder; new ProductDetailsQuery(builder) the query built from it).
package billingclient;

import java.util.List;

public final class ProductDetailsQuery {
    public List productList;

    public ProductDetailsQuery() {
    }

    public ProductDetailsQuery(ProductDetailsQuery builder) {
        this.productList = builder.productList;
    }
}
