/*
 * Drives Analytics, ActionProgressManager and the CPU cooler handle through Robolectric's
 * system-service shadows. Battery state arrives as sticky ACTION_BATTERY_CHANGED broadcasts, which
 * reach receivers when the main looper is idled. Running processes are seeded on the
 * ActivityManager shadow. Results are read back from the shadow's last background package, from
 * Settings.System and from the scheduled alarms. Listeners added under the key "test" append every
 * notification to a list, so each assertion checks the values and also how many calls came and in
 * what order.
 */
package rpd.rapidcleaner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rpd.rapidcleaner.app.alarms.CoolAlarm;

/** The rules under the memory, energy and CPU tabs: the managers' figures, branches and alarms. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
    /**
     * JUnit builds a new test instance per method, so these fields pick up the application
     * Robolectric created for that test.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);


    /**
     * The broadcast is sticky, so a receiver registered after this call still gets the latest
     * state. Temperature is in tenths of a degree Celsius, so 350 means 35.0 °C. Idling the looper
     * delivers the broadcast before the helper returns.
     */
    private void battery(int level, int scale, int temperature) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Three candidates: another app in the background, this app in the background, and a visible
     * app. Only the first may be stopped by a boost.
     */
    private void processes() {
        shadowOf(am).setProcesses(Arrays.asList(
                BoostEnergyCpuTest.process("com.other.app", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
                BoostEnergyCpuTest.process(app.getPackageName(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
                BoostEnergyCpuTest.process("com.visible.app", ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)));
    }

    @Test
    public void boostStopsOnlyOtherAppsInTheBackgroundAndTheAlarmAsksForTheNextOne() {
        processes();
        // Filled by the listener: one value for the registration, one for the boost and one for
        // the alarm, in that order.
        List<Boolean> needed = new ArrayList<>();
        Analytics analytics = new Analytics(app);
        analytics.addListener("test", needed::add);
        analytics.boost();
        // The last package stopped: neither this app's own nor the visible one after it.
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
        analytics.handleBoostAlarm();
        // Registering reports true, the boost turns it false, and the boost alarm makes it true
        // again.
        assertEquals(Arrays.asList(true, false, true), needed);
    }

    @Test
    public void energyMinutesFollowTheBatteryLevelAndScale() {
        // Level 50 of scale 200 is 25%. The expected 180, 225 and 300 minutes are a quarter of
        // 720, 900 and 1200.
        battery(50, 200, 300);
        List<Integer> remaining = new ArrayList<>();
        ActionProgressManager.EnergyStats[] stats = new ActionProgressManager.EnergyStats[1];
        ActionProgressManager manager = new ActionProgressManager(app);
        // The listener already runs inside addListener: stats[0] is set before any further
        // broadcast, and it records 150 remaining minutes, a quarter of 600.
        manager.addListener("test", (s, minutes) -> {
            stats[0] = s;
            remaining.add(minutes);
        });
        assertEquals(180, stats[0].getNormalMinutes());
        assertEquals(225, stats[0].getUltraMinutes());
        assertEquals(300, stats[0].getExtremeMinutes());
        battery(50, 200, 350);
        battery(50, 0, 300);
        // A change of temperature alone is not told; a scale of 0 counts as an empty battery.
        assertEquals(Arrays.asList(150, 0), remaining);
    }

    @Test
    public void modesOnlyLowerTheBrightnessAndTheStrongerOnesStopBackgroundApps() {
        processes();
        ContentResolver resolver = app.getContentResolver();
        // A known starting brightness of 100 shows whether a mode lowers it.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        ActionProgressManager manager = app.getActionProgressManager();
        manager.applyNormalMode();
        assertEquals(100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // Normal mode stops no background app.
        assertNull(shadowOf(am).getBackgroundPackage());
        manager.applyExtremeMode();
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        // Extreme mode sets brightness to 1 and the screen-off timeout to 15000 ms, which is 15 s.
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void hotAboveThirtyFiveDegreesUntilCooledAndCoolAlarmEndsTheCooling() {
        List<Boolean> hot = new ArrayList<>();
        ActionHandle handle = app.getCpuCooler();
        // 35.0 °C, sent before the listener exists, is the value reported at registration.
        battery(40, 100, 350);
        handle.addListener("test", (temperature, isHot) -> hot.add(isHot));
        battery(40, 100, 351);
        handle.cool();
        battery(40, 100, 420);
        // 35.0 gives false and 35.1 gives true, so the limit is strictly above 35. cool() reports
        // false, and even 42.0 stays false while the cooling lasts.
        assertEquals(Arrays.asList(false, true, false, false), hot);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(CoolAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The CoolAlarm is due 20 minutes from now, with one second of slack for the time the test
        // takes.
        assertEquals(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(20), alarm.triggerAtTime, 1000);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Firing the alarm ends the cooling: the stored 42.0 °C now reports hot.
        assertEquals(Arrays.asList(false, true, false, false, true), hot);
    }
}
