// Stand-in for Play Billing's purchase (billing library): one product bought with a purchase token.
// Here only a test's own call (BillingClient.setPurchaseForTest) makes one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final boolean acknowledged;

    Purchase(String sku, String purchaseToken, boolean acknowledged) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    public int getPurchaseState() {
        // This is always PURCHASED here, whereas the library reports PENDING for a purchase that
        // is not yet paid.
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        /** Null when the client isn't connected. */
        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
