/*
 * Applies each simple-stack state change to the FragmentManager in one synchronous transaction,
 * then reports the top fragment. Fragments are found only through BaseKey tags and compared
 * through BaseKey equality, so those two must agree for equal keys. A fragment whose key stays in
 * the history is hidden, not removed, so it keeps its state.
 */
package rpd.rapidcleaner.app.navigations;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zhuinden.simplestack.StateChange;

/**
 * Turns a back stack change into fragment changes: the top key's fragment is shown under its tag,
 * the fragments of the other keys still in the history are hidden, and those of the keys that left
 * it are removed.
 */
public class AppNavigator {

    /**
     * Called once per change, after the commit, with the fragment now on top; it may be newly
     * added or shown again.
     */
    public interface NavigationListener {
        void onNavigated(Fragment fragment);
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final NavigationListener listener;

    public AppNavigator(FragmentManager fragmentManager, int containerId, NavigationListener listener) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.listener = listener;
    }

    /**
     * Removals are queued before adds and shows, over the previous keys only; a key present in
     * both lists is kept because contains uses BaseKey.equals.
     */
    public void navigate(StateChange stateChange) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Object key : stateChange.getPreviousKeys()) {
            // Found by tag, so only the fragment added for an equal key is found here.
            Fragment fragment = fragmentManager.findFragmentByTag(((BaseKey) key).getFragmentTag());
            if (fragment != null && !stateChange.getNewKeys().contains(key)) {
                transaction.remove(fragment);
            }
        }
        BaseKey topKey = stateChange.topNewKey();
        Fragment topFragment = null;
        for (Object key : stateChange.getNewKeys()) {
            Fragment fragment = fragmentManager.findFragmentByTag(((BaseKey) key).getFragmentTag());
            if (key.equals(topKey)) {
                if (fragment == null) {
                    // A fragment is made only when no fragment with this tag exists yet;
                    // newFragment gives it a copy of the key's arguments.
                    fragment = topKey.newFragment();
                    transaction.add(containerId, fragment, topKey.getFragmentTag());
                } else {
                    transaction.show(fragment);
                }
                topFragment = fragment;
            } else if (fragment != null) {
                // The fragments under the top one stay added but hidden, so their views and state
                // are still there when their key returns to the top.
                transaction.hide(fragment);
            }
        }
        // Allowing state loss: a change may come while an ad's screen covers the activity.
        transaction.commitNowAllowingStateLoss();
        // The listener runs after commitNow, so the top fragment has already been added or shown
        // when it is called.
        listener.onNavigated(topFragment);
    }
}
