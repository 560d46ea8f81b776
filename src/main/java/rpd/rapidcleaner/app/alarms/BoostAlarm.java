/*
 * Broadcast receiver that logs the boost alarm and hands it to the App's analytics object; the
 * application context must be an App.
 */
package rpd.rapidcleaner.app.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import rpd.rapidcleaner.app.App;

public class BoostAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("RapidCleaner", "Boost alarm");
        App app = (App) context.getApplicationContext();
        app.getAnalytics().handleBoostAlarm();
    }
}
