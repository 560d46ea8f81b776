/*
 * Connects MemoryCleanFragment's annotated fields to views in the inflated layout;
 * ButterKnife.bind finds this class by its name and calls the constructor with the fragment and
 * its root view. Each lookup uses findRequiredViewAsType, which throws when the id is absent or
 * the view has another type, naming the quoted field in the error. unbind is empty, so the fields
 * stay set after unbinding.
 */
package rpd.rapidcleaner.app.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

import rpd.rapidcleaner.app.R;

public class MemoryCleanFragment_ViewBinding implements Unbinder {
    public MemoryCleanFragment_ViewBinding(MemoryCleanFragment target, View source) {
        // The id-to-field pairs here must match the @BindView annotations in MemoryCleanFragment;
        // a renamed id has to change in both places.
        target.progressBarTopGuidelineMemory = Utils.findRequiredViewAsType(source, R.id.progressBarTopGuidelineMemory, "field 'progressBarTopGuidelineMemory'", Space.class);
        target.progressBarBottomGuidelineMemory = Utils.findRequiredViewAsType(source, R.id.progressBarBottomGuidelineMemory, "field 'progressBarBottomGuidelineMemory'", Space.class);
        target.progressBarMemory = Utils.findRequiredViewAsType(source, R.id.progressBarMemory, "field 'progressBarMemory'", LottieAnimationView.class);
        target.memoryButton = Utils.findRequiredViewAsType(source, R.id.buttonMem, "field 'memoryButton'", Button.class);
        target.usedRamText = Utils.findRequiredViewAsType(source, R.id.ramUsed, "field 'usedRamText'", TextView.class);
        target.TotalMemory = Utils.findRequiredViewAsType(source, R.id.memAll, "field 'TotalMemory'", TextView.class);
        target.busyMemoryText = Utils.findRequiredViewAsType(source, R.id.busyMem, "field 'busyMemoryText'", TextView.class);
        target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
        target.memoryLeftInfo = Utils.findRequiredViewAsType(source, R.id.tvFreeInfoLeft, "field 'memoryLeftInfo'", ImageView.class);
        target.memoryRightInfo = Utils.findRequiredViewAsType(source, R.id.tvFreeInfoRight, "field 'memoryRightInfo'", ImageView.class);
    }

    @Override
    public void unbind() {
    }

}
