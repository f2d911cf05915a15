// Stand-in for Play Billing's Kotlin product query result (billing-ktx): the details found, or null
// when the client isn't connected.
package com.android.billingclient.api;

import java.util.List;

/**
 * Only the list is kept, while the billing-ktx result also carries a BillingResult.
 */
public final class SkuDetailsResult {
    private final List<SkuDetails> skuDetailsList;

    SkuDetailsResult(List<SkuDetails> skuDetailsList) {
        this.skuDetailsList = skuDetailsList;
    }

    public List<SkuDetails> getSkuDetailsList() {
        return skuDetailsList;
    }
}
