/*
 * Looks up the fragment's nine views by id in the inflated layout and stores them into its fields.
 * Each lookup fails with an exception naming the field if the view is missing or has another type.
 * unbind does nothing, so the fields keep their views afterwards.
 */
package rpd.rapidcleaner.app.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rpd.rapidcleaner.app.R;

public class SystemCleanFragment_ViewBinding implements Unbinder {
    public SystemCleanFragment_ViewBinding(SystemCleanFragment target, View source) {
        // Field names stand as the fragment declares them, casheText included; the description
        // strings only feed the error message.
        target.casheText = Utils.findRequiredViewAsType(source, R.id.casheSize, "field 'casheText'", TextView.class);
        target.residualText = Utils.findRequiredViewAsType(source, R.id.residualSize, "field 'residualText'", TextView.class);
        target.temporaryText = Utils.findRequiredViewAsType(source, R.id.temporarySize, "field 'temporaryText'", TextView.class);
        target.garbageText = Utils.findRequiredViewAsType(source, R.id.garbageSize, "field 'garbageText'", TextView.class);
        target.busySystemText = Utils.findRequiredViewAsType(source, R.id.busySystemSize, "field 'busySystemText'", TextView.class);
        target.startButton = Utils.findRequiredViewAsType(source, R.id.startBtn, "field 'startButton'", Button.class);
        target.progressBarTopGuidelineJunk = Utils.findRequiredViewAsType(source, R.id.progressBarTopGuidelineJunk, "field 'progressBarTopGuidelineJunk'", Space.class);
        target.progressBarBottomGuidelineJunk = Utils.findRequiredViewAsType(source, R.id.progressBarBottomGuidelineJunk, "field 'progressBarBottomGuidelineJunk'", Space.class);
        target.backgroundJunk = Utils.findRequiredViewAsType(source, R.id.backgroundJunk, "field 'backgroundJunk'", ImageView.class);
    }

    /**
     * Nothing is cleared here, so the views stay reachable from the fragment for as long as it
     * lives.
     */
    @Override
    public void unbind() {
    }
}
