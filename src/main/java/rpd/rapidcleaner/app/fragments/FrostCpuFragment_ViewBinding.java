/*
 * Fills the eight annotated view fields of FrostCpuFragment from the inflated root. This is the
 * class that ButterKnife.bind in the fragment's onCreateView uses.
 */
package rpd.rapidcleaner.app.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eightbitlab.com.blurview.BlurView;

import rpd.rapidcleaner.app.R;

public class FrostCpuFragment_ViewBinding implements Unbinder {
  /**
   * A missing id or a mismatched type throws an exception naming the quoted field. blurView is
   * looked up the same required way, so it is set whenever binding succeeds.
   */
  public FrostCpuFragment_ViewBinding(FrostCpuFragment target, View source) {
    target.frostButton = Utils.findRequiredViewAsType(source, R.id.frostButton, "field 'frostButton'", Button.class);
    target.temperatureN = Utils.findRequiredViewAsType(source, R.id.temperatureN, "field 'temperatureN'", TextView.class);
    target.temperatureText = Utils.findRequiredViewAsType(source, R.id.temperatureText, "field 'temperatureText'", TextView.class);
    target.coolingProgressBack = Utils.findRequiredViewAsType(source, R.id.coolingProgressBack, "field 'coolingProgressBack'", ImageView.class);
    target.progressBarTopGuidelineCooling = Utils.findRequiredViewAsType(source, R.id.progressBarTopGuidelineCooling, "field 'progressBarTopGuidelineCooling'", Space.class);
    target.progressBarBottomGuidelineCooling = Utils.findRequiredViewAsType(source, R.id.progressBarBottomGuidelineCooling, "field 'progressBarBottomGuidelineCooling'", Space.class);
    target.backgroundCooling = Utils.findRequiredViewAsType(source, R.id.backgroundCooling, "field 'backgroundCooling'", ImageView.class);
    target.blurView = Utils.findRequiredViewAsType(source, R.id.blurView, "field 'blurView'", BlurView.class);
  }

  /**
   * unbind does nothing, so the fields stay set after it is called.
   */
  @Override
  public void unbind() {
  }
}
