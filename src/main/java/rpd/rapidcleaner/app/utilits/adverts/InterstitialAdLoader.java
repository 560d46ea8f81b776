/*
 * Loads and shows an AdMob interstitial ad for one activity, and sends load timeouts, failures and
 * retries to analytics. The constructor starts a preload. Each loadAd call either starts a single
 * request, guarded by the loading flag, or shows an ad that is already cached when asked to. This
 * object is the SDK's load callback, so onAdLoaded and onAdFailedToLoad come back here: they store
 * the ad, clear pending timeouts, show the ad if asked, or retry up to three times. After an ad
 * closes or fails to show, the listener is told and a new preload starts with no listener. Nothing
 * loads while the BackPressInterceptor reports the activity is not in the foreground.
 */
package rpd.rapidcleaner.app.utilits.adverts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.TimeUnit;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.data.analytics.AnalyticsTracker;
import rpd.rapidcleaner.app.activities.BackPressInterceptor;

public class InterstitialAdLoader extends InterstitialAdLoadCallback {
    /**
     * Delay before a show-after-load request counts as timed out: 10 s, or 10,000 ms. When it
     * fires, it only logs an analytics event, and the load keeps going.
     */
    private static final long intervalMs = TimeUnit.SECONDS.toMillis(10);
    private final BackPressInterceptor lifecycleActivity;
    private final Activity activity;
    private final AnalyticsTracker analytics;
    private InterstitialAd interstitialAd;
    private InterstitialListener listener;
    private final String adUnitId;

    /**
     * showAfterLoaded keeps the value from the last accepted loadAd call so onAdLoaded knows
     * whether to show. loading stops a second request from starting while one is pending.
     */
    private boolean showAfterLoaded, loading;
    /**
     * Counts consecutive load retries. It goes back to 0 on success or on final failure.
     */
    private int retryCount = 0;
    /**
     * Holds only the pending timeout callbacks, so removeCallbacksAndMessages(null) cancels all of
     * them at once. The no-arg Handler uses the Looper of the thread that builds this object.
     */
    private final Handler handler = new Handler();

    public InterstitialAdLoader(Activity activity, BackPressInterceptor lifecycleActivity, String adUnitId) {
        loading = false;
        this.lifecycleActivity = lifecycleActivity;
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.analytics = ((App) activity.getApplicationContext()).getAnalyticsTracker();
        // Preloads with no listener and without showing.
        loadAd(false, null);
    }

    /**
     * With no cached ad, this falls back to loadAd(true, listener) so the ad shows once it
     * arrives. onAdShowing fires before the foreground check.
     */
    private void showInterstitial() {
        if (interstitialAd != null) {
            Log.d("RapidCleaner", "displayInterstitial");
            if(listener != null) listener.onAdShowing();
            // When backgrounded, the ad is not shown. The listener gets onAdClosed 100 ms later,
            // and a new preload is attempted.
            if(lifecycleActivity.isInForeground()) {
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        Log.d("RapidCleaner", "onInterAdClosed");
                        onInterstitialClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        onInterstitialClosed();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // Clears the consumed ad as soon as it is on screen, so the next loadAd
                        // requests a new one instead of showing it again.
                        interstitialAd = null;
                    }
                });
                interstitialAd.show(activity);
            } else new Handler().postDelayed(this::onInterstitialClosed, 100L);
        } else loadAd(true, listener);
    }

    /**
     * Shared by dismissal, failure to show and the background path. The reload passes a null
     * listener, which replaces the stored one if the activity is in the foreground.
     */
    private void onInterstitialClosed() {
        if(listener != null) listener.onAdClosed();
        loadAd(false, null);
    }

    /**
     * Only logs. It neither cancels the load nor notifies the listener.
     */
    private void onLoadTimeout() {
        Bundle bundle = new Bundle();
        bundle.putString("ad_unit_id", adUnitId);
        analytics.logEventWithParams("interstitial_timeout", bundle);
    }

    public void loadAd(boolean showAfterLoaded, InterstitialListener listener) {
        Log.d("RapidCleaner", "loadInterstitial(), showAfterLoaded=" + showAfterLoaded +
                " adUnit=" + adUnitId);
        // Returns before storing the listener or flag, so a call made in the background leaves the
        // previous ones in place.
        if (!lifecycleActivity.isInForeground()) {
            Log.d("RapidCleaner", "loadInterstitial() called out of Lifecycle");
            return;
        }

        this.listener = listener;
        this.showAfterLoaded = showAfterLoaded;
        //set timeout for load ad
        if (showAfterLoaded && interstitialAd == null) {
            // Each call that waits for a load to show posts another timeout. Load success or final failure
            // clears every pending one.
            handler.postDelayed(this::onLoadTimeout, intervalMs);
        }
        // Example: the first call starts a request and sets loading. A second call before the
        // result only overwrites the listener and flag, so the latest caller's settings decide
        // what onAdLoaded does.
        if (interstitialAd == null && !loading) {
            AdRequest adRequest = AdRequestFactory.buildAdRequest(activity).build();
            InterstitialAd.load(activity, adUnitId, adRequest, this);
            loading = true;
        } else if (interstitialAd != null && showAfterLoaded) {
            showInterstitial();
        }
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        Log.d("RapidCleaner", "onInterAdLoaded");
        InterstitialAdLoader.this.interstitialAd = interstitialAd;
        loading = false;
        retryCount = 0;
        // Cancels every timeout posted by earlier show-after-load calls.
        handler.removeCallbacksAndMessages(null);
        if (showAfterLoaded) showInterstitial();
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        Log.d("RapidCleaner", "onInterAdFailed");
        loading = false;
        int errorCode = loadAdError.getCode();
        Bundle bundle = new Bundle();
        bundle.putInt("error_code", errorCode);
        analytics.logEventWithParams("failed_load_inter", bundle);
        //check for internet connection
        @SuppressLint("MissingPermission") NetworkInfo activeNetwork = ((ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only a non-null network that reports disconnected ends here. A null active network falls
        // through to the retry logic.
        if (activeNetwork != null && !activeNetwork.isConnected()) {
            handler.removeCallbacksAndMessages(null);
            if(listener != null) listener.onAdFailed();
            return;
        }

        //try to load ad again
        if ((errorCode != AdRequest.ERROR_CODE_INVALID_REQUEST) && (retryCount < 3)) {
            retryCount++;
            bundle = new Bundle();
            bundle.putInt("retry", retryCount);
            analytics.logEventWithParams("inter_retrying_to_load", bundle);
            // Reuses the current flag and listener. With showAfterLoaded true, this posts one more
            // timeout, which later success or failure clears.
            loadAd(showAfterLoaded, listener);
            Log.d("RapidCleaner", "Retrying to load ad " + retryCount + " time");
        } else {
            retryCount = 0;
            handler.removeCallbacksAndMessages(null);
            if(listener != null) listener.onAdFailed();
            Log.d("RapidCleaner", "Wasn't able to load ad at all");
        }
    }

    /**
     * Callbacks to the caller. onAdShowing comes before display, and onAdClosed comes after
     * dismissal, failure to show, or skipping while backgrounded.
     */
    public interface InterstitialListener {
        void onAdClosed();
        void onAdShowing();
        void onAdFailed();
    }
}
