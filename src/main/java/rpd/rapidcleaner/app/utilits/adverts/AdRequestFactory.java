/*
 * Returns an unbuilt AdRequest builder whose AdMob extras ask for non-personalized ads (npa=1)
 * whenever ConsentPrefs reports no consent; callers can still add to it before build().
 */
package rpd.rapidcleaner.app.utilits.adverts;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import rpd.rapidcleaner.app.data.ConsentPrefs;

public class AdRequestFactory {
    public static AdRequest.Builder buildAdRequest(Context context) {
        Bundle extras = new Bundle();
        if (!ConsentPrefs.isConsentGiven(context)) {
            extras.putString("npa", "1");
        }
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras);
    }
}
