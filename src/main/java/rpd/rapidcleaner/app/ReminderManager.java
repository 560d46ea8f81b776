/*
 * All work happens in the constructor, which App runs once per process start. It reads the time
 * the previous start stored and records whether that time has passed. It then stores a time one
 * day on and schedules AlarmReceiver for it.
 */
package rpd.rapidcleaner.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import rpd.rapidcleaner.app.data.AlarmScheduler;
import rpd.rapidcleaner.app.notifications.AlarmReceiver;

/**
 * Schedules the reminder notification (AlarmReceiver) a day after each start of the app's
 * process, so it comes when the app has not run for that long.
 */
public class ReminderManager {
    private static final long REMINDER_DELAY = TimeUnit.DAYS.toMillis(1);
    /**
     * Request code for the reminder, kept distinct from the 101, 102 and 103 the other managers
     * pass.
     */
    private static final int REMINDER_REQUEST_CODE = 104;

    /** Whether the reminder time set by the previous start had come when this start set up. */
    private final boolean reminderDue;

    public ReminderManager(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("reminder_prefs", Context.MODE_PRIVATE);
        long reminderTime = prefs.getLong("reminder_time", 0);
        // e.g. a previous start stored t + 24 h: starting again at t + 25 h gives true, at t + 5 h
        // false, and a first start reads 0 and gives false.
        reminderDue = reminderTime != 0 && System.currentTimeMillis() >= reminderTime;
        // Overwritten on every start, so the next start compares against this start's time.
        prefs.edit().putLong("reminder_time", System.currentTimeMillis() + REMINDER_DELAY).apply();
        AlarmScheduler.scheduleBroadcast(context, AlarmReceiver.class, REMINDER_REQUEST_CODE, REMINDER_DELAY);
    }

    public boolean isReminderDue() {
        return reminderDue;
    }

    /** Set-up ends in the constructor, so the runnable runs at once. */
    public void runWhenReady(Runnable runnable) {
        runnable.run();
    }
}
