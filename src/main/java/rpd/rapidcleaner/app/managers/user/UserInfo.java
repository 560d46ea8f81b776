/*
 * Gives other code the current install's identity: the id comes from the analytics tracker, and
 * the push token comes from the app's private shared preferences.
 */
package rpd.rapidcleaner.app.managers.user;

import android.content.Context;

import rpd.rapidcleaner.app.data.analytics.AnalyticsTracker;

public class UserInfo {
    private final Context context;
    private final AnalyticsTracker tracker;

    public UserInfo(Context context, AnalyticsTracker tracker) {
        this.context = context;
        this.tracker = tracker;
    }

    /** The install's id. */
    public String getObjectId() {
        return tracker.getUuid();
    }

    /** The push token TokenStore keeps ("get_token" in its "token_prefs"); empty before the first. */
    public String getSessionToken() {
        // The token is read again on each call, so a token stored later is returned without making
        // a new UserInfo.
        return context.getSharedPreferences("token_prefs", Context.MODE_PRIVATE).getString("get_token", "");
    }
}
