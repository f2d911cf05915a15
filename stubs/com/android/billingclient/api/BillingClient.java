// Stand-in for the Play Billing client (billing library), which can't be reached here. It answers
// unpaid: connecting succeeds, subscriptions are supported, every requested product id gets its
// details, there are no purchases, and a purchase flow ends without one (USER_CANCELED, or
// ITEM_ALREADY_OWNED for an owned product). Only a test's own call to setPurchaseForTest makes a
// purchase. Listeners are called on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** The subscriptions bought on this "device": set only by setPurchaseForTest. */
    private static final List<Purchase> purchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, whereas the library's client uses it to bind to the Play
        // Store service.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    /** Test-only: records a subscription to {@code sku} as bought (PURCHASED, not acknowledged). */
    public static void setPurchaseForTest(String sku, String purchaseToken) {
        synchronized (purchases) {
            purchases.add(new Purchase(sku, purchaseToken, false));
        }
    }

    /** Test-only: forgets every purchase recorded by setPurchaseForTest. */
    public static void clearPurchasesForTest() {
        synchronized (purchases) {
            purchases.clear();
        }
    }

    /** There is no service to bind to: the client is ready at once and the listener hears OK. */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        // Unlike the library, the connection never drops here. onBillingServiceDisconnected is
        // never called, and isReady stays true once set.
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return result(BillingResponseCode.OK, "");
        }
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            // A client that isn't ready gives a result with a null list and no response code here.
            // The library's PurchasesResult also carries a BillingResult, which would hold
            // SERVICE_DISCONNECTED in this case.
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> found = new ArrayList<>();
        if (SkuType.SUBS.equals(skuType)) {
            synchronized (purchases) {
                found.addAll(purchases);
            }
        }
        return new Purchase.PurchasesResult(found);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else {
            result = acknowledge(params.purchaseToken);
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final BillingResult outcome;
        if (!ready) {
            result = disconnected();
            outcome = result;
        } else if (owns(params.skuDetails.getSku())) {
            result = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: " + params.skuDetails.getSku());
            outcome = result;
        } else {
            result = result(BillingResponseCode.OK, "");
            outcome = result(BillingResponseCode.USER_CANCELED, "Purchase flow ended without a purchase");
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, null));
        // The activity is ignored, so no purchase screen appears, unlike the library, which starts
        // Play's purchase UI from it.
        return result;
    }

    /** Backs the Kotlin extension querySkuDetails: details for every requested subscription id. */
    SkuDetailsResult lookUpSkuDetails(SkuDetailsParams params) {
        if (!ready) {
            return new SkuDetailsResult(null);
        }
        List<SkuDetails> details = new ArrayList<>();
        if (SkuType.SUBS.equals(params.skuType)) {
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku));
            }
        }
        return new SkuDetailsResult(details);
    }

    private static BillingResult acknowledge(String purchaseToken) {
        synchronized (purchases) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    purchases.set(i, new Purchase(purchase.getSkus().get(0), purchaseToken, true));
                    return result(BillingResponseCode.OK, "");
                }
            }
        }
        return result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
    }

    private static boolean owns(String sku) {
        synchronized (purchases) {
            for (Purchase purchase : purchases) {
                if (purchase.getSkus().contains(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }
}
