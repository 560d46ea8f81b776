// Stand-in for Play Billing's BillingClient (billing 4): a store that answers unpaid. Its products are the list
// PRODUCTS below (the subscription ids the app queries, plain prices); queryPurchases finds only purchases a test
// put in with addTestPurchase (none otherwise); launchBillingFlow ends with USER_CANCELED. Every answer that the
// real client gives later comes after a post on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {
    private static final List<SkuDetails> PRODUCTS = Arrays.asList(
            new SkuDetails("weekly", SkuType.SUBS, "$2.99"),
            new SkuDetails("yearly", SkuType.SUBS, "$29.99"),
            new SkuDetails("one_time_offer", SkuType.SUBS, "$14.99"));
    private static final List<Purchase> purchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: puts a purchase in the stand-in store, as if the user had paid for it. */
    public static synchronized void addTestPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** For tests only: empties the stand-in store. */
    public static synchronized void clearTestPurchases() {
        purchases.clear();
    }

    /**
     * The context is ignored here, whereas the real client uses it to connect to the Play Store's
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static String typeOf(String sku) {
        for (SkuDetails details : PRODUCTS)
            if (details.getSku().equals(sku)) return details.getType();
        return null;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always reports OK here, and onBillingServiceDisconnected is never called, while
        // the real client can fail to connect and can lose the service later.
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : PRODUCTS)
            if (params.skus.contains(details.getSku()) && details.getType().equals(params.type)) found.add(details);
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases)
                if (skuType.equals(typeOf(purchase.getSkus().get(0)))) owned.add(purchase);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), owned);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d("BillingClient", "purchase flow for " + params.skuDetails.getSku() + ": no payment can be made here");
        handler.post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases)
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
        }
        BillingResult result = new BillingResult(code, "");
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A null listener and a missing enablePendingPurchases call are both accepted here,
         * whereas in billing 4 the real builder throws IllegalArgumentException for either.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }
}
