// Stand-in for anjlab's SkuDetails (in-app billing): a store listing.
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String productId;
    public final String title;
    public final String currency = "EUR";
    /**
     * Fixed at zero, unlike a real store price.
     */
    public final Double priceValue = 0d;
    public final String priceText = "";

    public SkuDetails(String productId) {
        this.productId = productId;
        this.title = productId;
    }

    @Override
    public String toString() {
        return productId;
    }
}
