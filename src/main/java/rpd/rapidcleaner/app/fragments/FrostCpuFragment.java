/*
 * Shows the CPU temperature reported by the app's shared ActionHandle and a list of recent
 * entries, with a blur of the activity's container behind them. The temperature listener is
 * registered in onStart and removed in onStop under the key "frost". Each reading sets the number,
 * a status text and whether the frost button is visible. Pressing the button logs an event, loads
 * ads for non-premium users, bumps a stored counter and asks MainActivity to navigate to the
 * cooling action.
 */
package rpd.rapidcleaner.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.ForegroundService;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.ActionHandle;
import rpd.rapidcleaner.app.MemoryItemAdapter;
import rpd.rapidcleaner.app.data.GuidelineHelper;
import rpd.rapidcleaner.app.activities.MainActivity;

public class FrostCpuFragment extends Fragment {

    @BindView(R.id.coolingProgressBack) ImageView coolingProgressBack;
    @BindView(R.id.backgroundCooling) ImageView backgroundCooling;
    @BindView(R.id.temperatureN) TextView temperatureN;
    @BindView(R.id.temperatureText) TextView temperatureText;
    @BindView(R.id.progressBarTopGuidelineCooling) Space progressBarTopGuidelineCooling;
    @BindView(R.id.progressBarBottomGuidelineCooling) Space progressBarBottomGuidelineCooling;
    @BindView(R.id.frostButton) Button frostButton;
    @BindView(R.id.blurView)
    BlurView blurView;

    private View rootView;
    /**
     * Opened on the "Counter_Id" preferences file; onFrostClicked reads and increments its
     * "Counter" key.
     */
    SharedPreferences counterPrefs;
    private ActionHandle temperatureMonitor;
    private MemoryItemAdapter listAdapter;
    private ListView processListView;
    private ArrayList<ActionHandle.Entry> processList;
    private final GuidelineHelper guidelineHelper =
            new GuidelineHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frost_cpu, container, false);
        ButterKnife.bind(this, rootView);

        guidelineHelper.applyGuidelines(progressBarTopGuidelineCooling, progressBarBottomGuidelineCooling, backgroundCooling);

        // The context is cast to MainActivity, so this fragment works only inside that activity.
        // The blur samples the activity's container view and clears each frame with the window
        // background.
        MainActivity activity = (MainActivity) requireContext();
        View decorView = activity.getWindow().getDecorView();
        ViewGroup rootViewActivity = decorView.findViewById(R.id.container);
        Drawable windowBackground = decorView.getBackground();

        if (blurView != null) {
            blurView.setupWith(rootViewActivity)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(new RenderScriptBlur(requireContext()))
                    .setBlurRadius(20f)
                    .setHasFixedTransformationMatrix(true);
        }

        temperatureMonitor = ((App)getContext().getApplicationContext()).getCpuCooler();
        processList = new ArrayList<>();
        // The adapter gets MainActivity's own recentItems list object, not a copy, and the empty
        // list made just before is discarded.
        processList = ((MainActivity)getActivity()).recentItems;

        counterPrefs = getContext().getSharedPreferences("Counter_Id", Context.MODE_PRIVATE);

        frostButton.setOnClickListener(this::onFrostClicked);

        listAdapter = new MemoryItemAdapter(requireContext(), processList);
        processListView = rootView.findViewById(R.id.process_list);
        processListView.setAdapter(listAdapter);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        guidelineHelper.release(backgroundCooling);
    }

    private void onFrostClicked(View view) {
        MainActivity activity = (MainActivity)getActivity();
        if (activity == null) return;

        App app = (App) activity.getApplicationContext();
        if (app == null) return;
        app.getAnalyticsTracker().logEvent("cpu_cooling_start");
        if (!activity.isPremiumUser()) {
            activity.getResultAdManager().loadAd(false, null);
            app.getAdManager().preloadAd();
        }

        // The counter is read, incremented and written with commit, which writes synchronously
        // before navigation is posted; a first press stores 1.
        int value = counterPrefs.getInt("Counter", 0);
        SharedPreferences.Editor editor = counterPrefs.edit();
        editor.putInt("Counter", value + 1);
        editor.commit();

        activity.postNavigateToAction("frost_Id_String", false);
    }

    @Override
    public void onStart() {
        super.onStart();
        temperatureMonitor.addListener("frost", this::updateTemperature);
    }

    @Override
    public void onStop() {
        super.onStop();
        temperatureMonitor.removeListener("frost");
    }


    private void updateTemperature(float newTemp, boolean hot) {
        // The float is shown as is with a degree sign, so 42.5 becomes "42.5°".
        temperatureN.setText(newTemp + "\u00b0");

        if (hot) {
            frostButton.setVisibility(View.VISIBLE);
            temperatureText.setText(getString(R.string.temperature_high));

            Intent serviceIntent = new Intent(getActivity(), ForegroundService.class);
            serviceIntent.putExtra("temperature", true);
        } else {
            // INVISIBLE hides the button but keeps its space in the layout.
            frostButton.setVisibility(View.INVISIBLE);
            temperatureText.setText(getString(R.string.temperature_normal));
            // Only this branch changes the image, loading the cold drawable through Glide tied to
            // the fragment's root view.
            Glide.with(rootView).load(R.drawable.cpu_cold).into(coolingProgressBack);

        }
    }
}
