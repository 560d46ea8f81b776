/*
 * Looks up the four views that ActionEnergyFragment uses in its inflated layout and assigns them
 * to the fragment's package-visible fields, as ButterKnife's bind call expects. Each lookup throws
 * if its id is missing or the view has the wrong type, and the field name appears in the message.
 */
package rpd.rapidcleaner.app.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rpd.rapidcleaner.app.R;

public class ActionEnergyFragment_ViewBinding implements Unbinder {

    public ActionEnergyFragment_ViewBinding(ActionEnergyFragment target, View source) {
        target.applyButton = Utils.findRequiredViewAsType(source, R.id.applyButton, "field 'applyButton'", Button.class);
        target.minutesText = Utils.findRequiredViewAsType(source, R.id.minutesText, "field 'minutesText'", TextView.class);
        target.minutes = Utils.findRequiredViewAsType(source, R.id.minutes, "field 'minutes'", TextView.class);
        target.increaseText = Utils.findRequiredViewAsType(source, R.id.increaseText, "field 'increaseText'", TextView.class);
    }

    /**
     * No listeners or references were registered during binding, so unbinding has no work to do.
     */
    @Override
    public void unbind() {
        // Nothing to release.
    }
}
