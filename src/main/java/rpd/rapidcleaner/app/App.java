/*
 * Builds every manager once in onCreate and keeps it for the life of the process; the getters
 * return null before onCreate has run. The order matters: AnalyticsTracker comes first because
 * PushReporter and UserInfo take it, and PushReporter is built before PushManager. Several
 * constructors start work at once: the battery managers register receivers, Cache starts a scan,
 * and ReminderManager reschedules its reminder.
 */
package rpd.rapidcleaner.app;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import rpd.rapidcleaner.app.data.analytics.AnalyticsTracker;
import rpd.rapidcleaner.app.managers.user.UserInfo;
import rpd.rapidcleaner.app.utilits.natstatlibraries.PushReporter;

/**
 * Creates each manager once, in onCreate, and hands it out.
 */
public class App extends Application {
    private AnalyticsTracker analyticsTracker;
    private PushReporter pushReporter;
    private UserInfo userInfo;
    private Analytics analytics;
    private ActionProgressManager actionProgressManager;
    private ActionHandle actionHandle;
    private Cache cache;
    private AdManager adManager;
    private PushManager pushManager;
    private ReminderManager reminderManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // WorkManager is set up here rather than by androidx.startup, which the manifest leaves out.
        WorkManager.initialize(this, new Configuration.Builder().build());

        analyticsTracker = new AnalyticsTracker(this);
        pushReporter = new PushReporter(this, analyticsTracker);
        userInfo = new UserInfo(this, analyticsTracker);
        analytics = new Analytics(this);
        actionProgressManager = new ActionProgressManager(this);
        actionHandle = new ActionHandle(this);
        cache = new Cache(this);
        adManager = new AdManager();
        pushManager = new PushManager(this, pushReporter);
        reminderManager = new ReminderManager(this);
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    /**
     * Returns the PushReporter under this name.
     */
    public PushReporter getStatsReporter() {
        return pushReporter;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public ActionProgressManager getActionProgressManager() {
        return actionProgressManager;
    }

    /**
     * Returns the ActionHandle, the battery-temperature cooler, under this name.
     */
    public ActionHandle getCpuCooler() {
        return actionHandle;
    }

    public Cache getCache() {
        return cache;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public ReminderManager getReminderManager() {
        return reminderManager;
    }
}
