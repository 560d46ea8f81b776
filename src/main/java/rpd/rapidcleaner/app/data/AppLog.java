/*
 * Sends each debug message to both the Crashlytics log and Logcat; logDebug returns what Log.d
 * returns, the number of bytes written.
 */
package rpd.rapidcleaner.app.data;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AppLog {

    // Logs the message to Crashlytics and to Logcat
    public static int logDebug(String tag, String text) {

        // The Crashlytics log is attached to the next crash report, not sent on its own.
        FirebaseCrashlytics.getInstance().log(text);

        return Log.d(tag, text); // Displayed in Logcat
    }
}
