/*
 * Broadcast receiver that starts a junk scan through the App's cache when its alarm fires, marking
 * the scan as not user initiated before starting it.
 */
package rpd.rapidcleaner.app.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.Cache;

public class JunkAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("RapidCleaner", "Junk alarm");
        App app = (App) context.getApplicationContext();
        Cache cache = app.getCache();
        cache.setUserInitiated(false);
        cache.startScan();
    }
}
