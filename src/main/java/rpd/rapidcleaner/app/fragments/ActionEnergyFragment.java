/*
 * Shows how many minutes of battery time a chosen energy mode would add or take away, and applies
 * that mode when the user taps apply. While the fragment is started, it registers an
 * "energyAction" listener on the app-wide ActionProgressManager, and that listener's callbacks
 * feed updateMinutes. onStop removes the listener under the same key, so the two calls must stay
 * paired. The "mode" argument ("normal", "extreme" or "ultra") picks which minute count from
 * EnergyStats is used and which apply method runs. Tapping apply adds one to a counter in the
 * "Counter_Id" preferences, applies the mode and navigates to the energy action screen.
 */
package rpd.rapidcleaner.app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Locale;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.ActionProgressManager;
import rpd.rapidcleaner.app.navigations.BaseFragment;

public class ActionEnergyFragment extends BaseFragment {

    @BindView(R.id.applyButton)
    Button applyButton;
    @BindView(R.id.minutesText)
    TextView minutesText;
    @BindView(R.id.minutes)
    TextView minutes;
    @BindView(R.id.increaseText)
    TextView increaseText;
    SharedPreferences counterPrefs;
    SharedPreferences languagePrefs;

    private ActionProgressManager actionManager;

    /**
     * Subtracts the reported progress from the current mode's minute count. For example, 90 normal
     * minutes with progress 30 gives 60, shown as a gain, while progress 120 gives -30, shown as
     * 30 minutes less. A mode that matches none of the three names updates nothing.
     */
    private void updateMinutes(ActionProgressManager.EnergyStats energy, int currentProgress) {
        String mode = getArguments().getString("mode");

        if (mode.equals("normal")) {
            int minutesWillBeLeft = energy.getNormalMinutes() - currentProgress;
            showMinutes(minutesWillBeLeft, minutesText, increaseText, minutes);
        }
        if (mode.equals("extreme")) {
            int minutesWillBeLeft = energy.getExtremeMinutes() - currentProgress;
            showMinutes(minutesWillBeLeft, minutesText, increaseText, minutes);
        }
        if (mode.equals("ultra")) {
            int minutesLeft = energy.getUltraMinutes() - currentProgress;
            showMinutes(minutesLeft, minutesText, increaseText, minutes);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_action_energy, container, false);
        ButterKnife.bind(this, rootView);

        // "Counter_Id" holds the tap counter that ActionFragment later reads and clears.
        // "MyLanguage" holds the chosen country that setIncreaseText uses to pick plural strings.
        counterPrefs = getContext().getSharedPreferences("Counter_Id", Context.MODE_PRIVATE);
        languagePrefs = getContext().getSharedPreferences("MyLanguage", Context.MODE_PRIVATE);

        App app = (App) getContext().getApplicationContext();
        actionManager = app.getActionProgressManager();

        applyButton.setOnClickListener(this::onApplyClick);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only between onStart and onStop, so minute updates reach the
        // bound views only while the fragment is started.
        actionManager.addListener("energyAction", this::updateMinutes);
    }

    @Override
    public void onStop() {
        super.onStop();
        actionManager.removeListener("energyAction");
    }

    private void onApplyClick(View v) {
        if (getActivity() == null) return;

        int count = counterPrefs.getInt("Counter", 0);
        SharedPreferences.Editor editor = counterPrefs.edit();
        // The counter grows by one per tap, and commit writes synchronously, so the new value is
        // stored before applyMode and navigation run.
        editor.putInt("Counter", count += 1);
        editor.commit();

        String mode = getArguments().getString("mode");
        applyMode(mode);
        // The "energy_Id_String" id makes ActionFragment run its timed 5-second progress and then
        // show the battery result title.
        getMainActivity().postNavigateToAction("energy_Id_String", false);

    }

    @SuppressLint("SetTextI18n")
    private void setIncreaseText(int minutes, TextView increaseText) {

        // A saved country takes priority over the device locale. Only "RU" selects the minutes_ru
        // plurals, and any other country uses minutes.
        String country = languagePrefs.getString("country", Locale.getDefault().getCountry());

        // Both plural strings use the count as the quantity and as the format argument, so counts
        // such as 1 and 5 can get different word forms.
        String englishPlural = getContext().getResources().getQuantityString(R.plurals.minutes, minutes, minutes);
        String russianPlural = getContext().getResources().getQuantityString(R.plurals.minutes_ru, minutes, minutes);

        if (country.equals("RU")) {
            increaseText.setText(russianPlural);
        } else {
            increaseText.setText(englishPlural);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.title_saving_energy;
    }

    private void applyMode(String mode) {
        if (mode.equals("normal")) actionManager.applyNormalMode();
        if (mode.equals("extreme")) actionManager.applyExtremeMode();
        if (mode.equals("ultra")) actionManager.applyUltraMode();
    }

    @SuppressLint("SetTextI18n")
    private void showMinutes(int minutesWillBeLeft, TextView minutesText, TextView increaseText, TextView minutes) {
        // The sign picks the "more" or "less" label, while the number and the plural always use
        // the absolute value. For example, -30 shows as 30 with the less label.
        if (minutesWillBeLeft >= 0) {
            minutesText.setText("" + minutesWillBeLeft);
            increaseText.setText(R.string.battery_time_more);
            setIncreaseText(minutesWillBeLeft, minutes);
        } else if (minutesWillBeLeft < 0) {
            minutesText.setText("" + Math.abs(minutesWillBeLeft));
            increaseText.setText(R.string.battery_time_less);
            setIncreaseText(Math.abs(minutesWillBeLeft), minutes);
        }
    }
}
