/*
 * Drives MainActivity through the boost1, battery1 and cpu1 launch actions under Robolectric, on a
 * device faked by device(): memory figures, two running processes and a sticky battery broadcast.
 * Each test calls device() first, then launch(), and moves simulated time only through pass(),
 * which also records in opened every activity the app starts. Fragments whose views are created
 * after the launch are logged in screens, so a test clears screens just before the tap whose
 * sequence of screens it checks. All state lives in fields, and JUnit builds a fresh instance for
 * each test method.
 */
package rpd.rapidcleaner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rpd.rapidcleaner.app.activities.MainActivity;

/** The memory, energy and CPU tabs, from the launch to the result screen, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class BoostEnergyCpuTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    /**
     * Holds the class names of started activities, in start order, or the intent action when the
     * intent names no component; launch() clears whatever the launch itself opened.
     */
    private final List<String> opened = new ArrayList<>();
    private final List<String> screens = new ArrayList<>();
    /**
     * When true, pass() sets usage access to allowed while the app sits paused behind a started
     * screen, the way a user granting it in the settings would; it stays false until a test sets
     * it.
     */
    private boolean grantInSettings;
    private static final String AD = "com.google.android.gms.ads.AdActivity";


    /** Lets simulated time run; a screen opened over the app (ad, settings) pauses it until the user comes back. */
    private void pass(double seconds) {
        // Runs one step per tenth of a second, so pass(4.5) runs 45 steps; a fractional tenth
        // counts as a whole step, so pass(0.25) would run 3.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity consumes the start it returns, so each opened screen is
            // recorded and handled only once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                opened.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
                // The pause, the extra second and the resume act out leaving the app and coming
                // back; that second is added to the requested time, so a call that meets a started
                // screen runs longer than asked.
                controller.pause();
                if (grantInSettings) usageAccess(AppOpsManager.MODE_ALLOWED);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                controller.resume();
            }
        }
    }

    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Builds a process entry with pid 0 whose package list holds only its own name, so
     * package-level checks such as getBackgroundPackage see that same name.
     */
    static ActivityManager.RunningAppProcessInfo process(String name, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, 0, new String[] {name});
        info.importance = importance;
        return info;
    }

    private ActivityManager device(long availMem, int level, int temperature) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        memory(am, availMem);
        // This app is in the foreground and one other app is cached, which gives the CPU tab two
        // entries and lets the boost's background kill reach com.other.app.
        shadowOf(am).setProcesses(Arrays.asList(
                process(app.getPackageName(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                process("com.other.app", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)));
        // A sticky broadcast stays with the shadow app, so a receiver registered later still gets
        // the level, scale 100 and temperature; the temperature is in tenths of a degree Celsius,
        // so 420 is shown as 42.0°.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        return am;
    }

    private static void memory(ActivityManager am, long availMem) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The total is 4 GiB, 4294967296 bytes, which the memory tab shows as 4.3GB.
        info.totalMem = 4L << 30;
        info.availMem = availMem;
        shadowOf(am).setMemoryInfo(info);
    }

    private void launch(String action) {
        // setup() creates, starts and resumes the activity and makes it visible, all in one call.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup();
        // Eight seconds cover the launch, including any splash ad; opened is cleared afterwards so
        // a test sees only what its own taps open.
        pass(8);
        opened.clear();
        // Robolectric runs a view animation's frames in one go, the action screen's 5 s sweep too: its screens are logged.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                // Names are logged by simple class name in the order their views are created;
                // because the flag below is false, fragments nested in child managers are not
                // logged.
                screens.add(f.getClass().getSimpleName());
            }
        }, false);
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void memoryTabBoostsForFiveSecondsThenShowsTheAdAndTheResult() {
        // 3L << 29 is 1.5 GiB free out of 4 GiB, so 2684354560 bytes are busy; that shows as 2684
        // MB in decimal megabytes, and 62.5 % shows as 62% used.
        ActivityManager am = device(3L << 29, 40, 300);
        launch("boost1");
        assertEquals("4.3GB", text(R.id.memAll));
        assertEquals("2684 MB", text(R.id.busyMem));
        assertEquals("62% used", text(R.id.ramUsed));

        // The free memory after the boost is set before the tap: 3 GiB free leaves exactly a
        // quarter of 4 GiB busy, 1073741824 bytes.
        memory(am, 3L << 30);
        view(R.id.buttonMem).performClick();
        // At 4.5 s the sweep is still running: the button stays disabled and the old figure still
        // shows, yet the background package has already been asked to stop.
        pass(4.5);
        assertFalse(view(R.id.buttonMem).isEnabled());
        assertEquals("2684 MB", text(R.id.busyMem));
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
        // Once five seconds have passed the new figures appear; pass(2) then lets the ad open and
        // return to the result screen.
        pass(1);
        assertEquals("1073 MB", text(R.id.busyMem));
        assertEquals("24 % used", text(R.id.ramUsed));
        pass(2);
        assertEquals(Arrays.asList(AD), opened);
        assertEquals("Memory boosted", text(R.id.result_title));
    }

    @Test
    public void energyTabAsksForUsageAccessThenStartsByItselfAndApplies() {
        device(3L << 29, 40, 300);
        // With usage access denied, the start tap in this tab opens the usage-access settings
        // rather than measuring anything.
        usageAccess(AppOpsManager.MODE_IGNORED);
        launch("battery1");
        assertEquals("4 hours", text(R.id.HoursWork));
        assertEquals("5 hours", text(R.id.NormalHourText));
        assertEquals("6 hours", text(R.id.UltraHourText));
        assertEquals("8 hours", text(R.id.ExtremeHourText));

        view(R.id.ultraButton).performClick();
        view(R.id.button).performClick();
        pass(2);
        // The user comes back from the settings without granting: the tab stays.
        assertEquals(Arrays.asList(Settings.ACTION_USAGE_ACCESS_SETTINGS), opened);
        assertNull(view(R.id.minutesText));

        // From here on, each settings visit grants access while the app is paused, so returning
        // from the second visit starts the saver by itself with no further tap.
        grantInSettings = true;
        view(R.id.button).performClick();
        pass(2);
        assertEquals("120", text(R.id.minutesText));
        assertEquals("120 minutes", text(R.id.minutes));

        // Cleared so that only the screens opened by the apply tap are compared.
        screens.clear();
        view(R.id.applyButton).performClick();
        pass(8);
        assertEquals(Arrays.asList("ActionFragment", "ResultFragment"), screens);
        assertEquals("Battery optimized", text(R.id.result_title));
        // Ultra, the mode picked, is applied: brightness down to a quarter.
        assertEquals(64, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(AD, opened.get(opened.size() - 1));
    }

    /** Rule: with usage access already granted, the energy saver waits for the user's start. */
    @Test
    public void energyTabWithUsageAccessStartsOnlyWhenTapped() {
        device(3L << 29, 40, 300);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        launch("battery1");
        // The launch alone shows no minutes view while access is granted; only the tap below
        // brings it.
        assertNull(view(R.id.minutesText));
        view(R.id.button).performClick();
        pass(2);
        assertEquals("48", text(R.id.minutesText));
    }

    @Test
    public void cpuTabCoolsWhenHotThenShowsTheResult() {
        // 420 tenths of a degree is 42.0°, which is enough for the overheating text and the frost
        // button.
        device(3L << 29, 40, 420);
        launch("cpu1");
        assertEquals("42.0\u00b0", text(R.id.temperatureN));
        assertEquals("CPU is overheating", text(R.id.temperatureText));
        assertEquals(View.VISIBLE, view(R.id.frostButton).getVisibility());
        ListView list = (ListView) view(R.id.process_list);
        // The two entries are the two processes given by device(), with the cached app second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.other.app", ((ActionHandle.Entry) list.getAdapter().getItem(1)).getName());

        screens.clear();
        view(R.id.frostButton).performClick();
        pass(8);
        assertEquals(Arrays.asList("ActionFragment", "ResultFragment"), screens);
        assertEquals("CPU cooled down", text(R.id.result_title));
        boolean[] hot = new boolean[1];
        app.getCpuCooler().addListener("test", (temperature, isHot) -> hot[0] = isHot);
        assertFalse(hot[0]);
        assertTrue(opened.contains(AD));
    }
}
