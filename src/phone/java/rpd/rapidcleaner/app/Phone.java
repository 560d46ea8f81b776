/*
 * Runs as a single Robolectric test that drives the app end to end from system properties. run
 * first places the files and sets the device state, then launches MainActivity. After that it
 * alternates step, which performs one user action, with pass, which lets simulated time run while
 * it handles services and any screens that open. Finally it dumps the screen and the notification
 * shade. The controller field always holds the current MainActivity and is replaced on relaunch;
 * services keeps live service controllers across passes. PhoneActivityManager reads the per-pid
 * megabytes that device fills in, so device runs before the activity is built.
 */
package rpd.rapidcleaner.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rpd.rapidcleaner.app.activities.MainActivity;
import rpd.rapidcleaner.stats.StatsServer;

/**
 * The start: runs the app in its host, Robolectric, as a phone would. Puts -Dphone.files on the phone, starts the
 * app (its App), the stats server stand-in on the port of the app's setting, taps the launcher icon (or delivers
 * -Dphone.action / -Dphone.extras), lets simulated time run and runs the steps of -Dphone.taps (README). As a phone,
 * it starts and stops the services the app asks for, fires the alarms when their time comes, delivers push
 * messages, shows notifications and taps them. At the end it prints the texts on screen and in the notifications
 * and writes a PNG of the window and one of the notifications.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
// The app's own classes read the phone's clock (simulated time, as the alarms do); the screen is a phone's.
@Config(application = App.class, shadows = Phone.PhoneActivityManager.class, instrumentedPackages = "rpd.rapidcleaner.app", qualifiers = "w360dp-h760dp")
public class Phone {
    /**
     * The simulated seconds given after the launch and after each step unless a wait:N step says
     * otherwise; read once, with a default of 8.
     */
    private static final int STEP_SECONDS = Integer.getInteger("phone.seconds", 8);

    private App app;
    private ActivityController<MainActivity> controller;
    /**
     * Keyed by service class name, so starting the same service again reuses its controller and
     * only delivers another onStartCommand.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Shared by all services, so every start command gets a distinct, increasing id.
     */
    private int startId;

    @Test
    public void run() throws Exception {
        // The files are on the phone before the app first starts; alarms go off when their time comes.
        files();
        // With auto-schedule on, alarms fire when the main looper's clock reaches them, so the
        // idling in pass triggers them.
        ShadowAlarmManager.setAutoSchedule(true);
        app = (App) RuntimeEnvironment.getApplication();
        StatsServer server = new StatsServer();
        // The server listens on the port from the app's stats URL setting, so the app's requests
        // reach it without changes. It is stopped in finally even if a step throws.
        server.start(URI.create(app.getString(R.string.stats_server_url)).getPort());
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // An empty value keeps ACTION_MAIN from the launcher intent.
            String action = System.getProperty("phone.action", "");
            if (!action.isEmpty()) intent.setAction(action);
            // Each entry is name=value, split at the first '='; all values are strings, and
            // entries without '=' are skipped. For example, "from=push,id=7" gives the extras
            // from="push" and id="7".
            for (String extra : System.getProperty("phone.extras", "").split(",")) {
                if (extra.contains("=")) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
            // The device state is set before setup, so the activity's first onCreate and onResume
            // already see it.
            device(app);
            controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
            // The launch gets its own stretch of time before the first step, so startup work has
            // run by then.
            pass(STEP_SECONDS);
            for (String step : System.getProperty("phone.taps", "").split(",")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                step(step);
                // For example, wait:30 lets 30 simulated seconds pass; any other step, including a
                // plain wait, gets STEP_SECONDS.
                pass(step.startsWith("wait:") ? Integer.parseInt(step.substring(5)) : STEP_SECONDS);
            }
            // screen prefers a showing dialog, so the dump and the PNG show the dialog rather than
            // the activity under it.
            View root = screen(controller.get());
            print(root, "");
            png(root, System.getProperty("phone.png", "target/phone.png"));
            shade();
            System.out.println("stats server got: " + server.received());
        } finally {
            server.stop();
        }
    }

    /**
     * Performs one entry of the tap list. The checks run in order: the keyword steps, then item:N,
     * then name=value as a rating, and anything else as a view id, looked up first on screen and
     * then in the notifications.
     */
    private void step(String step) throws Exception {
        Activity activity = controller.get();
        // The time for a wait step is given by pass in run, so nothing happens here.
        if (step.equals("wait") || step.startsWith("wait:")) return;
        if (step.equals("notification")) {
            tapNewestNotification();
        } else if (step.equals("push")) {
            push();
        } else if (step.equals("relaunch")) {
            System.out.println("relaunch");
            // The old activity is fully torn down before a new one starts from the launcher
            // intent. State held only in the activity is lost, while files, preferences and
            // running services stay.
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        } else if (step.startsWith("item:")) {
            ListView list = first(screen(activity), ListView.class);
            // item:3 taps position 3 of the first ListView found. The child index subtracts the
            // first visible position, so with positions 2 to 7 on screen, item:3 is child 1.
            int position = Integer.parseInt(step.substring(5));
            System.out.println(list == null ? "no list on screen" : "tap item " + position);
            if (list != null) list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        } else if (step.contains("=")) {
            // For example, rating=4.5 finds the view with id rating and, if it is a RatingBar,
            // calls setRating(4.5), which notifies the bar's change listener.
            View view = find(activity, step.substring(0, step.indexOf('=')));
            System.out.println(view instanceof RatingBar ? "rate " + step : "no rating bar " + step + " on screen");
            if (view instanceof RatingBar) ((RatingBar) view).setRating(Float.parseFloat(step.substring(step.indexOf('=') + 1)));
        } else {
            View view = find(activity, step);
            // An id missing from the screen can still belong to a notification's own layout, for
            // example a button in a custom notification.
            if (view == null) view = inNotifications(step);
            System.out.println(view == null ? "no view " + step + " on screen" : "tap " + step);
            if (view != null) view.performClick();
        }
    }

    /** -Dphone.files: path:bytes, comma-separated, in shared storage or (cache/...) in the app's cache dir. */
    private static void files() throws Exception {
        // The app's data dir, where Robolectric's install puts it; its cache dir is in it, as on a phone.
        File data = RuntimeEnvironment.getTempDirectory().createIfNotExists(App.class.getPackage().getName() + "-dataDir").toFile();
        // For example, "Download/a.bin:1048576,cache/t.tmp:512" makes a 1 MB file in shared
        // storage and a 512-byte file in the cache dir. The split is at the last ':', so a path
        // may contain ':'.
        for (String entry : System.getProperty("phone.files", "").split(",")) {
            if (!entry.contains(":")) continue;
            String path = entry.substring(0, entry.lastIndexOf(':'));
            File file = path.startsWith("cache/") ? new File(data, path) : new File(Environment.getExternalStorageDirectory(), path);
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // setLength gives the file that size without writing its bytes, and it resizes a
                // file that already exists.
                out.setLength(Long.parseLong(entry.substring(entry.lastIndexOf(':') + 1)));
            }
        }
    }

    /**
     * The phone's own figures: memory, battery (-Dphone.battery level, -Dphone.temperature in tenths of a degree),
     * the network country (-Dphone.country), the other apps' running processes (-Dphone.processes, name:MB), the
     * Play Store; a new install has no usage access.
     */
    private static void device(App app) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GB in total and 1.5 GB free, since 3 << 29 bytes is 1.5 GB.
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setMemoryInfo(memory);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String process : System.getProperty("phone.processes", "com.example.mail:180,com.example.maps:240,com.example.music:90").split(",")) {
            if (!process.contains(":")) continue;
            String name = process.substring(0, process.indexOf(':'));
            // The pids are 1000, 1001 and so on in list order; they are also the keys of
            // MEGABYTES, so the shadow can look up each process's size.
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, 1000 + processes.size(), new String[] {name});
            // The processes are marked as cached, that is, background processes.
            info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            // With the default list, pid 1000 (mail) gets 180 MB, 1001 gets 240 MB and 1002 gets
            // 90 MB.
            PhoneActivityManager.MEGABYTES.put(info.pid, Integer.parseInt(process.substring(process.indexOf(':') + 1)));
            processes.add(info);
        }
        shadowOf(activityManager).setProcesses(processes);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(System.getProperty("phone.country", ""));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installed as a bare package, so lookups by package name find it.
        shadowOf(app.getPackageManager()).installPackage(store);
        // MODE_DEFAULT, not allowed; pass switches it to allowed only when the usage-access
        // settings screen opens and -Dphone.grant is true.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // Sent as a sticky broadcast, so registering for the battery action later, even with a
        // null receiver, returns this state. With the defaults, level 40 of scale 100 is 40%, and
        // 420 tenths is 42.0 degrees.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("phone.battery", 40))
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("phone.temperature", 420)));
    }

    /**
     * The phone's ActivityManager: an app stopped in the background has no processes left and their memory is
     * free again; each process has the memory that -Dphone.processes gives it.
     */
    @Implements(ActivityManager.class)
    public static class PhoneActivityManager extends ShadowActivityManager {
        /**
         * Static because Robolectric makes the shadow instance itself. device fills it with pid to
         * megabytes, and both methods below read it.
         */
        static final Map<Integer, Integer> MEGABYTES = new HashMap<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            // The loop reads the original list while processes are removed from this copy, so
            // removing does not disturb the loop.
            List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>(getRunningAppProcesses());
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            getMemoryInfo(memory);
            for (ActivityManager.RunningAppProcessInfo process : getRunningAppProcesses()) {
                if (Arrays.asList(process.pkgList).contains(packageName)) {
                    left.remove(process);
                    // A removed process's memory goes back to availMem; for example, removing the
                    // 240 MB maps process adds 240 << 20 bytes. A process is removed when its
                    // pkgList contains the package name.
                    memory.availMem += (long) MEGABYTES.getOrDefault(process.pid, 0) << 20;
                }
            }
            setProcesses(left);
            setMemoryInfo(memory);
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] memory = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                memory[i] = new Debug.MemoryInfo();
                // otherPss is in kB, hence megabytes times 1024, and it is the only nonzero part,
                // so getTotalPss reports the same figure. Pids missing from MEGABYTES report 0.
                memory[i].otherPss = MEGABYTES.getOrDefault(pids[i], 0) * 1024;
            }
            return memory;
        }
    }

    /**
     * Lets time run on the main looper (alarms go off in it), giving background threads (network, work) real time
     * too, in at most 1000 steps. A screen that the app opens (an ad, a link, the settings) comes up over the app
     * and the user comes back from it, having granted usage access there with -Dphone.grant=true; an intent for
     * MainActivity reaches it as a new intent. Services start and stop as the app asks.
     */
    private void pass(int seconds) throws Exception {
        // Ten slices per simulated second, capped at 1000. For example, 8 s gives 80 slices of 100
        // ms, and 300 s gives 1000 slices of 300 ms.
        long steps = Math.min(seconds * 10L, 1000);
        for (int i = 0; i < steps; i++) {
            // The short real sleep lets the background threads make progress between looper
            // slices.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L / steps));
            // Service starts and stops are handled after every slice, so a service that an alarm
            // starts runs within that slice.
            services();
            Intent opened = shadowOf(app).getNextStartedActivity();
            // getNextStartedActivity takes one intent, so each slice handles at most one opened
            // screen; any others wait for the next slices.
            if (opened == null) continue;
            System.out.println("opened " + opened);
            if (opened.getComponent() != null && opened.getComponent().getClassName().equals(MainActivity.class.getName())) {
                // Delivered to the current instance through onNewIntent instead of building a
                // second activity.
                controller.newIntent(opened);
                continue;
            }
            if (Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(opened.getAction()) && Boolean.getBoolean("phone.grant")) {
                shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                        AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            }
            // Any other screen is treated as covering the app: the activity is paused for one
            // simulated second and then resumed.
            controller.pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            controller.resume();
        }
    }

    private void services() throws Exception {
        Intent intent;
        // Drains every start request queued since the last call. The first start of a class
        // creates its service, and later starts only deliver the intent.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                // The class is loaded from the intent's component name, so the started intent has
                // to name its component.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
                System.out.println("service started " + name);
            }
            // withIntent sets the intent that onStartCommand receives; the flags are 0 and the
            // start id comes from the shared counter.
            service.withIntent(intent).startCommand(0, ++startId);
            // A service that called stopSelf during this command is destroyed at once and will be
            // created again on its next start.
            if (shadowOf(service.get()).isStoppedBySelf()) services.remove(name).destroy();
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            // A stop for a service that was never started here is ignored.
            if (service == null) continue;
            service.destroy();
            System.out.println("service stopped " + intent.getComponent().getClassName());
        }
    }

    /** A push message as the phone's push service delivers it (-Dphone.push: title, body, image, data; ';' between). */
    private void push() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The component is the app's own service registered for the messaging action in the
        // manifest, so the intent goes straight to it.
        message.setComponent(app.getPackageManager().resolveService(message, 0).getComponentInfo().getComponentName());
        for (String field : System.getProperty("phone.push", "").split(";")) {
            if (!field.contains("=")) continue;
            String key = field.substring(0, field.indexOf('=')), value = field.substring(field.indexOf('=') + 1);
            // For example, title=Hi;body=Clean;kind=x sets gcm.notification.title and
            // gcm.notification.body, plus a plain data extra named kind.
            message.putExtra(Arrays.asList("title", "body", "image").contains(key) ? "gcm.notification." + key : key, value);
        }
        System.out.println("push " + message.getExtras());
        // The message goes through startService, so services() delivers it during the next pass.
        app.startService(message);
    }

    private StatusBarNotification[] notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    private void tapNewestNotification() throws Exception {
        StatusBarNotification newest = null;
        for (StatusBarNotification shown : notifications()) {
            // Only notifications with a content intent count. Using >= means that when two share
            // the same when, the later one in the list wins.
            if (shown.getNotification().contentIntent != null && (newest == null || shown.getNotification().when >= newest.getNotification().when)) newest = shown;
        }
        if (newest == null) {
            System.out.println("no notification to tap");
            return;
        }
        System.out.println("tap notification " + newest.getId() + ": " + newest.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + newest.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        // Sending the PendingIntent records the activity or service it starts, and the following
        // pass handles that.
        newest.getNotification().contentIntent.send();
        // Auto-cancel is done here because sending the intent does not remove the notification by
        // itself.
        if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(newest.getTag(), newest.getId());
        }
    }

    /** A notification's view as the shade shows it: its own content view, or the standard one. */
    private View notificationView(Notification notification) {
        // When the app set no content view, recoverBuilder rebuilds the builder from the
        // notification so that the standard layout can be made.
        RemoteViews content = notification.contentView != null ? notification.contentView
                : Notification.Builder.recoverBuilder(app, notification).createContentView();
        // Inflated into a throwaway parent, so each call gives new views that are separate from
        // the ones drawn in the shade.
        return content.apply(app, new FrameLayout(app));
    }

    private View inNotifications(String name) {
        // An unknown name gives id 0, and then the notifications are not searched.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (StatusBarNotification shown : id == 0 ? new StatusBarNotification[0] : notifications()) {
            // The first notification in list order whose view contains the id wins.
            View view = notificationView(shown.getNotification()).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    /** Prints each notification (title, text, then its view's texts and images) and draws them one under another. */
    private void shade() throws Exception {
        LinearLayout shade = new LinearLayout(app);
        shade.setOrientation(LinearLayout.VERTICAL);
        shade.setBackgroundColor(Color.DKGRAY);
        for (StatusBarNotification shown : notifications()) {
            Notification notification = shown.getNotification();
            System.out.println("notification " + shown.getId() + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            View view = notificationView(notification);
            view.setBackgroundColor(Color.WHITE);
            print(view, " ");
            shade.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Measured 1080 pixels wide and as tall as its content, because this view is never
        // attached to a window.
        shade.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        shade.layout(0, 0, shade.getMeasuredWidth(), shade.getMeasuredHeight());
        png(shade, System.getProperty("phone.shade", "target/shade.png"));
    }

    private static void png(View view, String path) throws Exception {
        // At least 1 by 1 because createBitmap rejects a zero size, which a view that was never
        // laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }

    private static View screen(Activity activity) {
        // Only the most recent dialog is checked; an older dialog still showing under it is
        // ignored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    private static View find(Activity activity, String name) {
        // Names starting with "android:" are looked up among the platform's ids, for example
        // android:button1 for a dialog's positive button; other names are looked up among the
        // app's ids.
        String pkg = name.startsWith("android:") ? "android" : activity.getPackageName();
        int id = activity.getResources().getIdentifier(name.replace("android:", ""), "id", pkg);
        View view = id == 0 ? null : screen(activity).findViewById(id);
        // Falls back to the activity's own window when the id is not on the current screen, for
        // example while a dialog is showing.
        return view == null && id != 0 ? activity.findViewById(id) : view;
    }

    private static <T> T first(View view, Class<T> type) {
        // The search is depth-first in child order, so it returns the first match in layout order.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The name of the drawable resource an image shows, where it came from one. */
    private static String image(View view, Drawable drawable) {
        // getCreatedFromResId is Robolectric's record of the resource a drawable was loaded from;
        // -1 or 0 means no name is shown.
        int id = drawable == null ? -1 : shadowOf(drawable).getCreatedFromResId();
        return id > 0 ? "[" + view.getResources().getResourceEntryName(id) + "]" : "";
    }

    private static void print(View view, String indent) {
        // The menu is listed before the visibility check, so it prints even when the
        // NavigationView itself is not visible.
        if (view instanceof NavigationView) {
            // The drawer lists its menu, each item with its icon.
            for (int i = 0; i < ((NavigationView) view).getMenu().size(); i++) {
                MenuItem item = ((NavigationView) view).getMenu().getItem(i);
                System.out.println(indent + "drawer: " + item.getTitle() + " " + image(view, item.getIcon()));
            }
        }
        // A hidden view leaves its whole subtree out of the dump.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only app resource ids, which have package byte 0x7f, get a name; platform ids and
        // generated ids print with an empty name.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Empty text views are skipped, and an image prints only when its view has an app id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && !id.isEmpty()) {
            System.out.println(indent + id + ": " + image(view, ((ImageView) view).getDrawable()));
        }
        if (view instanceof ViewGroup) {
            // Each child is indented one more space than its parent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + " ");
        }
    }
}
