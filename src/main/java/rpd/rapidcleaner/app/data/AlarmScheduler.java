/*
 * Schedules a one-shot broadcast to a given receiver after a delay, by wrapping an explicit intent
 * in a PendingIntent that AlarmManager fires with a wake-up alarm.
 */
package rpd.rapidcleaner.app.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmScheduler {
    public static void scheduleBroadcast(Context context, Class<? extends BroadcastReceiver> receiverClass, int requestCode, long delayMillis) {
        Intent intent = new Intent(context, receiverClass);

        PendingIntent pendingIntent;
        // Apps targeting API 31+ must state mutability on every PendingIntent, so older versions
        // get only the update flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // API 31+
            pendingIntent = PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
        } else {
            pendingIntent = PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Fires at now plus the delay, e.g. 60000 gives about one minute; the same requestCode and
        // receiver match the earlier PendingIntent, so this replaces its alarm.
        alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + delayMillis,
                pendingIntent
        );
    }
}
