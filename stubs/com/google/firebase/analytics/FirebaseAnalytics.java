// Stand-in for Firebase Analytics: keeps each logged event and user property in memory and writes it to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> logged = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        String entry = params == null ? name : name + " " + params;
        // Kept in memory and written to the log only; nothing is sent, unlike the real SDK, which
        // uploads events.
        logged.add(entry);
        Log.d("FirebaseAnalytics", "event " + entry);
    }

    public synchronized void setUserProperty(String name, String value) {
        logged.add(name + "=" + value);
        Log.d("FirebaseAnalytics", "user property " + name + "=" + value);
    }

    /** What was logged so far (events and user properties, oldest first), for tests. */
    public synchronized List<String> getLogged() {
        return new ArrayList<>(logged);
    }
}
