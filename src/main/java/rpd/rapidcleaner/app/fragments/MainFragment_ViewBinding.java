/*
 * Created by ButterKnife.bind to fill MainFragment's viewPager and navView from the inflated
 * layout, failing if either id is missing or of the wrong type. unbind is empty, so the fields
 * keep their views after the fragment's view is destroyed.
 */
package rpd.rapidcleaner.app.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.com.susanthapa.curved_bottom_navigation.CurvedBottomNavigationView;

import rpd.rapidcleaner.app.R;

public class MainFragment_ViewBinding implements Unbinder {
    public MainFragment_ViewBinding(MainFragment fragment, View view) {
        fragment.viewPager = Utils.findRequiredViewAsType(view, R.id.pager, "field 'viewPager'", ViewPager.class);
        fragment.navView = Utils.findRequiredViewAsType(view, R.id.nav_view, "field 'navView'", CurvedBottomNavigationView.class);
    }

    @Override
    public void unbind() {
    }
}
