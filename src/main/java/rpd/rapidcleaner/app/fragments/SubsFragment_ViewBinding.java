/*
 * Fills all twelve of SubsFragment's ButterKnife fields from the inflated fragment_subs view when
 * ButterKnife.bind runs. Each lookup pairs an id with its expected widget type and passes a field
 * name for the error message. findRequiredViewAsType throws when an id is absent or the view has
 * another type, so the layout has to contain every one of these ids with matching widgets. Nothing
 * here sets listeners; SubsFragment attaches all of them after binding.
 */
package rpd.rapidcleaner.app.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import rpd.rapidcleaner.app.R;

public class SubsFragment_ViewBinding implements Unbinder {

    public SubsFragment_ViewBinding(SubsFragment subsFragment, View view) {
        subsFragment.close = Utils.findRequiredViewAsType(view, R.id.close_img, "field 'close'", ImageView.class);
        subsFragment.subsButton = Utils.findRequiredViewAsType(view, R.id.subscribe_button, "field 'subsButton'", Button.class);
        subsFragment.weeklyPrice = Utils.findRequiredViewAsType(view, R.id.weekly_price, "field 'weeklyPrice'", TextView.class);
        subsFragment.weekGroup = Utils.findRequiredViewAsType(view, R.id.week_group, "field 'weekGroup'", ConstraintLayout.class);
        subsFragment.weekRadioButton = Utils.findRequiredViewAsType(view, R.id.week_radio, "field 'weekRadioButton'", AppCompatRadioButton.class);
        subsFragment.yearlyPrice = Utils.findRequiredViewAsType(view, R.id.yearly_price, "field 'yearlyPrice'", TextView.class);
        subsFragment.yearlyGroup = Utils.findRequiredViewAsType(view, R.id.yearly_group, "field 'yearlyGroup'", ConstraintLayout.class);
        subsFragment.yearRadioButton = Utils.findRequiredViewAsType(view, R.id.year_radio, "field 'yearRadioButton'", AppCompatRadioButton.class);
        subsFragment.termText = Utils.findRequiredViewAsType(view, R.id.terms_and_conditions, "field 'termText'", TextView.class);
        subsFragment.privacyText = Utils.findRequiredViewAsType(view, R.id.privacy_policy, "field 'privacyText'", TextView.class);
        subsFragment.pager = Utils.findRequiredViewAsType(view, R.id.view_pager, "field 'pager'", ViewPager.class);
        subsFragment.tabLayout = Utils.findRequiredViewAsType(view, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {}
}
