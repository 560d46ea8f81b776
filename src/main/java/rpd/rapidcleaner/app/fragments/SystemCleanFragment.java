/*
 * Junk-clean entry screen that shows the sizes per junk category from the app-wide cache scanner
 * and starts cleaning after a rewarded ad. The scanner listener is registered in onStart and
 * removed in onStop under the same key, and results are posted to the UI thread before they are
 * shown. Starting a clean preloads ads for non-premium users, logs an event, increments a
 * persisted run counter and navigates to the cleaning action. Guidelines are applied to the layout
 * on creation and released when the view is destroyed.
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
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.Cache;
import rpd.rapidcleaner.app.data.GuidelineHelper;
import rpd.rapidcleaner.app.activities.MainActivity;

public class SystemCleanFragment extends Fragment {

  private GuidelineHelper guidelineHelper = new GuidelineHelper();

  @BindView(R.id.casheSize) TextView casheText;
  @BindView(R.id.residualSize) TextView residualText;
  @BindView(R.id.temporarySize) TextView temporaryText;
  @BindView(R.id.garbageSize) TextView garbageText;
  @BindView(R.id.busySystemSize) TextView busySystemText;
  @BindView(R.id.startBtn) Button startButton;
  @BindView(R.id.progressBarTopGuidelineJunk) Space progressBarTopGuidelineJunk;
  @BindView(R.id.progressBarBottomGuidelineJunk) Space progressBarBottomGuidelineJunk;
  @BindView(R.id.backgroundJunk) ImageView backgroundJunk;

  /**
   * Stored in the "Counter_Id" file under the key "Counter".
   */
  SharedPreferences counterPrefs;

  private Cache junkScanner;

  private void showJunkSizes(Cache.JunkSizes junkSizes) {
    // The posted update can run after the fragment is detached. This guard skips it then, because
    // getString needs an attached context.
    if (getActivity() != null && isAdded()) {
      // Example: a cache size of 12 shows as "12 " followed by the localized mb string.
      casheText.setText(junkSizes.getCacheSize() + " " + getString(R.string.mb));
      residualText.setText(junkSizes.getResidualSize() + " " + getString(R.string.mb));
      temporaryText.setText(junkSizes.getTemporarySize() + " " + getString(R.string.mb));
      garbageText.setText(junkSizes.getGarbageSize() + " " + getString(R.string.mb));
      busySystemText.setText(junkSizes.getBusySize() + " " + getString(R.string.mb));
    }
  }

  private void startCleaning(boolean userEarned) {
    MainActivity activity = (MainActivity) getActivity();
    if (activity == null) {
      return;
    }
    
    if(!activity.isPremiumUser()) {
      activity.getResultAdManager().loadAd(false, null);
      ((App) activity.getApplicationContext()).getAdManager().preloadAd();
    }
    ((App) getActivity().getApplicationContext()).getAnalyticsTracker().logEvent("junk_cleaning_start");
    // A missing key reads as 0, so the first run stores 1, and a stored 4 becomes 5. commit writes
    // synchronously before navigation.
    int counter = counterPrefs.getInt("Counter", 0);
    SharedPreferences.Editor prefsEditor = counterPrefs.edit();
    prefsEditor.putInt("Counter", ++counter);
    prefsEditor.commit();

    // userEarned comes from the rewarded-ad callback and is passed on unchanged with the action
    // id.
    activity.postNavigateToAction("System_Id_String", userEarned);
  }

  private void onStartClicked(View view) {
    if (getActivity() == null) {
      return;
    }
    ((MainActivity)getActivity()).showRewardedAd(this::startCleaning);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_system_clean, container, false);
    ButterKnife.bind(this, view);
    guidelineHelper.applyGuidelines(
      progressBarTopGuidelineJunk,
      progressBarBottomGuidelineJunk,
      backgroundJunk);

    // getContext is non-null here because onCreateView runs only while the fragment is attached.
    junkScanner = ((App) getContext().getApplicationContext()).getCache();
    counterPrefs = getContext().getSharedPreferences("Counter_Id", Context.MODE_PRIVATE);

    startButton.setOnClickListener(this::onStartClicked);

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Paired with applyGuidelines in onCreateView on the same background view.
    guidelineHelper.release(backgroundJunk);
  }

  private void onJunkSizesReady(Cache.JunkSizes junkSizes) {
    // Posting to a view's queue runs the update on the UI thread, whichever thread the scanner
    // reports from.
    casheText.post(()->showJunkSizes(junkSizes));
  }

  @Override
  @SuppressLint("SetTextI18n")
  public void onStart() {
    super.onStart();
    // The "junk" key must match the one used in removeListener so that onStop detaches this exact
    // listener.
    junkScanner.addListener("junk", this::onJunkSizesReady);
  }

  @Override
  public void onStop() {
    super.onStop();
    junkScanner.removeListener("junk");
  }
}
