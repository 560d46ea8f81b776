/*
 * Navigation key for the energy action screen, identified only by its mode string; two keys with
 * the same mode share one tag, so AppNavigator reuses one fragment for them.
 */
package rpd.rapidcleaner.app.navigations;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import rpd.rapidcleaner.app.fragments.ActionEnergyFragment;

public class EnergyActionKey extends BaseKey {
    private EnergyActionKey(Bundle arguments) {
        super(arguments);
    }

    public static EnergyActionKey create(String mode) {
        Bundle arguments = new Bundle();
        arguments.putString("mode", mode);
        return new EnergyActionKey(arguments);
    }

    @Override
    protected Fragment createFragment() {
        return new ActionEnergyFragment();
    }
}
