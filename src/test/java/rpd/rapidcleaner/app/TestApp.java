package rpd.rapidcleaner.app;

import androidx.work.impl.WorkManagerImpl;

import com.android.billingclient.api.BillingClient;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The App that Robolectric creates for each test. App.onCreate initialises WorkManager once a process, and
 * Robolectric keeps WorkManager's instance and the store's test purchases from test to test: reset both.
 */
public class TestApp extends App implements TestLifecycleApplication {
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
            WorkManagerImpl.getInstance(this).getWorkDatabase().close();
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
