/*
 * Navigation key for the subscription screen. It has no arguments, so all SubsKeys are equal and
 * share one fragment.
 */
package rpd.rapidcleaner.app.navigations;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import rpd.rapidcleaner.app.fragments.SubsFragment;

public class SubsKey extends BaseKey {
    private SubsKey(Bundle arguments) {
        super(arguments);
    }

    public static SubsKey create() {
        return new SubsKey(new Bundle());
    }

    @Override
    protected Fragment createFragment() {
        return new SubsFragment();
    }
}
