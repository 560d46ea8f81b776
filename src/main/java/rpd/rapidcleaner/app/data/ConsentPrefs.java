package rpd.rapidcleaner.app.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores user consent state using SharedPreferences.
 * Keeps track of whether consent was given and whether it was checked.
 */
public class ConsentPrefs {

    /**
     * Saves whether consent status was checked.
     */
    public static void setConsentChecked(Context context, boolean enabled) {
        // Stored separately from consent_was_given, so "asked" and "agreed" can differ.
        getPrefs(context).edit().putBoolean("consent_was_checked", enabled).apply();
    }

    /**
     * Returns the SharedPreferences instance used to store consent data.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("consent_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Saves whether the user gave consent.
     */
    public static void setConsentGiven(Context context, boolean consentGiven) {
        getPrefs(context).edit().putBoolean("consent_was_given", consentGiven).apply();
    }

    /**
     * Returns true if the user has given consent.
     */
    public static boolean isConsentGiven(Context context) {
        // Defaults to false, so consent is treated as not given until it is saved.
        return getPrefs(context).getBoolean("consent_was_given", false);
    }

    /**
     * Returns true if consent status has been checked.
     */
    public static boolean isConsentChecked(Context context) {
        // Defaults to false, so a fresh install reports consent as never checked.
        return getPrefs(context).getBoolean("consent_was_checked", false);
    }

}
