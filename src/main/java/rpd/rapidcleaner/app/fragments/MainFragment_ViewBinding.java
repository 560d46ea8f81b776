package rpd.rapidcleaner.app.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.com.susanthapa.curved_bottom_navigation.CurvedBottomNavigationView;

public class MainFragment_ViewBinding implements Unbinder {
    /**
     * Fills both fields; it can assign them directly because they are package-private.
     */
    public MainFragment_ViewBinding(MainFragment fragment, View view) {
        fragment.viewPager = Utils.findRequiredViewAsType(view, 2131362029, "field 'viewPager'", ViewPager.class);
        fragment.navView = Utils.findRequiredViewAsType(view, 2131362154, "field 'navView'", CurvedBottomNavigationView.class);
    }

    @Override
    public void unbind() {
    }
}
