/*
 * Shows the result screen after an action and takes its title from an optional "action"
 * string-resource argument. The toolbar title and the on-screen heading both read that argument,
 * and the toolbar falls back to a generic result title. Leaving the screen triggers a possible
 * rating prompt.
 */
package rpd.rapidcleaner.app.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.navigations.BaseFragment;

public class ResultFragment extends BaseFragment {

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.result_title) TextView resultTitle;

    @Override
    public int getTitleResId() {
        Bundle args = getArguments();
        // A missing bundle or a missing "action" key both leave 0, which is then replaced by the
        // default title resource.
        int action = 0;
        if(args != null) {
            action = getArguments().getInt("action", 0);
        }
        if(action== 0){
            action = R.string.result_screen;
        }
        return action;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        ButterKnife.bind(this, view);
        getApp().getAnalyticsTracker().logEvent("result_fragment_shown");

        int action = 0;
        if(getArguments() != null) {
            action = getArguments().getInt("action", 0);
        }

        // With no action, the heading keeps whatever text the layout defines.
        if(action  != 0) {
            resultTitle.setText(action);
        }

        return view;
    }

    @Override
    public boolean isAdEnabled() {
        return false;
    }

    @Override
    public boolean hasBackNavigation() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the prompt is requested each time this screen is
        // destroyed.
        getMainActivity().maybeShowRate();
    }
}
