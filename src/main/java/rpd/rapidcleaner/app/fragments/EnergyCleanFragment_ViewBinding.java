/*
 * Fills every bound view field of EnergyCleanFragment by finding its id in the inflated root.
 * ButterKnife.bind in the fragment's onCreateView creates this class.
 */
package rpd.rapidcleaner.app.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rpd.rapidcleaner.app.R;

public class EnergyCleanFragment_ViewBinding implements Unbinder {
  /**
   * Each lookup is required. A missing id or a view of another type throws an exception whose
   * message names the field given in the third argument, so a layout that drops one of these ids
   * fails at bind time.
   */
  public EnergyCleanFragment_ViewBinding(EnergyCleanFragment target, View source) {
    target.hoursWork = Utils.findRequiredViewAsType(source, R.id.HoursWork, "field 'hoursWork'", TextView.class);
    target.normalButton = Utils.findRequiredViewAsType(source, R.id.normalButton, "field 'normalButton'", ImageView.class);
    target.ultraButton = Utils.findRequiredViewAsType(source, R.id.ultraButton, "field 'ultraButton'", ImageView.class);
    target.extremeButton = Utils.findRequiredViewAsType(source, R.id.extremeButton, "field 'extremeButton'", ImageView.class);
    target.normalHourText = Utils.findRequiredViewAsType(source, R.id.NormalHourText, "field 'normalHourText'", TextView.class);
    target.ultraHourText = Utils.findRequiredViewAsType(source, R.id.UltraHourText, "field 'ultraHourText'", TextView.class);
    target.extremeHourText = Utils.findRequiredViewAsType(source, R.id.ExtremeHourText, "field 'extremeHourText'", TextView.class);
    target.progressBarTopGuidelineEnergy = Utils.findRequiredViewAsType(source, R.id.progressBarTopGuidelineEnergy, "field 'progressBarTopGuidelineEnergy'", Space.class);
    target.progressBarBottomGuidelineEnergy = Utils.findRequiredViewAsType(source, R.id.progressBarBottomGuidelineEnergy, "field 'progressBarBottomGuidelineEnergy'", Space.class);
    target.backgroundEnergy = Utils.findRequiredViewAsType(source, R.id.background, "field 'backgroundEnergy'", ImageView.class);
    target.startButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'startButton'", AppCompatButton.class);
  }

  /**
   * Nothing is cleared here, so the fragment's fields keep pointing at the old views after
   * unbinding.
   */
  @Override
  public void unbind() {
  }
}
