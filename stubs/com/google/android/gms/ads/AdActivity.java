// Stand-in for Google Mobile Ads' AdActivity: the screen a full-screen ad opens over the app. Showing an
// interstitial or rewarded ad starts it, so that the app is paused behind the ad as with the real SDK.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
