/*
 * Builds and posts one notification each time the broadcast arrives, picking at random among three
 * prompts (clean, boost, battery) and filling a custom layout with that prompt's caption, text and
 * icon. Tapping it opens MainActivity with an action naming the chosen prompt and a
 * fromNotification extra. The receipt is logged to analytics first. On Android 8 and later the
 * channel is registered before posting, since a notification posted to a missing channel is not
 * shown.
 */
package rpd.rapidcleaner.app.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.Random;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.locale.LocaleHelper;
import rpd.rapidcleaner.app.activities.MainActivity;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("RapidCleaner", "AlarmReceiver.onReceive()");
        App app = (App)context.getApplicationContext();
        app.getAnalyticsTracker().logEvent("sent_notification");
        // From here on, resources are read through the wrapped context, so caption and text come
        // from it rather than from the raw receiver context.
        Context contextLocalized = LocaleHelper.wrapContext(context);
        long when = System.currentTimeMillis();         // notification time
        NotificationManager manager = (NotificationManager) contextLocalized.getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "4123";
        // Registering again with the same id on later alarms does not reset an importance the user
        // has changed; only name and description are updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "System errors";
            String description = "Shows all critical system issues and errors";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(false);
            mChannel.enableVibration(true);
            manager.createNotificationChannel(mChannel);
        }
        Intent notificationIntent = new Intent(contextLocalized, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared so the tap
        // lands on it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("fromNotification", true);

// Create the remote views and set the text
        RemoteViews notificationView = new RemoteViews(contextLocalized.getPackageName(),
                R.layout.layout_notification);

        // Math.random() is in [0,1), so three times it truncates to 0, 1 or 2, and type becomes 1,
        // 2 or 3 with roughly equal chance; e.g. 0.7 gives 2.1, which casts to 2, so type is 3,
        // the battery prompt.
        int type = (int) (3 * Math.random()) + 1;
        String caption = "";
        int icon = 0;
        int text = 0;
        if (type == 1) {
            caption = contextLocalized.getResources().getString(R.string.frag_notification_caption_clean_housework);
            icon = R.drawable.ic_notification_clean_top;
            notificationIntent.setAction("clean1");
            text = R.string.frag_notification_text_clean_housework;
        } else if (type == 2) {
            caption = contextLocalized.getResources().getString(R.string.frag_notification_caption_boost_phone);
            icon = R.drawable.ic_notification_boost_top;
            notificationIntent.setAction("boost1");
            text = R.string.frag_notification_text_boost_phone;
        } else {
            caption = contextLocalized.getResources().getString(R.string.frag_notification_caption_optimise_battery);
            icon = R.drawable.ic_notification_battery_top;
            notificationIntent.setAction("battery1");
            text = R.string.frag_notification_text_optimise_battery;
        }
        notificationView.setCharSequence(R.id.button_notification_caption,"setText", caption);
        notificationView.setCharSequence(R.id.button_notification_text,"setText", contextLocalized.getString(text));
        notificationView.setImageViewResource(R.id.imageView, icon);

        //Pending Intent to launch the first activity only if notification is pressed
        PendingIntent resultPendingIntent = null;
        // Android 12 and later require a mutability flag on every PendingIntent. The request code
        // is random in 10000..19999, so successive alarms usually get distinct PendingIntents
        // instead of updating one shared record.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent = PendingIntent.getActivity(contextLocalized, new Random().nextInt(10000) + 10000, notificationIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
             resultPendingIntent = PendingIntent.getActivity(contextLocalized, new Random().nextInt(10000) + 10000, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
// Create notification
        NotificationCompat.Builder notificationBuilder = null;
        // Both branches build the same notification. The older one also sets PRIORITY_MAX because
        // before Android 8 priority, not channel importance, decides how prominently it shows, and
        // the channel id is ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(contextLocalized, CHANNEL_ID);
            notificationBuilder.setContentTitle(caption)
                    .setSmallIcon(R.drawable.ic_notification_small)
                    .setContent(notificationView)
                    .setAutoCancel(true)
                    .setWhen(when)
                    .setContentIntent(resultPendingIntent)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

        }
        else {
            notificationBuilder = new NotificationCompat.Builder(contextLocalized, CHANNEL_ID);
            notificationBuilder.setContentTitle(caption)
                    .setSmallIcon(R.drawable.ic_notification_small)
                    .setContent(notificationView)
                    .setAutoCancel(true)
                    .setWhen(when)
                    .setContentIntent(resultPendingIntent)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);


        }

// Show notification
        manager.notify(102, notificationBuilder.build());
    }
}
