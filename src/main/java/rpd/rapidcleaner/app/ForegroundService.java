/*
 * Shows a persistent foreground notification with a custom widget layout whose four button icons
 * reflect state reported by listeners registered on the App's shared objects. onCreate registers
 * the listeners, and each callback writes one flag into WidgetState and asks for a redraw. Redraws
 * are ignored until onStartCommand has called startForeground and set running. Each redraw
 * rebuilds the whole RemoteViews from the current flags, and each button opens MainActivity with
 * its own action string.
 */
package rpd.rapidcleaner.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import rpd.rapidcleaner.app.ActionHandle;
import rpd.rapidcleaner.app.ActionProgressManager;
import rpd.rapidcleaner.app.Analytics;
import rpd.rapidcleaner.app.Cache;
import rpd.rapidcleaner.app.activities.MainActivity;

public class ForegroundService extends Service {
    /**
     * Obtained in onCreate and used both to create the channel and to repost the notification.
     */
    private NotificationManager notificationManager;
    private Analytics boostNotifier;
    private ActionProgressManager saveNotifier;
    private ActionHandle coolNotifier;
    private Cache junkNotifier;

    /**
     * Holds the last value reported by each listener, so every rebuild draws all four icons from
     * current data rather than only the one that changed.
     */
    private final WidgetState state = new WidgetState();
    /**
     * Stays false until onStartCommand has posted the notification through startForeground, and
     * becomes false again in onDestroy.
     */
    private boolean running = false;

    private static class WidgetState {
        private boolean boostOn;
        private boolean saveOn;
        private boolean coolOn;
        private boolean junkOn;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        boostNotifier = ((App)getApplicationContext()).getAnalytics();
        saveNotifier = ((App)getApplicationContext()).getActionProgressManager();
        coolNotifier = ((App)getApplicationContext()).getCpuCooler();
        junkNotifier = ((App)getApplicationContext()).getCache();

        createNotificationChannel();

        // The string keys must match those passed to removeListener in onDestroy, or the callbacks
        // outlive the service.
        boostNotifier.addListener("boostNot", boostOn -> onBoostChanged(boostOn));
        saveNotifier.addListener("saveNot", (stats, remainingMinutes) -> onSaveChanged(stats, remainingMinutes));
        coolNotifier.addListener("coolNot", (temperature, coolingOn) -> onCoolChanged(temperature, coolingOn));
        junkNotifier.addListener("junkNot", junkSizes -> onJunkChanged(junkSizes));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared before unregistering, so a callback arriving during teardown does not post a
        // notification again.
        running = false;

        boostNotifier.removeListener("boostNot");
        saveNotifier.removeListener("saveNot");
        coolNotifier.removeListener("coolNot");
        junkNotifier.removeListener("junkNot");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onBoostChanged(boolean boostNeeded) {
        state.boostOn = boostNeeded;
        updateNotification();
    }

    private void onSaveChanged(ActionProgressManager.EnergyStats stats, int remainingMinutes) {
        // Integer division yields whole hours: 179 minutes gives 2, so the flag is true, while 180
        // minutes gives 3, so it is false.
        state.saveOn = (remainingMinutes / 60) < 3;
        updateNotification();
    }

    private void onCoolChanged(float temperature, boolean coolingOn) {
        state.coolOn = coolingOn;
        updateNotification();
    }

    private void onJunkChanged(Cache.JunkSizes junkSizes) {
        // Any nonzero total turns the clean icon on.
        state.junkOn = (junkSizes.getTotalSize() != 0);
        updateNotification();
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26; below that the builder's channel id is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ForegroundServiceChannel",
                    "Device protection",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            // Clearing sound and vibration on the channel keeps the frequent updateNotification
            // reposts silent.
            serviceChannel.setSound(null, null);
            serviceChannel.setVibrationPattern(null);
            notificationManager.createNotificationChannel(serviceChannel);
        }
    }

    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ForegroundServiceChannel");
        builder.setSmallIcon(R.drawable.logo_transparent)
                .setSound(null)
                .setVibrate(null)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContent(buildRemoteViews());

        return builder.build();
    }

    private RemoteViews buildRemoteViews() {
        // A new RemoteViews is built on every update, so the click intents have to be attached
        // again each time along with the icons.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);

        remoteViews.setOnClickPendingIntent(R.id.boostBtn, createPendingIntent("boost1"));
        remoteViews.setOnClickPendingIntent(R.id.batteryBtn, createPendingIntent("battery1"));
        remoteViews.setOnClickPendingIntent(R.id.cpuBtn, createPendingIntent("cpu1"));
        remoteViews.setOnClickPendingIntent(R.id.cleanBtn, createPendingIntent("clean1"));
        remoteViews.setOnClickPendingIntent(R.id.crossBtn, createPendingIntent("close"));

        if (state.junkOn) {
            remoteViews.setImageViewResource(R.id.cleanImgBtn, R.drawable.widget_clean_on);
        } else {
            remoteViews.setImageViewResource(R.id.cleanImgBtn, R.drawable.widget_clean_off);
        }

        if (state.saveOn) {
            remoteViews.setImageViewResource(R.id.batteryImgBtn, R.drawable.widget_battery_on);
        } else {
            remoteViews.setImageViewResource(R.id.batteryImgBtn, R.drawable.widget_battery_off);
        }

        if (state.coolOn) {
            remoteViews.setImageViewResource(R.id.cpuImgBtn, R.drawable.widget_cpu_on);
        } else {
            remoteViews.setImageViewResource(R.id.cpuImgBtn, R.drawable.widget_cpu_off);
        }

        if (state.boostOn) {
            remoteViews.setImageViewResource(R.id.boostImgBtn, R.drawable.widget_boost_on);
        } else {
            remoteViews.setImageViewResource(R.id.boostImgBtn, R.drawable.widget_boost_off);
        }

        return remoteViews;
    }

    /**
     * Every button uses request code 0, so the action string is what keeps the five PendingIntents
     * apart. Intents that differ only in their extras would share one PendingIntent, and
     * FLAG_UPDATE_CURRENT would overwrite the extras.
     */
    private PendingIntent createPendingIntent(String action) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(action);
        intent.putExtra("fromWidget", true);

        // API 31 requires an explicit mutability flag on a PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateNotification() {
        // Callbacks can fire between onCreate and onStartCommand. Their state is stored but not
        // drawn until startForeground has posted the first notification.
        if (!running) {
            return;
        }

        Notification notification = buildNotification();
        // Uses the same id as startForeground, so this replaces the foreground notification
        // instead of adding a second one.
        notificationManager.notify(1523, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = buildNotification();
        // The notification is built from whatever state the listeners have already delivered, then
        // running enables later updates.
        startForeground(1523, notification);
        running = true;

        ((App) getApplicationContext()).getAnalyticsTracker().logEvent("widget_shown");
        // START_STICKY asks the system to restart the service after it is killed, which calls
        // onStartCommand again with a null intent. The intent is not read here.
        return START_STICKY;
    }
}
