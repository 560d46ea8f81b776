/*
 * Two parts share this class: memory figures read fresh from ActivityManager on each call, and a
 * boost state kept as a done-until time in SharedPreferences. boost stops processes, stores the
 * time and schedules BoostAlarm, while handleBoostAlarm clears the time; both then tell the keyed
 * listeners, who also hear the state once when added. killBackgroundProcesses is static, so the
 * cooler and the energy saver can stop processes without a boost being recorded.
 */
package rpd.rapidcleaner.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rpd.rapidcleaner.app.alarms.BoostAlarm;
import rpd.rapidcleaner.app.data.AlarmScheduler;

/**
 * Memory boost: reads the device's memory figures and frees memory by stopping the background
 * processes of other apps. Listeners hear true while a boost is needed and false after one, until
 * BoostAlarm comes BOOST_DELAY later.
 */
public class Analytics {
    /** A boost counts as done for 30 minutes; then BoostAlarm marks it as needed again. */
    private static final long BOOST_DELAY = TimeUnit.MINUTES.toMillis(30);
    /**
     * Request code for BoostAlarm, kept distinct from the 102, 103 and 104 the other managers
     * pass.
     */
    private static final int BOOST_REQUEST_CODE = 101;
    /** Decimal megabytes, as MemoryItemAdapter shows them. */
    private static final long BYTES_PER_MB = 1000000L;

    private final Context context;
    private final Map<String, BoostListener> listeners = new HashMap<>();

    public interface BoostListener {
        void onBoostChanged(boolean boostNeeded);
    }

    public Analytics(Context context) {
        this.context = context;
    }

    public long getTotalMemory() {
        // e.g. totalMem 3,900,000,000 bytes gives 3900; any remainder is dropped.
        return getMemoryInfo().totalMem / BYTES_PER_MB;
    }

    public long getUsedMemory() {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
        // Used is total less available, e.g. 4,000,000,000 − 1,500,000,000 gives 2500.
        return (memoryInfo.totalMem - memoryInfo.availMem) / BYTES_PER_MB;
    }

    /**
     * Does the boost: stops the background processes of other apps, marks the boost as done and
     * has BoostAlarm mark it as needed again after BOOST_DELAY.
     */
    public void boost() {
        killBackgroundProcesses(context);
        // An absolute time, so the done state survives a process restart until it passes or the
        // alarm clears it.
        getPrefs().edit().putLong("boost_done_until", System.currentTimeMillis() + BOOST_DELAY).apply();
        AlarmScheduler.scheduleBroadcast(context, BoostAlarm.class, BOOST_REQUEST_CODE, BOOST_DELAY);
        notifyListeners();
    }

    public void handleBoostAlarm() {
        getPrefs().edit().remove("boost_done_until").apply();
        notifyListeners();
    }

    public void addListener(String key, BoostListener listener) {
        listeners.put(key, listener);
        listener.onBoostChanged(isBoostNeeded());
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    /**
     * Calls ActivityManager.killBackgroundProcesses for every package of the running processes
     * that are not in the foreground or visible, except this app's own. Android lists only the
     * processes this app may see.
     */
    static void killBackgroundProcesses(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) return;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A smaller importance means more important, so this skips foreground and visible
            // processes and goes on to perceptible, service and cached ones.
            if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) continue;
            // A process may carry several packages and a package may appear in several processes,
            // so one package can be stopped more than once.
            for (String packageName : process.pkgList) {
                if (!packageName.equals(context.getPackageName())) {
                    // Needs the KILL_BACKGROUND_PROCESSES permission.
                    activityManager.killBackgroundProcesses(packageName);
                }
            }
        }
    }

    private boolean isBoostNeeded() {
        // With no stored time the default 0 makes a boost needed, so a first run always asks for
        // one.
        return System.currentTimeMillis() >= getPrefs().getLong("boost_done_until", 0);
    }

    private void notifyListeners() {
        boolean boostNeeded = isBoostNeeded();
        // A copy is iterated, so listeners may change the map from inside their callback.
        for (BoostListener listener : new ArrayList<>(listeners.values())) {
            listener.onBoostChanged(boostNeeded);
        }
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("boost_prefs", Context.MODE_PRIVATE);
    }
}
