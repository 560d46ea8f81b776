/*
 * Finds the four views that ActionFragment binds (the circular progress indicator, the background
 * image, the progress text and the looping Lottie view) and stores them in its fields. Each lookup
 * throws if its id is missing from the layout or the view has a different type, and the field name
 * appears in the message.
 */
package rpd.rapidcleaner.app.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

import rpd.rapidcleaner.app.R;

public class ActionFragment_ViewBinding implements Unbinder {

    public ActionFragment_ViewBinding(ActionFragment target, View source) {
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionBar, "field 'actionBar'", CircularProgressIndicator.class);
        target.backgroundAction = Utils.findRequiredViewAsType(source, R.id.backgroundAction, "field 'backgroundAction'", ImageView.class);
        target.progressText = Utils.findRequiredViewAsType(source, R.id.progressText, "field 'progressText'", TextView.class);
        target.progressBarBack = Utils.findRequiredViewAsType(source, R.id.progressBarBack, "field 'progressBarBack'", LottieAnimationView.class);
    }

    /**
     * Binding registered no listeners and holds no references here, so unbinding does nothing.
     */
    @Override
    public void unbind() {
        // Nothing to release.
    }
}
