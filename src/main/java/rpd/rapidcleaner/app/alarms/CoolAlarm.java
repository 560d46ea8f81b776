/*
 * Broadcast receiver that logs the cool alarm and passes it to the App's CPU cooler with the
 * argument 0.
 */
package rpd.rapidcleaner.app.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import rpd.rapidcleaner.app.App;

public class CoolAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("RapidCleaner", "Cool alarm");
        App app = (App) context.getApplicationContext();
        app.getCpuCooler().handleCoolAlarm(0);
    }
}
