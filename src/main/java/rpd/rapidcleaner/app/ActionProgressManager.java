/*
 * Turns the battery level from the sticky ACTION_BATTERY_CHANGED broadcast into an estimate of
 * minutes left. That estimate goes, with the per-mode figures in EnergyStats, to keyed listeners:
 * once when they are added, and again when the estimate changes or a mode is applied. The three
 * apply methods share applyMode, which writes brightness and screen timeout to system settings
 * when that is allowed and may stop background apps through Analytics. hasUsageAccess and
 * requestUsageAccess check and ask for the usage-stats permission on their own, without touching
 * the estimate.
 */
package rpd.rapidcleaner.app;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Energy saver: estimates the minutes the battery lasts from its level in ACTION_BATTERY_CHANGED,
 * and what each saving mode would make of them, and applies the modes to the device.
 */
public class ActionProgressManager {
    /** A full battery is taken to last 10 hours in normal use. */
    private static final int FULL_BATTERY_MINUTES = 600;
    /** How much longer the battery lasts in each mode, from what the mode turns down. */
    private static final float NORMAL_FACTOR = 1.2f;
    private static final float ULTRA_FACTOR = 1.5f;
    private static final float EXTREME_FACTOR = 2f;

    private final Context context;
    private final Map<String, EnergyListener> listeners = new HashMap<>();
    /**
     * Minutes at the present level with no saving mode; 0 until a battery broadcast arrives.
     */
    private int remainingMinutes;

    public interface EnergyListener {
        void onEnergyChanged(EnergyStats stats, int remainingMinutes);
    }

    /** The minutes the battery lasts at its present level in each mode. */
    public static class EnergyStats {
        private final int normalMinutes;
        private final int ultraMinutes;
        private final int extremeMinutes;

        EnergyStats(int remainingMinutes) {
            // Math.round on the float product, e.g. 300 minutes gives 360, 450 and 600.
            normalMinutes = Math.round(remainingMinutes * NORMAL_FACTOR);
            ultraMinutes = Math.round(remainingMinutes * ULTRA_FACTOR);
            extremeMinutes = Math.round(remainingMinutes * EXTREME_FACTOR);
        }

        public int getNormalMinutes() {
            return normalMinutes;
        }

        public int getUltraMinutes() {
            return ultraMinutes;
        }

        public int getExtremeMinutes() {
            return extremeMinutes;
        }
    }

    public ActionProgressManager(Context context) {
        this.context = context;
        // ACTION_BATTERY_CHANGED is sticky: registering returns the last one at once.
        onBatteryChanged(context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int previous = remainingMinutes;
                onBatteryChanged(intent);
                // Listeners hear only a change of the whole-minute estimate, e.g. level 50 to 49
                // of 100 moves it from 300 to 294.
                if (remainingMinutes != previous) notifyListeners();
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    public void addListener(String key, EnergyListener listener) {
        listeners.put(key, listener);
        // A fresh EnergyStats is built for each call, so the new listener gets the current
        // estimate straight away.
        listener.onEnergyChanged(new EnergyStats(remainingMinutes), remainingMinutes);
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    /** Screen brightness down to half. */
    public void applyNormalMode() {
        // 128 of 255 is about half, and as a cap it only acts when brightness is above it.
        applyMode(128, false, 0);
    }

    /** Brightness down to a quarter, background apps stopped, screen off after 30 seconds. */
    public void applyUltraMode() {
        applyMode(64, true, 30000);
    }

    /** Brightness to its lowest, background apps stopped, screen off after 15 seconds. */
    public void applyExtremeMode() {
        applyMode(1, true, 15000);
    }

    public boolean hasUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; a default or ignored mode reads as no access.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    public void requestUsageAccess(Activity activity) {
        // Opens the system screen where the user grants access; nothing here learns the answer, so
        // hasUsageAccess has to be checked again afterwards.
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /**
     * Brightness (0..255) is only ever lowered and the screen-off timeout set when it is not 0;
     * both need the user's leave to write system settings, and are skipped without it.
     */
    private void applyMode(int brightness, boolean stopBackgroundApps, int screenOffMillis) {
        // Before Android 6.0 the write-settings permission comes with install, and
        // Settings.System.canWrite exists only from then on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
            ContentResolver resolver = context.getContentResolver();
            // A missing setting reads as 255, so the cap then applies in full.
            int current = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
            // Manual mode is set first so automatic brightness does not override the value written
            // next.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            // e.g. current 100 with ultra's 64 gives 64, while a current 40 stays 40.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Math.min(current, brightness));
            if (screenOffMillis != 0) {
                Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, screenOffMillis);
            }
        }
        // Runs whether or not the settings could be written.
        if (stopBackgroundApps) {
            Analytics.killBackgroundProcesses(context);
        }
        // A mode does not change the battery estimate, so listeners hear the same figures again.
        notifyListeners();
    }

    private void onBatteryChanged(Intent battery) {
        if (battery == null) return;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer math: level 37 of scale 100 gives 600 * 37 / 100 = 222 minutes. A zero or
        // negative scale gives 0 instead of dividing by it.
        remainingMinutes = scale > 0 ? FULL_BATTERY_MINUTES * level / scale : 0;
    }

    private void notifyListeners() {
        EnergyStats stats = new EnergyStats(remainingMinutes);
        // A copy is iterated, so listeners may add or remove listeners during the callback.
        for (EnergyListener listener : new ArrayList<>(listeners.values())) {
            listener.onEnergyChanged(stats, remainingMinutes);
        }
    }
}
