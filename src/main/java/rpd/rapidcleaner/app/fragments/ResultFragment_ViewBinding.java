/*
 * Fills ResultFragment's single bound field from its inflated view when ButterKnife.bind runs.
 * findRequiredViewAsType throws if the id is absent or the view is not a TextView.
 */
package rpd.rapidcleaner.app.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rpd.rapidcleaner.app.R;

public class ResultFragment_ViewBinding implements Unbinder {

    public ResultFragment_ViewBinding(ResultFragment resultFragment, View view) {
        resultFragment.resultTitle = Utils.findRequiredViewAsType(view, R.id.result_title, "field 'resultTitle'", TextView.class);
    }

    @Override
    public void unbind() {}
}
