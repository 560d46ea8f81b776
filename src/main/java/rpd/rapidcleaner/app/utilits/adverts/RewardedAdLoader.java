/*
 * Loads and shows an AdMob rewarded ad, using a unit id from resources, and reports the outcome to
 * a RewardedListener. Unlike the interstitial loader, the constructor does not load, so callers
 * start with loadAd. Each request gets a new load callback that stores the ad, registers this
 * object for full-screen events and shows the ad when showAfterLoad is set. The rewarded flag is
 * reset when an ad is shown and set when the SDK reports a reward, then passed to the listener on
 * dismissal. Failed loads retry up to three times unless the request was invalid or the device
 * reports it is disconnected.
 */
package rpd.rapidcleaner.app.utilits.adverts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.data.analytics.AnalyticsTracker;

public class RewardedAdLoader extends FullScreenContentCallback {
    private final Activity activity;
    private RewardedAd rewardedAd;
    private RewardedListener listener;
    /**
     * rewarded records whether the reward callback fired during the current showing.
     */
    private boolean showAfterLoad,rewarded;
    private final String adUnitId;
    private final AnalyticsTracker analytics;
    /**
     * Shared by every load callback. It goes back to 0 on a successful load or on final failure.
     */
    private int retryCount = 0;

    public RewardedAdLoader(Activity activity) {
        rewarded = false;
        this.activity = activity;
        this.analytics = ((App) activity.getApplicationContext()).getAnalyticsTracker();
        this.adUnitId = activity.getString(R.string.rewarded_video_ad_unit);
    }

    /**
     * The callback reads the loader's fields when it fires, not when it is created, so a later
     * loadAd call changes which listener and show flag it uses.
     */
    private RewardedAdLoadCallback createLoadCallback(){
        return new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                int errorCode = loadAdError.getCode();
                Bundle bundle = new Bundle();
                bundle.putInt("error_code", errorCode);
                analytics.logEventWithParams("failed_load_rewarded",  bundle);
                //check for internet connection
                @SuppressLint("MissingPermission") NetworkInfo activeNetwork = ((ConnectivityManager) activity
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Only a non-null, disconnected network stops here without retrying.
                if(activeNetwork != null && !activeNetwork.isConnected()) {
                    if(listener != null) listener.onAdFailed();
                    return;
                }

                //try to load ad again
                if ((errorCode != AdRequest.ERROR_CODE_INVALID_REQUEST) && (retryCount < 3)) {
                    retryCount++;
                    loadAd(showAfterLoad, listener);
                    Log.d("RapidCleaner", "Retrying to load rewarded ad " + retryCount + " time");
                } else {
                    retryCount = 0;
                    if(listener != null) listener.onAdFailed();
                    Log.d("RapidCleaner", "Wasn't able to load rewarded ad at all");
                }
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                Log.d("RapidCleaner", "onRewardedAdLoaded");
                rewardedAd = ad;
                // Sends dismiss, show and show-failure events to this class's overrides below.
                rewardedAd.setFullScreenContentCallback(RewardedAdLoader.this);
                retryCount = 0;
                if (showAfterLoad) showRewardedAd(ad);
            }
        };
    }

    /**
     * Called while the ad is on screen. The flag is read later, when the ad is dismissed.
     */
    private void onUserEarnedReward(RewardItem item) {
        rewardedAd = null;
        rewarded = true;
    }

    private void showRewardedAd(RewardedAd rewardedAd) {
        // Reset first so a reward from an earlier showing does not carry over.
        rewarded = false;
        rewardedAd.show(activity, this::onUserEarnedReward);
    }

    public void loadAd(boolean showAfterLoad, RewardedListener listener) {
        this.showAfterLoad = showAfterLoad;
        this.listener = listener;
        // There is no in-flight flag here, so each call made before a load completes starts
        // another request.
        if (rewardedAd == null) {
            AdRequest adRequest = AdRequestFactory.buildAdRequest(activity).build();
            RewardedAd.load(activity, adUnitId, adRequest, createLoadCallback());
        } else if (showAfterLoad) showRewardedAd(rewardedAd);
    }

    /**
     * True only between a successful load and the ad being shown or failing to show.
     */
    public boolean isRewardedLoaded() {
        return rewardedAd != null;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("RapidCleaner", "onRewardedVideoAdClosed");
        rewardedAd = null;
        if(listener != null) listener.onRewardedClosed(rewarded);
        // The preload passes a null listener, which replaces the current one.
        loadAd(false, null);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        int errorCode = adError.getCode();
        Bundle bundle = new Bundle();
        bundle.putInt("error_code", errorCode);
        analytics.logEventWithParams("failed_show_rewarded",  bundle);
        rewardedAd = null;
        // Unlike dismissal, this path starts no reload.
        if(listener != null) listener.onAdFailed();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Clears the ad once shown so the next loadAd requests a new one.
        rewardedAd = null;
    }

    public interface RewardedListener {
        void onRewardedClosed(boolean rewarded);
        void onAdFailed();
    }
}
