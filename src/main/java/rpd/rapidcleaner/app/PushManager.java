/*
 * Gets the current push token from FirebaseMessaging and builds a TokenStore on that token. The
 * TokenStore decides whether the token needs reporting, and if so both are handed to the shared
 * PushReporter. refresh does all of this each time it is called.
 */
package rpd.rapidcleaner.app;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import rpd.rapidcleaner.app.data.TokenStore;
import rpd.rapidcleaner.app.utilits.natstatlibraries.PushReporter;

public class PushManager {
    private final Context context;
    private final PushReporter pushReporter;

    public PushManager(Context context, PushReporter pushReporter) {
        this.context = context;
        this.pushReporter = pushReporter;
    }

    /**
     * Reports the current push token when TokenStore says it is new or not yet reported, as
     * MyFirebaseMessagingService does for a new token.
     */
    public void refresh() {
        String token = FirebaseMessaging.getInstance().getToken(context);
        TokenStore tokenStore = new TokenStore(context, token);
        // When needsTokenRefresh is false, the token is not passed to PushReporter at all.
        if (tokenStore.needsTokenRefresh()) {
            pushReporter.sendFcmToken(tokenStore, token);
        }
    }
}
