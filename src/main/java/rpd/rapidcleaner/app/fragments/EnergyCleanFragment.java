/*
 * Shows three energy-saving modes as image buttons, keeps the chosen one in selectedMode with only
 * its button marked selected, and hands it to MainActivity when a start is requested. If usage
 * access is missing, a start asks for it through the shared ActionProgressManager instead, and
 * onResume starts the remembered mode once the user comes back with access. Between onStart and
 * onStop the fragment listens on the same manager. Each update is posted to the UI thread, where
 * minutes become whole hours written with a plural suffix into four text views.
 */
package rpd.rapidcleaner.app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.ActionProgressManager;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.data.GuidelineHelper;
import rpd.rapidcleaner.app.activities.MainActivity;

/**
 * Lets the user pick one of three energy-saving modes and start it, and shows a per-mode hour
 * count that follows ActionProgressManager updates while the fragment is started.
 */
public class EnergyCleanFragment extends Fragment {
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.normalButton) ImageView normalButton;
    @BindView(R.id.ultraButton) ImageView ultraButton;
    @BindView(R.id.extremeButton) ImageView extremeButton;
    @BindView(R.id.progressBarTopGuidelineEnergy) Space progressBarTopGuidelineEnergy;
    @BindView(R.id.progressBarBottomGuidelineEnergy) Space progressBarBottomGuidelineEnergy;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.HoursWork) TextView hoursWork;
    @BindView(R.id.NormalHourText) TextView normalHourText;
    @BindView(R.id.UltraHourText) TextView ultraHourText;
    @BindView(R.id.ExtremeHourText) TextView extremeHourText;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.button)
    AppCompatButton startButton;
    @BindView(R.id.background)
    ImageView backgroundEnergy;

    /**
     * Holds "normal", "ultra" or "extreme". It is set to "normal" in onCreateView and changed only
     * by the three select handlers. Both the start button and the automatic start in onResume use
     * it.
     */
    private String selectedMode;
    /**
     * Set when a start found usage access missing. It is a plain field that is not saved in the
     * instance state, so a recreated fragment starts with false and onResume will not auto-start
     * for it.
     */
    private boolean usageAccessRequested;
    /**
     * Shared manager taken from App. It answers usage-access checks and delivers the statistics to
     * the listener registered in onStart.
     */
    private ActionProgressManager energyRepository;
    private final GuidelineHelper guidelineHelper =
            new GuidelineHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_energy_clean, container, false);
        ButterKnife.bind(this, rootView);

        guidelineHelper.applyGuidelines(progressBarTopGuidelineEnergy, progressBarBottomGuidelineEnergy, backgroundEnergy);

        energyRepository = ((App) requireContext().getApplicationContext()).getActionProgressManager();

        // The starting state matches what selectNormal produces.
        normalButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.mode_selected));
        ultraButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.mode_unselected));
        extremeButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.mode_unselected));
        selectedMode = "normal";
        normalButton.setOnClickListener(this::selectNormal);
        ultraButton.setOnClickListener(this::selectUltra);
        extremeButton.setOnClickListener(this::selectExtreme);
        startButton.setOnClickListener(this::onStartClicked);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        guidelineHelper.release(backgroundEnergy);
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the user returns from granting usage access that a start asked for, the chosen mode
        // starts once on its own. The "checked_permission" flag stops later resumes from starting
        // it again.
        if (energyRepository.hasUsageAccess() && selectedMode != null && usageAccessRequested) {
            // The flag lives in the "CHECK_PERMISSION" preferences file, so it outlasts this
            // fragment instance, unlike usageAccessRequested.
            SharedPreferences prefs = getPermissionPrefs();
            if (!prefs.getBoolean("checked_permission", false)) {
                startEnergySaving(selectedMode);
                // The flag is set after the start call, so the first resume after the request with
                // access granted triggers one start.
                prefs.edit().putBoolean("checked_permission", true).apply();
            }
        }
    }

    private void onStartClicked(View view) {
        startEnergySaving(selectedMode);
    }

    /**
     * Each select handler resets all three backgrounds, not only the old and new ones, so exactly
     * one button shows the selected drawable whatever was chosen before.
     */
    private void selectNormal(View view) {
        normalButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.mode_selected));
        ultraButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.mode_unselected));
        extremeButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.mode_unselected));
        selectedMode = "normal";
    }

    private void selectUltra(View view) {
        normalButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.mode_unselected));
        ultraButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.mode_selected));
        extremeButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.mode_unselected));
        selectedMode = "ultra";
    }

    private void selectExtreme(View view) {
        normalButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.mode_unselected));
        ultraButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.mode_unselected));
        extremeButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.mode_selected));
        selectedMode = "extreme";
    }

    /**
     * For non-premium users the ads are loaded before the access check, so they are requested even
     * when this call only asks for usage access.
     */
    private void startEnergySaving(String mode) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;

        if (!activity.isPremiumUser()) {
            activity.getResultAdManager().loadAd(false, null);
            ((App)activity.getApplicationContext()).getAdManager().preloadAd();
        }

        // Nothing starts here without access. The flag lets onResume start the mode after the user
        // returns with access granted.
        if (!energyRepository.hasUsageAccess()) {
            usageAccessRequested = true;
            energyRepository.requestUsageAccess(getActivity());
        } else {
            // This is the only path that posts the mode to MainActivity and logs the start event.
            if (getActivity() == null) return;

            ((MainActivity) getActivity()).postEnergyScreen(mode);
            ((App) getActivity().getApplicationContext()).getAnalyticsTracker().logEvent("energy_saving_start");
        }
    }

    private SharedPreferences getPermissionPrefs() {
        return requireActivity().getSharedPreferences("CHECK_PERMISSION", Context.MODE_PRIVATE);
    }

    /**
     * View.post runs the update on the UI thread whichever thread delivers it. updateHours then
     * rechecks that the fragment is still attached, since the posted work can run later.
     */
    private void onEnergyUpdate(ActionProgressManager.EnergyStats stats, int remainingMinutes) {
        normalHourText.post(() -> {
            updateHours(stats, remainingMinutes);
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Removed under the same key in onStop, so updates arrive only while the fragment is
        // started.
        energyRepository.addListener("energyClean", this::onEnergyUpdate);
    }

    /**
     * Заменяет переносы строк на пробелы.
     *
     * @param text исходная строка
     * @return строка без символов '\n'
     */
    private String flattenNewlines(String text) {
        return text.replace("\n", " ");
    }


    /**
     * Picks a suffix by the count's last digits. Up to 20 the whole number decides: 1 takes
     * hours_one, 2 to 4 take hours_few, and the rest, 11 to 14 included, take hours_many. From 21
     * to 100 only the last digit counts: 22 takes hours_few, 25 and 100 take hours_many. Counts
     * above 100 match neither branch and leave the view's text unchanged.
     */
    @SuppressLint("SetTextI18n")
    private void setHourText(int hours, TextView view) {
        if (hours <= 20) {
            int mod = hours % 100;
            if (mod == 1) {
                // Line breaks in the suffix become spaces before it is appended to the number.
                view.setText(hours + flattenNewlines(getString(R.string.hours_one)));
            } else if (mod >= 2 && mod <= 4) {
                view.setText(hours + flattenNewlines(getString(R.string.hours_few)));
            } else if (mod >= 11 && mod <= 14) {
                view.setText(hours + flattenNewlines(getString(R.string.hours_many)));
            } else {
                view.setText(hours + flattenNewlines(getString(R.string.hours_many)));
            }
        } else if (hours > 20 && hours <= 100) {
            int mod = hours % 10;
            if (mod == 1) {
                view.setText(hours + flattenNewlines(getString(R.string.hours_one)));
            } else if (mod >= 2 && mod <= 4) {
                view.setText(hours + flattenNewlines(getString(R.string.hours_few)));
            } else {
                view.setText(hours + flattenNewlines(getString(R.string.hours_many)));
            }
        }
    }
    private void updateHours(ActionProgressManager.EnergyStats stats, int remainingMinutes) {
        if (getActivity() == null || !isAdded()) return;


        // Each count is the source minutes divided by 60 and rounded to whole hours; 1260 gives
        // 21, which is shown with the first suffix.
        int normalAdd = Math.round(stats.getNormalMinutes() / 60f);
        int ultraAdd = Math.round(stats.getUltraMinutes() / 60f);
        int extremeAdd = Math.round(stats.getExtremeMinutes() / 60f);
        // Rounding works the same here: 90 minutes gives 1.5, which rounds to 2. 29 minutes rounds
        // to 0 and gets hours_many.
        int remainingHours = Math.round(remainingMinutes / 60f);
        setHourText(normalAdd, normalHourText);
        setHourText(ultraAdd, ultraHourText);
        setHourText(extremeAdd, extremeHourText);
        setHourText(remainingHours, hoursWork);
    }

    @Override
    public void onStop() {
        super.onStop();
        energyRepository.removeListener("energyClean");
    }

}
