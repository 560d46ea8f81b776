/*
 * Keeps the last battery temperature in memory and pushes it, with a hot flag, to keyed listeners.
 * The constructor reads the sticky battery broadcast at once, and the receiver updates the value
 * later. The hot flag combines the temperature with a cooled-until time kept in SharedPreferences,
 * so it survives a process restart. cool writes that time and schedules CoolAlarm, and
 * handleCoolAlarm clears it. Listeners are told on a temperature change, on cool, on the alarm,
 * and once when added; getRecentItems stands apart and lists running processes with their memory.
 */
package rpd.rapidcleaner.app;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rpd.rapidcleaner.app.alarms.CoolAlarm;
import rpd.rapidcleaner.app.data.AlarmScheduler;

/**
 * CPU cooler: follows the battery temperature from ACTION_BATTERY_CHANGED and calls the device hot
 * above HOT_TEMPERATURE unless it was cooled in the last COOL_DELAY. Cooling stops the background
 * processes of other apps to take load off the CPU.
 */
public class ActionHandle {
    /** Above 35 °C the battery, and so the CPU beside it, counts as hot. */
    private static final float HOT_TEMPERATURE = 35f;
    /** A cooling counts for 20 minutes; then CoolAlarm ends it. */
    private static final long COOL_DELAY = TimeUnit.MINUTES.toMillis(20);
    /**
     * Request code passed to AlarmScheduler for CoolAlarm, kept distinct from the 101, 103 and 104
     * that the other managers pass.
     */
    private static final int COOL_REQUEST_CODE = 102;

    private final Context context;
    /**
     * Keyed by caller-chosen strings, so adding under a key already in use replaces the old
     * listener.
     */
    private final Map<String, TemperatureListener> listeners = new HashMap<>();
    /**
     * Degrees Celsius. It stays 0 until a battery broadcast arrives, and a missing extra also
     * reads as 0, which is never hot.
     */
    private float temperature;

    public interface TemperatureListener {
        void onTemperatureChanged(float temperature, boolean hot);
    }

    public static class Entry {
        private final String name;
        private final long memorySize;

        public Entry(String name, long memorySize) {
            this.name = name;
            this.memorySize = memorySize;
        }

        public String getName() {
            return name;
        }

        /** In bytes. */
        public long getMemorySize() {
            return memorySize;
        }
    }

    public ActionHandle(Context context) {
        this.context = context;
        // ACTION_BATTERY_CHANGED is sticky: registering returns the last one at once.
        onBatteryChanged(context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                float previous = temperature;
                onBatteryChanged(intent);
                // Only a changed temperature is announced here; changes of the hot flag from the
                // cooled-until time are announced by cool and handleCoolAlarm instead.
                if (temperature != previous) notifyListeners();
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    public void addListener(String key, TemperatureListener listener) {
        listeners.put(key, listener);
        // The new listener hears the current state at once, so it need not wait for the next
        // broadcast.
        listener.onTemperatureChanged(temperature, isHot());
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    /** Cools: stops background processes, and the device is not hot until CoolAlarm comes. */
    public void cool() {
        Analytics.killBackgroundProcesses(context);
        // Stored as an absolute time, e.g. cooled at t gives hot again from t + 20 min, even if
        // the alarm is late or the process restarts.
        getPrefs().edit().putLong("cool_done_until", System.currentTimeMillis() + COOL_DELAY).apply();
        AlarmScheduler.scheduleBroadcast(context, CoolAlarm.class, COOL_REQUEST_CODE, COOL_DELAY);
        notifyListeners();
    }

    /** Ends the cooled state. The alarm passes 0; the value is not read. */
    public void handleCoolAlarm(int code) {
        getPrefs().edit().remove("cool_done_until").apply();
        notifyListeners();
    }

    /** The running app processes Android lists to this app, with their memory (PSS) in bytes. */
    public List<Entry> getRecentItems(int max) {
        // Processes are taken in the order the system lists them and cut at max; a max of 0 or
        // less gives an empty list.
        ArrayList<Entry> items = new ArrayList<>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) return items;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (items.size() >= max) break;
            // One memory query per listed process, so the cost grows with the number of processes.
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{process.pid});
            // getTotalPss is in kilobytes; an answer with no figures counts as 0.
            long bytes = memoryInfo != null && memoryInfo.length > 0 ? memoryInfo[0].getTotalPss() * 1024L : 0;
            items.add(new Entry(process.processName, bytes));
        }
        return items;
    }

    private void onBatteryChanged(Intent battery) {
        if (battery == null) return;
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius.
        temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    private boolean isHot() {
        // Both must hold: at 36.5 °C with a stored time still ahead this gives false, and with no
        // stored time the default 0 lets the temperature alone decide.
        return temperature > HOT_TEMPERATURE
                && System.currentTimeMillis() >= getPrefs().getLong("cool_done_until", 0);
    }

    private void notifyListeners() {
        boolean hot = isHot();
        // A copy is iterated, so a listener may add or remove listeners from inside its callback.
        for (TemperatureListener listener : new ArrayList<>(listeners.values())) {
            listener.onTemperatureChanged(temperature, hot);
        }
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("cool_prefs", Context.MODE_PRIVATE);
    }
}
