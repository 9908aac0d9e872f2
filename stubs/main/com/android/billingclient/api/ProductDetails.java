package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's product details. The stand-in store has no catalogue, so a
 * product's name is its id.
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }
}
