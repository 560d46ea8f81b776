// Stand-in for simple-stack's Navigator: keeps one Backstack per activity (found again by
// getBackstack(context)), detaches its StateChanger while the activity is paused, and keeps it
// across a configuration change.
package com.zhuinden.simplestack.BlSKuRReNUvKncj73NnO;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zhuinden.simplestack.Ux50GwNMZ2sxPcF54DmB6Q42yUSm;
import com.zhuinden.simplestack.orsGedKGYn30WPgmzXEZf0;

import java.util.HashMap;
import java.util.Map;

public final class fUaSqwaqopC8TZD61bn {
    private static final Map<Activity, com.zhuinden.simplestack.snTMYEilQXaFulm> BACKSTACKS = new HashMap<>();
    private static final Map<Class<?>, com.zhuinden.simplestack.snTMYEilQXaFulm> RETAINED = new HashMap<>();

    private fUaSqwaqopC8TZD61bn() {
    }

    // configure()
    public static snTMYEilQXaFulm s8pHaMaPUcP3pgoIgSA6dpcnV2() {
        return new snTMYEilQXaFulm();
    }

    // getBackstack(context): null when none is installed for the context's activity.
    public static com.zhuinden.simplestack.snTMYEilQXaFulm cFUEP2xocNJFgGSmVFkX7fxIqhlX(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return BACKSTACKS.get(context);
    }

    // onBackPressed(activity): true when it went back one key.
    public static boolean BHgkUzMt3xHu7oVcKQGTKJC(Activity activity) {
        com.zhuinden.simplestack.snTMYEilQXaFulm backstack = cFUEP2xocNJFgGSmVFkX7fxIqhlX(activity);
        return backstack != null && backstack.goBack();
    }

    // Navigator.Installer
    public static class snTMYEilQXaFulm {
        private orsGedKGYn30WPgmzXEZf0 stateChanger;

        // setStateChanger(stateChanger)
        public snTMYEilQXaFulm s8pHaMaPUcP3pgoIgSA6dpcnV2(orsGedKGYn30WPgmzXEZf0 stateChanger) {
            this.stateChanger = stateChanger;
            return this;
        }

        // install(activity, container, initialHistory): the StateChanger gets the history at once.
        public com.zhuinden.simplestack.snTMYEilQXaFulm sy9j0WXJY8gxKOBTZxIU1gIzCr(Activity activity, ViewGroup container,
                Ux50GwNMZ2sxPcF54DmB6Q42yUSm history) {
            com.zhuinden.simplestack.snTMYEilQXaFulm backstack = RETAINED.remove(activity.getClass());
            if (backstack == null) backstack = new com.zhuinden.simplestack.snTMYEilQXaFulm(history);
            BACKSTACKS.put(activity, backstack);
            activity.getApplication().registerActivityLifecycleCallbacks(new Lifecycle(activity, backstack));
            backstack.setStateChanger(stateChanger);
            return backstack;
        }
    }

    private static class Lifecycle implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final com.zhuinden.simplestack.snTMYEilQXaFulm backstack;

        Lifecycle(Activity activity, com.zhuinden.simplestack.snTMYEilQXaFulm backstack) {
            this.activity = activity;
            this.backstack = backstack;
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (a == activity) backstack.reattachStateChanger();
        }

        @Override
        public void onActivityPaused(Activity a) {
            if (a == activity) backstack.detachStateChanger();
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a != activity) return;
            a.getApplication().unregisterActivityLifecycleCallbacks(this);
            BACKSTACKS.remove(a);
            backstack.detachStateChanger();
            if (a.isChangingConfigurations()) RETAINED.put(a.getClass(), backstack);
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
