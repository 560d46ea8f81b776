/*
 * Navigation key for the result screen. The title resource id is stored under the name "action",
 * so two results with different titles are different keys and get different fragments.
 */
package rpd.rapidcleaner.app.navigations;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import rpd.rapidcleaner.app.fragments.ResultFragment;

public class ResultKey extends BaseKey {
    private ResultKey(Bundle arguments) {
        super(arguments);
    }

    public static ResultKey create(int titleRes) {
        Bundle arguments = new Bundle();
        arguments.putInt("action", titleRes);
        return new ResultKey(arguments);
    }

    @Override
    protected Fragment createFragment() {
        return new ResultFragment();
    }
}
