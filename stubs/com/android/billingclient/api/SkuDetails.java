// Stand-in for Play Billing's product details (billing library): made from a requested product id.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        // The library prints the product's JSON here instead of the product id.
        return "SkuDetails: " + sku;
    }
}
