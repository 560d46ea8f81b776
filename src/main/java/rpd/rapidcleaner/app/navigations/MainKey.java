/*
 * Navigation key for the main screen. It has no arguments, so all MainKeys are equal, and the tag
 * is just the class name.
 */
package rpd.rapidcleaner.app.navigations;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import rpd.rapidcleaner.app.fragments.MainFragment;

public class MainKey extends BaseKey {
    private MainKey(Bundle arguments) {
        super(arguments);
    }

    public static MainKey create() {
        return new MainKey(new Bundle());
    }

    @Override
    protected Fragment createFragment() {
        return new MainFragment();
    }
}
