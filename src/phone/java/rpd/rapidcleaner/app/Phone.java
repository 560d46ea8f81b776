package rpd.rapidcleaner.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.BatteryManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import rpd.rapidcleaner.app.activities.MainActivity;
import rpd.rapidcleaner.stats.StatsServer;

/**
 * The start: runs the app in its host, Robolectric, as a phone would. Starts the stats server stand-in on
 * the port of the app's setting, taps the launcher icon (or delivers -Dphone.action / -Dphone.extras),
 * lets simulated time run, taps the views named by -Dphone.taps (ids, "android:button1" for dialog
 * buttons, "wait" for more time), prints the texts on screen and writes a PNG of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private static final int STEP_SECONDS = Integer.getInteger("phone.seconds", 8);

    @Test
    public void run() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        StatsServer server = new StatsServer();
        server.start(URI.create(app.getString(R.string.stats_server_url)).getPort());
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            String action = System.getProperty("phone.action", "");
            if (!action.isEmpty()) intent.setAction(action);
            for (String extra : System.getProperty("phone.extras", "").split(",")) {
                if (extra.contains("=")) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
            device(app);
            controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
            Activity activity = controller.get();
            pass(STEP_SECONDS);
            for (String tap : System.getProperty("phone.taps", "").split(",")) {
                if (tap.isEmpty()) continue;
                if (!tap.equals("wait")) tap(activity, tap.trim());
                pass(STEP_SECONDS);
            }
            View root = screen(activity);
            print(root, "");
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String png = System.getProperty("phone.png", "target/phone.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("stats server got: " + server.received());
            System.out.println("screenshot: " + png);
        } finally {
            server.stop();
        }
    }

    private ActivityController<MainActivity> controller;

    /** The phone's own figures: memory, battery (-Dphone.battery level, -Dphone.temperature in tenths of a degree). */
    private static void device(App app) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("phone.battery", 40))
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("phone.temperature", 420)));
    }

    /**
     * Lets time run on the main looper, giving background threads (network) real time too. A screen that the
     * app opens (an ad, a link, the settings) comes up over the app and the user comes back from it, having granted
     * usage access there with -Dphone.grant=true.
     */
    private void pass(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (opened != null && controller != null) {
                System.out.println("opened " + opened);
                if (Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(opened.getAction()) && Boolean.getBoolean("phone.grant")) {
                    shadowOf((AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
                }
                controller.pause();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                controller.resume();
            }
        }
    }

    private static View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    private static void tap(Activity activity, String name) {
        String pkg = name.startsWith("android:") ? "android" : activity.getPackageName();
        int id = activity.getResources().getIdentifier(name.replace("android:", ""), "id", pkg);
        View view = id == 0 ? null : screen(activity).findViewById(id);
        if (view == null) view = id == 0 ? null : activity.findViewById(id);
        System.out.println(view == null ? "no view " + name + " on screen" : "tap " + name);
        if (view != null) view.performClick();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + " ");
        }
    }
}
