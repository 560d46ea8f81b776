// Stand-in for simple-stack's Navigator: keeps one Backstack per activity (found again by
// getBackstack(context)), detaches its StateChanger while the activity is paused, and keeps it
// across a configuration change.
package com.zhuinden.simplestack.navigator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zhuinden.simplestack.Backstack;
import com.zhuinden.simplestack.History;
import com.zhuinden.simplestack.StateChanger;

import java.util.HashMap;
import java.util.Map;

public final class Navigator {
    private static final Map<Activity, Backstack> BACKSTACKS = new HashMap<>();
    private static final Map<Class<?>, Backstack> RETAINED = new HashMap<>();

    private Navigator() {
    }

    public static Installer configure() {
        return new Installer();
    }

    // Null when none is installed for the context's activity.
    public static Backstack getBackstack(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return BACKSTACKS.get(context);
    }

    // True when it went back one key.
    public static boolean onBackPressed(Activity activity) {
        Backstack backstack = getBackstack(activity);
        return backstack != null && backstack.goBack();
    }

    public static class Installer {
        private StateChanger stateChanger;

        public Installer setStateChanger(StateChanger stateChanger) {
            this.stateChanger = stateChanger;
            return this;
        }

        // The StateChanger gets the history at once.
        public Backstack install(Activity activity, ViewGroup container, History history) {
            // Kept by activity class in a static map, where the real Navigator keeps the Backstack
            // in a retained fragment.
            Backstack backstack = RETAINED.remove(activity.getClass());
            if (backstack == null) backstack = new Backstack(history);
            BACKSTACKS.put(activity, backstack);
            activity.getApplication().registerActivityLifecycleCallbacks(new Lifecycle(activity, backstack));
            backstack.setStateChanger(stateChanger);
            return backstack;
        }
    }

    private static class Lifecycle implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final Backstack backstack;

        Lifecycle(Activity activity, Backstack backstack) {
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

        /**
         * Nothing is saved, so unlike the real Navigator the history is lost when the process
         * dies.
         */
        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
