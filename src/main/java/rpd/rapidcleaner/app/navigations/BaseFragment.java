/*
 * Supplies the defaults a subclass inherits until it overrides them, plus two accessors that
 * return null rather than throwing while the fragment has no host.
 */
package rpd.rapidcleaner.app.navigations;

import androidx.fragment.app.Fragment;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.activities.MainActivity;

/**
 * Base for the app's fragments; subclasses override these defaults to change ad, back navigation,
 * toolbar, title and secure behaviour.
 */
public abstract class BaseFragment extends Fragment {

    public boolean isAdEnabled() {
        return true;
    }


    public boolean hasBackNavigation() {
        return true;
    }

    public boolean isToolbarVisible() {
        return true;
    }

    public int getTitleResId() {
        return R.string.app_name4;
    }

    public boolean isSecure() {
        return false;
    }

    /**
     * Returns null while the fragment is not attached; once attached, the cast assumes the host is
     * MainActivity and would throw ClassCastException for any other activity.
     */
    public MainActivity getMainActivity() {
        if(getActivity() == null) {
            return null;
        }
        else {
            return (MainActivity)getActivity();
        }
    }

    public App getApp() {
        if (getContext() == null || getContext().getApplicationContext() == null) {
            return null;
        }
        return (App)getContext().getApplicationContext();
    }
}
