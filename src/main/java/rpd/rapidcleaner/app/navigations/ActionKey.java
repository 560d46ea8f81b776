/*
 * Navigation key for the action screen; both its id and its after-rewarded flag end up in
 * ActionFragment's arguments.
 */
package rpd.rapidcleaner.app.navigations;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import rpd.rapidcleaner.app.fragments.ActionFragment;

public class ActionKey extends BaseKey {
    private ActionKey(Bundle arguments) {
        super(arguments);
    }

    /**
     * Both values are part of equality and of the fragment tag, so the same id with a different
     * flag is a separate screen.
     */
    public static ActionKey create(String id, boolean afterRewarded) {
        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        arguments.putBoolean("after_rewarded_argument", afterRewarded);
        return new ActionKey(arguments);
    }

    @Override
    protected Fragment createFragment() {
        return new ActionFragment();
    }
}
