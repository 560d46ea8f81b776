// Stand-in for Firebase Crashlytics: writes each log line and recorded exception to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", message);
    }

    public void recordException(Throwable throwable) {
        // Only written to the log; the real SDK sends it as a non-fatal report.
        Log.w("FirebaseCrashlytics", "recorded exception", throwable);
    }
}
