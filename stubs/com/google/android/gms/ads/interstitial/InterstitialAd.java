// Stand-in for Google Mobile Ads InterstitialAd: load fills after a post on the main looper (an empty ad unit id
// fails with ERROR_CODE_INVALID_REQUEST); show opens AdActivity over the app, reports showed at once and dismissed after a post.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        Log.d("Ads", "interstitial load " + adUnitId + " " + request);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty())
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST));
            else
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        Log.d("Ads", "interstitial show " + adUnitId);
        activity.startActivity(new Intent(activity, AdActivity.class));
        // onAdImpression and onAdClicked are never called here, unlike the real ad.
        if (callback != null) callback.onAdShowedFullScreenContent();
        // Dismissed is reported right after a post, while the real ad waits for the user to close
        // it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
