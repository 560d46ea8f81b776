/*
 * Launches MainActivity, fires AlarmManager alarms by hand and starts MyFirebaseMessagingService
 * with built intents. It then inspects the results through shadows: the widget notification
 * inflated from its RemoteViews, dialogs, started and stopped services, and the ViewPager page.
 * The static helpers until() and server() are shared by the other test classes: one polls a
 * condition with real sleeps and looper idling, the other binds a StatsServer to the app's port.
 * The battery and cache-file helpers set the conditions that switch the widget's icons on or off.
 */
package rpd.rapidcleaner.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import rpd.rapidcleaner.app.activities.MainActivity;
import rpd.rapidcleaner.app.alarms.BoostAlarm;
import rpd.rapidcleaner.app.alarms.CoolAlarm;
import rpd.rapidcleaner.app.alarms.JunkAlarm;
import rpd.rapidcleaner.app.alarms.MyFirebaseMessagingService;
import rpd.rapidcleaner.app.alarms.MyWorker;
import rpd.rapidcleaner.app.notifications.AlarmReceiver;
import rpd.rapidcleaner.stats.StatsServer;

/** The widget notification, the reminder, the boost/cool/junk alarms and push messages. */
@RunWith(RobolectricTestRunner.class)
public class WidgetPushTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Every activity Intent started while pass() runs, such as an ad or a link the app opens.
     */
    private final List<Intent> opened = new ArrayList<>();
    private ActivityController<MainActivity> controller;

    private void launch(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        pass(8);
    }

    /** Lets simulated time run; the user comes back from a screen the app opens (an ad, a link). */
    private void pass(int seconds) throws InterruptedException {
        // 2 ms of real time and 100 ms of looper time per step, so pass(1) runs 10 steps.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(2);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                opened.add(intent);
                controller.pause();
                controller.resume();
            }
        }
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 tries of 10 ms, about 10 s of real time. The final assert makes a timeout
        // fail the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The stats server stand-in on the app's port (waits while another run holds it). */
    static StatsServer server(App app) throws Exception {
        StatsServer server = new StatsServer();
        // On BindException it retries once a second and rethrows when i passes 300, that is on the
        // 302nd failed try.
        for (int i = 0; ; i++) {
            try {
                server.start(URI.create(app.getString(R.string.stats_server_url)).getPort());
                return server;
            } catch (BindException e) {
                if (i > 300) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** Fires the receiver's alarm; gives its delay in minutes. */
    private long fire(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarms.fireAlarm(alarm);
                shadowOf(getMainLooper()).idle();
                // The delay is measured from now, in whole minutes: an alarm due in 1,800,000 ms
                // gives 30.
                return Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60_000.0);
            }
        }
        throw new AssertionError(receiver);
    }

    private View widget() {
        // Applies the notification's RemoteViews into a FrameLayout to get real views that can be
        // read and clicked.
        return shadowOf(notifications).getNotification(1523).contentView.apply(app, new FrameLayout(app));
    }

    private String icons() {
        View widget = widget();
        String names = "";
        for (int id : new int[]{R.id.boostImgBtn, R.id.batteryImgBtn, R.id.cpuImgBtn, R.id.cleanImgBtn}) {
            int image = shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
            // Drops the first seven characters of each icon's resource entry name, which leaves
            // names such as "boost_on" or "cpu_off".
            names += " " + app.getResources().getResourceEntryName(image).substring(7);
        }
        return names.trim();
    }

    private void battery(int level, int temperature) {
        // The scale is fixed at 100, so the level is a percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        shadowOf(getMainLooper()).idle();
    }

    private void junk(String name) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(app.getCacheDir() + "/" + name, "rw")) {
            // A 2,000,000-byte file in the cache directory for the scan to find.
            file.setLength(2_000_000);
        }
    }

    private int page() {
        return ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem();
    }

    /** Job 10: MainFragment starts the widget; its icons follow the four states and alarms; taps open tabs. */
    @Test
    public void widgetFollowsStatesAndOpensTabs() throws Exception {
        // At 80% and 30.0 °C only the boost icon is on.
        battery(80, 300);
        launch(new Intent(Intent.ACTION_MAIN));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
        // Starting the service this way runs its onStartCommand, which posts the widget
        // notification.
        Robolectric.buildService(ForegroundService.class, service).create().startCommand(0, 1);
        assertEquals("boost_on battery_off cpu_off clean_off", icons());

        // At 20% and 42.0 °C the battery and CPU icons come on too.
        battery(20, 420);
        assertEquals("boost_on battery_on cpu_on clean_off", icons());
        app.getAnalytics().boost();
        app.getCpuCooler().cool();
        // A boost and a cooling put out their two icons; the battery icon is not affected.
        assertEquals("boost_off battery_on cpu_off clean_off", icons());
        assertEquals(30, fire(BoostAlarm.class));
        // The two alarms are due 30 and 20 minutes later, and firing them lights both icons again.
        assertEquals(20, fire(CoolAlarm.class));
        assertEquals("boost_on battery_on cpu_on clean_off", icons());

        // A cleaning puts the junk icon out until JunkAlarm scans again.
        junk("a.tmp");
        app.getCache().startScan();
        until(() -> icons().endsWith("clean_on"));
        app.getCache().clean(new Cache.CacheListener() {
            public void onProgress(int progress, String currentStep) {
            }

            public void onComplete() {
            }
        });
        until(() -> icons().endsWith("clean_off"));
        junk("b.log");
        app.getCache().startScan();
        // A scan run right after a cleaning leaves the icon off, even though a new junk file
        // exists.
        shadowOf(getMainLooper()).idle();
        assertTrue(icons().endsWith("clean_off"));
        // The JunkAlarm is due 120 minutes later, and firing it lets the scan turn the icon back
        // on.
        assertEquals(2 * 60, fire(JunkAlarm.class));
        until(() -> icons().endsWith("clean_on"));

        View widget = widget();
        for (int[] tap : new int[][]{{R.id.cpuBtn, 2}, {R.id.batteryBtn, 1}, {R.id.cleanBtn, 3}, {R.id.boostBtn, 0}}) {
            widget.findViewById(tap[0]).performClick();
            // The activity the widget starts is passed to the running activity as a new intent,
            // since Robolectric does not deliver it by itself.
            controller.newIntent(shadowOf(app).getNextStartedActivity());
            pass(1);
            // Pages by button: CPU is 2, battery 1, clean 3 and boost 0.
            assertEquals(tap[1], page());
        }
    }

    private void answer(String message, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Job 10: the widget's close asks; No keeps it, Yes stops it, and the next launch asks again. */
    @Test
    public void widgetCloseAsksAndAsksAgainNextLaunch() throws Exception {
        // The extra marks the request as coming from the widget.
        Intent close = new Intent("close").putExtra("fromWidget", true);
        launch(new Intent(Intent.ACTION_MAIN));
        assertNotNull(shadowOf(app).getNextStartedService());
        controller.newIntent(close);
        pass(1);
        // The positive button keeps the service running; the negative one below stops
        // ForegroundService.
        answer("Turn off the quick panel in the notifications?", DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(app).getNextStoppedService());
        controller.newIntent(close);
        pass(1);
        answer("Turn off the quick panel in the notifications?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.pause().stop().destroy();

        launch(new Intent(Intent.ACTION_MAIN));
        // After the panel was turned off, launch does not start the service; it asks, and the
        // positive answer starts it.
        assertNull(shadowOf(app).getNextStartedService());
        answer("Turn the quick panel in the notifications back on?", DialogInterface.BUTTON_POSITIVE);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    /** Job 11: the reminder comes a day after the start and opens the tab it tells of. */
    @Test
    public void reminderOpensItsTab() throws Exception {
        // The reminder alarm is due 24 × 60 = 1440 minutes after start.
        assertEquals(24 * 60, fire(AlarmReceiver.class));
        Notification reminder = shadowOf(notifications).getNotification(102);
        String action = shadowOf(reminder.contentIntent).getSavedIntent().getAction();
        reminder.contentIntent.send();
        launch(shadowOf(app).getNextStartedActivity());
        // Action and page must sit at the same index: boost1 goes to page 0, battery1 to page 1
        // and clean1 to page 3.
        assertEquals(List.of("boost1", "battery1", "clean1").indexOf(action), List.of(0, 1, 3).indexOf(page()));
    }

    private void message(Intent intent) {
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** Job 11: a new token is reported; a push becomes a notification (MyWorker); its tap reports the open, opens the URL. */
    @Test
    public void pushNotificationReportsOpenAndOpensUrl() throws Exception {
        StatsServer server = server(app);
        try {
            message(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t-1"));
            // The new token reaches the server on the "fcm" path.
            until(() -> server.received().toString().contains("fcm {\"token\":\"t-1\""));
            // A message without a notification part only logs.
            message(new Intent().putExtra("uuid", "u-0"));
            // A message without a notification part enqueues no MyWorker work.
            assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get().isEmpty());

            message(new Intent().putExtra("gcm.notification.title", "Hello").putExtra("gcm.notification.body", "b")
                    .putExtra("uuid", "u-1").putExtra("url", "https://example.org/a"));
            // The notification appears only after the worker has run, so the test waits for it.
            until(() -> shadowOf(notifications).getNotification(3548) != null);
            Notification push = shadowOf(notifications).getNotification(3548);
            assertEquals("Hello", push.extras.getString(Notification.EXTRA_TITLE));
            push.contentIntent.send();
            launch(shadowOf(app).getNextStartedActivity());
            // The tap reports the click on the "push/click" path with the message's uuid under the
            // "token" key, and an ACTION_VIEW intent opens the message's url.
            until(() -> server.received().contains("push/click {\"token\":\"u-1\"}"));
            assertTrue(opened.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())
                    && "https://example.org/a".equals(i.getDataString())));
        } finally {
            server.stop();
        }
    }
}
