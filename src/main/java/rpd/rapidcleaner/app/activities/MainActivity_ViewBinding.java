/*
 * Butter Knife style view binding for MainActivity: the constructor looks up each view by resource
 * id inside the given source view and assigns it to the matching activity field with the expected
 * type. Lookups use findRequiredViewAsType, which fails when a view is absent or of another type;
 * the quoted field text names the culprit in that failure. The source view must already contain
 * the full main layout, including toolbar, drawer, splash and banner views.
 */
package rpd.rapidcleaner.app.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

import rpd.rapidcleaner.app.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * All fourteen fields are set in one pass, so MainActivity can use any of them only after this
   * constructor returns; a missing id in the layout stops binding at that field.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    target.mainFragmentContainer = Utils.findRequiredViewAsType(source, R.id.main_fragment_container, "field 'mainFragmentContainer'", ViewGroup.class);
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.splashImage = Utils.findRequiredViewAsType(source, R.id.splashImage, "field 'splashImage'", ImageView.class);
    target.splashProgressBar = Utils.findRequiredViewAsType(source, R.id.splashProgressBar, "field 'splashProgressBar'", ProgressBar.class);
    target.splashProgressText = Utils.findRequiredViewAsType(source, R.id.splashProgressText, "field 'splashProgressText'", TextView.class);
    target.splashGroup = Utils.findRequiredViewAsType(source, R.id.splashGroup, "field 'splashGroup'", Group.class);
    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", NavigationView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.toolbarTimer = Utils.findRequiredViewAsType(source, R.id.toolbar_timer, "field 'toolbarTimer'", TextView.class);
    target.toolbarTitile = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitile'", TextView.class);
    target.settingsButton = Utils.findRequiredViewAsType(source, R.id.settingsButton, "field 'settingsButton'", ImageView.class);
    target.toolbarGroup = Utils.findRequiredViewAsType(source, R.id.toolbar_group, "field 'toolbarGroup'", RelativeLayout.class);
    target.premium = Utils.findRequiredViewAsType(source, R.id.premium, "field 'premium'", LinearLayout.class);
  }

  /**
   * Nothing is cleared here, so the activity's fields keep their view references after unbind is
   * called.
   */
  @Override
  public void unbind() {
  }
}
