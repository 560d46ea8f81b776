/*
 * Robolectric creates this App subclass and calls its TestLifecycleApplication hooks around each
 * test. onCreate runs App's own start-up first, then resets the usage-stats app-op. afterTest
 * empties BillingClient's static test purchases and nulls WorkManagerImpl's static instances, so
 * the next test's App.onCreate can initialise WorkManager again.
 */
package rpd.rapidcleaner.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Process;

import androidx.work.impl.WorkManagerImpl;

import com.android.billingclient.api.BillingClient;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The App that Robolectric creates for each test. App.onCreate initialises WorkManager once a process, and
 * Robolectric keeps WorkManager's instance and the store's test purchases from test to test: reset both.
 * As on a phone, a newly installed app has no usage access until the user grants it.
 */
public class TestApp extends App implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // MODE_DEFAULT rather than allowed, so code that needs usage access finds it not granted.
        shadowOf((AppOpsManager) getSystemService(APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        BillingClient.clearTestPurchases();
        try {
            // Both are private static fields of WorkManagerImpl. If either is missing, the
            // reflection error is rethrown and the run fails instead of leaking an instance into
            // the next test.
            for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
