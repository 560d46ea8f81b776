/*
 * Wraps Firebase Analytics and gives the app a random per-install UUID, created on first
 * construction and kept in its own SharedPreferences file.
 */
package rpd.rapidcleaner.app.data.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AnalyticsTracker {
    private final FirebaseAnalytics firebaseAnalytics;
    private String uuid;

    public AnalyticsTracker(Context ctx) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

        uuid = getPrefs(ctx).getString("uuid_string", "");
        // An absent or empty stored value both lead to a new UUID, which is then reused on every
        // later construction.
        if ((uuid == null) || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            getPrefs(ctx).edit().putString("uuid_string", uuid).apply();
        }
    }

    private SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("uuid_prefs", Context.MODE_PRIVATE);
    }

    public void logEventWithParams(String name, Bundle params) {
        firebaseAnalytics.logEvent(name, params);
        Map<String, Object> map = new HashMap<>();
        // params must not be null here because keySet() is called on it; logEvent(name) covers
        // events without parameters.
        for (String paramKey : params.keySet()) {
            map.put(paramKey, params.get(paramKey) == null ? "null" : params.get(paramKey));
        }
    }

    public void logEvent(String name) {
        firebaseAnalytics.logEvent(name, null);
    }

    public void setUserProperty(String key, String value) {
        firebaseAnalytics.setUserProperty(key, value);
    }

    public String getUuid() {
        return uuid;
    }
}
