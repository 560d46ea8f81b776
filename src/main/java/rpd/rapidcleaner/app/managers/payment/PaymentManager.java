/*
 * Connects to Google Play Billing and keeps a stored premium flag in step with the user's active
 * subscriptions. Connecting starts a SKU-details query and a purchase restore, and each retries
 * with a backoff when it fails. Every purchase set, whether restored or reported by the billing
 * client, is acknowledged and registered through the PushReporter, checked against the
 * PurchaseRegistry token sets, and then sent for server verification. Verification results feed
 * back into a new restore. The SecureStore flag is what isPremium reports, and registered
 * PurchaseListeners are called when it turns on.
 */
package rpd.rapidcleaner.app.managers.payment;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.ZUwmWGUbh6LaXfDqN.Y4bgtl5Qh6kK.PurchaseRegistry;
import rpd.rapidcleaner.app.ZUwmWGUbh6LaXfDqN.Y4bgtl5Qh6kK.SecureStore;
import rpd.rapidcleaner.app.managers.user.UserInfo;
import rpd.rapidcleaner.app.utilits.natstatlibraries.PushReporter;

public class PaymentManager {
    /**
     * The fixed product ids sent in every SKU-details query, all requested as the subscription
     * type.
     */
    private static final ArrayList<String> subscriptionSkus = new ArrayList<>();
    /**
     * Base of both retry backoffs in milliseconds: 300 times 3 to the power of the retry count, so
     * 900, 2700 and then 8100 ms.
     */
    public final static Long retryBaseDelay = 300L;
    static {
        subscriptionSkus.add("weekly");
        subscriptionSkus.add("yearly");
        subscriptionSkus.add("one_time_offer");
    }
    /**
     * Holds the first SKU of the last purchase that handlePurchases counted as premium; it stays
     * empty until one is found.
     */
    private String lastSku = "";
    private final UserInfo userInfo;
    private final PushReporter paymentHandler;
    private final Handler connectionHandler;
    private final Handler skuHandler;
    private final Activity activity;
    private final BillingClient billingClient;
    /**
     * Keyed by SKU id and rebuilt on each successful details query; launchPurchaseFlow can only
     * start a flow for ids present here.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private final HashMap<String, String> skuTypes = new HashMap<>();
    private boolean billingConnected;
    /**
     * Being a HashSet, adding the same listener twice registers it once, and the iteration order
     * of callbacks is unspecified.
     */
    private final Set<PurchaseListener> listeners = new HashSet<>();
    /**
     * Set after the first successful SKU query, so that the callback sees one first load, either
     * here or in setSkuMapCallback.
     */
    private boolean skuDetailsLoaded;
    private final AcknowledgePurchaseResponseListener acknowledgeListener = billingResult ->
            Log.d("RapidCleaner", "PaymentManager acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());

    private final PurchaseRegistry purchaseTracker;
    private final SecureStore premiumState;
    private SkuMapCallback skuMapCallback = null;
    private int connectionRetries = 0;
    private int skuRetries = 0;

    /**
     * The no-argument Handlers bind to the constructing thread's Looper, so this must be built on
     * a thread with one, such as the UI thread. The connection starts before the constructor
     * returns.
     */
    public PaymentManager(Activity activity, PushReporter paymentHandler) {
        this.activity = activity;
        this.paymentHandler = paymentHandler;
        this.userInfo = ((App) activity.getApplicationContext()).getUserInfo();
        this.connectionHandler = new Handler();
        this.skuHandler = new Handler();
        this.premiumState = new SecureStore(activity);
        this.purchaseTracker = new PurchaseRegistry(premiumState);
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(activity);
        billingClientBuilder.enablePendingPurchases();
        billingClientBuilder.setListener(this::onPurchasesUpdated);
        billingClient = billingClientBuilder.build();
        startConnection();
    }

    /**
     * A negative result adds the token through setVerified and re-reads purchases; handlePurchases
     * then skips tokens from getVerifiedIds when it decides premium.
     */
    private void onVerificationResult(Purchase purchase, boolean isVerified) {
        if (!isVerified) {
            purchaseTracker.setVerified(purchase.getPurchaseToken());
            restorePurchases();
        }
    }

    /**
     * The flag is stored before the listeners run, so any listener that calls isPremium already
     * sees true.
     */
    private void notifyListenersPremium() {
        premiumState.setBillingEnabled(true);
        for(PurchaseListener p : listeners)
            p.onStateChanged();
    }

    /**
     * An empty query result leaves the stored premium flag as it was.
     */
    private void restorePurchases() {
        List<Purchase> purchases = queryActiveSubscriptions();
        if(!purchases.isEmpty())
            handlePurchases(purchases);
    }

    /**
     * This is a synchronous cache query; a null list is reported to Crashlytics with the response
     * code and treated as no purchases.
     */
    private List<Purchase> queryActiveSubscriptions() {
        Purchase.PurchasesResult activeSubs = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (activeSubs.getPurchasesList() == null) {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException(
                    "Purchases list null on queryPurchases(), code is " + activeSubs.getResponseCode()
            ));
            return new ArrayList<>();
        } else {
            return activeSubs.getPurchasesList();
        }
    }

    /**
     * Every purchase is acknowledged and registered first. Premium is then set if at least one
     * purchase is in the PURCHASED state and its token is not in getVerifiedIds; otherwise it is
     * cleared.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase p : purchases)
            acknowledgePurchase(p);
        if(purchases == null || purchases.isEmpty()) {
            notifyNotPremium();
        }
        else {
            Set<String> rejectedTokens = purchaseTracker.getVerifiedIds();
            boolean hasPending = false;
            for (Purchase p : purchases) {
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && !rejectedTokens.contains(p.getPurchaseToken())) {
                    lastSku = p.getSkus().get(0);
                    hasPending = true;
                }
            }
            if(hasPending)
                notifyListenersPremium();
            else
                notifyNotPremium();
            // Verification runs for all purchases, including the ones just excluded, and each
            // token is sent only once while it is pending.
            grantPurchases(purchases);
        }
    }

    /**
     * The result arrives asynchronously in onSkuDetailsResponse, which also schedules any retry.
     */
    private void querySkuDetails(){
        Log.d("RapidCleaner", "BillingManager querying SKU details started");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setSkusList(subscriptionSkus)
                .setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), this::onSkuDetailsResponse);
    }

    /**
     * The token is marked pending before the remote call, so repeated restores while a
     * verification is in flight do not send it again.
     */
    private void grantPurchases(List<Purchase> purchases) {
        for(Purchase purchase : purchases) {
            if(!purchaseTracker.isPending(purchase.getPurchaseToken())) {
                purchaseTracker.addPendingId(purchase.getPurchaseToken());
                String objectId = userInfo.getObjectId();
                String sessionToken = userInfo.getSessionToken();
                paymentHandler.verifySubscription(
                        purchase.getSkus().get(0),
                        purchase.getPurchaseToken(),
                        objectId,
                        sessionToken,
                        isVerified -> onVerificationResult(purchase, isVerified));
            }
        }
    }

    /**
     * The retry re-enters this method and registers a new state listener, which carries on the
     * shared connectionRetries count.
     */
    private void startConnection() {
        Log.d("RapidCleaner", "BillingManager connection started");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("RapidCleaner", "BillingManager connection success");
                // Drops any reconnect still scheduled and resets the backoff, so a later
                // disconnect starts again at 900 ms.
                connectionHandler.removeCallbacksAndMessages(null);
                connectionRetries = 0;
                // The SKU query is issued before billingConnected is set, but launchPurchaseFlow
                // also needs its result, so purchases stay blocked until both are done.
                querySkuDetails();
                billingConnected = true;
                restorePurchases();
            }

            private void retryConnection() {
                startConnection();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("RapidCleaner", "BillingManager connection failed");
                billingConnected = false;
                connectionRetries++;
                // Exponential backoff: base delay times 3 to the power of the attempt count
                long backoff = (long) (PaymentManager.retryBaseDelay * Math.pow(3.0, connectionRetries));
                // For example, the second disconnect in a row waits 300 times 9, which is 2700 ms,
                // before it reconnects.
                connectionHandler.postDelayed(this::retryConnection, backoff);
            }
        });
    }

    /**
     * Any non-OK result, such as a cancelled flow, or an empty list falls back to re-reading the
     * current subscriptions, so the flag follows what Play reports.
     */
    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases){
        if(result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            handlePurchases(purchases);
        }
        else {
            restorePurchases();
        }
    }

    /**
     * On failure the maps are left untouched and the query is rescheduled with its own backoff
     * counter. On success both maps are replaced completely.
     */
    private void onSkuDetailsResponse(BillingResult result, List skuDetailsList) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
            Log.d("RapidCleaner", "BillingManager querying SKU details failed");
            skuRetries++;
            long backoff = (long) (PaymentManager.retryBaseDelay * Math.pow(3.0, skuRetries));
            skuHandler.postDelayed(this::querySkuDetails, backoff);
            return;
        }
        Log.d("RapidCleaner", "BillingManager querying SKU details success");
        skuHandler.removeCallbacksAndMessages(null);
        skuRetries = 0;
        skuDetailsMap.clear();
        skuTypes.clear();

        for (SkuDetails skuDetails : (Iterable<SkuDetails>) skuDetailsList) {
            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            skuTypes.put(skuDetails.getSku(), skuDetails.sy9j0WXJY8gxKOBTZxIU1gIzCr());
        }
        // The callback fires only on the first successful load; later reloads refresh skuTypes
        // without notifying it.
        if(!skuDetailsLoaded && skuMapCallback != null) {
            skuMapCallback.onSkuMapReady(skuTypes);
        }
        skuDetailsLoaded = true;
    }

    /**
     * Called once the server registration completes, so acknowledgePurchase skips registering this
     * token again.
     */
    private void discardPurchase(Purchase purchase) {
        purchaseTracker.setSubscribed(purchase.getPurchaseToken());
    }

    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged are acknowledged; the
     * result is just logged. Registration runs for any state until the token is marked through
     * setSubscribed.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            if (!purchase.isAcknowledged()){
                AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgePurchaseParamsBuilt = acknowledgePurchaseParams.build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParamsBuilt, acknowledgeListener);
            }
        }
        if(!purchaseTracker.isSubscribed(purchase.getPurchaseToken())) {
            String objectId = userInfo.getObjectId();
            String sessionToken = userInfo.getSessionToken();
            // The purchase time is converted from milliseconds to whole seconds before the int
            // cast; for example, 1,600,000,000,123 ms becomes 1,600,000,000.
            paymentHandler.registerSubscription(purchase.sy9j0WXJY8gxKOBTZxIU1gIzCr(), purchase.getPurchaseToken(),
                    (int) (purchase.getPurchaseTime() / 1000), purchase.getSkus().get(0), objectId,
                    sessionToken,
                    () -> discardPurchase(purchase));
        }
    }

    /**
     * Unlike the premium path, listeners are not notified when the flag is cleared.
     */
    private void notifyNotPremium() {
        premiumState.setBillingEnabled(false);
    }

    /**
     * Reads the stored flag and does not query billing, so it reflects the last handled purchase
     * set.
     */
    public boolean isPremium() {
        Log.d("Payment", String.valueOf(premiumState.isBillingEnabled()));
        return premiumState.isBillingEnabled();
    }

    public interface PurchaseListener {
        void onStateChanged();
    }

    public interface SkuMapCallback {
        void onSkuMapReady(HashMap<String, String> skuTypes);
    }

    /**
     * A callback set after the first load is invoked at once with the current map; passing null
     * stops later notifications.
     */
    public void setSkuMapCallback(SkuMapCallback callback) {
        this.skuMapCallback = callback;
        if(callback != null && skuDetailsLoaded) {
            callback.onSkuMapReady(skuTypes);
        }
    }

    public boolean isSubscriptionSupported() {
        return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                .getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void removeListener(PurchaseListener listener) {
        listeners.remove(listener);
    }

    /**
     * Failure shows a toast and records a Crashlytics exception rather than throwing. The result
     * of the flow arrives later in onPurchasesUpdated.
     */
    public void launchPurchaseFlow(String sku) {
        if(billingClient == null || !billingConnected) {
            Toast.makeText(activity, activity.getString(R.string.purchase_error_message), Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("billing_is_not_initialilzed"));
            return;
        }
        // The SKU must appear in subscriptionSkus and have come back from a successful details
        // query, or it is rejected here.
        if(skuDetailsMap.isEmpty() || skuDetailsMap.get(sku) == null) {
            Toast.makeText(activity, activity.getString(R.string.purchase_error_message), Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("billing_sku_null"));
            return;
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(Objects.requireNonNull(skuDetailsMap.get(sku)))
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    public String getLastSku() {
        return lastSku;
    }

    public void addListener(PurchaseListener listener) {
        listeners.add(listener);
    }
}
