/*
 * Shows the device's used and total memory from the app's Analytics object and runs a timed memory
 * boost behind a looping Lottie animation. A click on the clean button locks the pager, raises a
 * counter in the "Counter_Id" preferences, starts a five-second CountDownTimer and calls boost().
 * When the timer ends, the figures are refreshed and finishCleaning picks a path. Non-premium
 * users get the counter file cleared and an interstitial before the result screen. The premium
 * path restores the controls after a short pause. onCreateView must run before any click, because
 * it sets viewPager, memoryStats and counterPrefs, which startMemoryClean uses without null
 * checks.
 */
package rpd.rapidcleaner.app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DecimalFormat;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.Analytics;
import rpd.rapidcleaner.app.ZUwmWGUbh6LaXfDqN.Y4bgtl5Qh6kK.SecureStore;
import rpd.rapidcleaner.app.data.GuidelineHelper;
import rpd.rapidcleaner.app.activities.MainActivity;
import rpd.rapidcleaner.app.utilits.adverts.InterstitialAdLoader;

public class MemoryCleanFragment extends Fragment {
    /**
     * These fields are filled by MemoryCleanFragment_ViewBinding when ButterKnife.bind runs in
     * onCreateView, so they are null before that call.
     */
    @BindView(R.id.memAll) @SuppressLint("NonConstantResourceId")
    TextView TotalMemory;
    @BindView(R.id.busyMem) @SuppressLint("NonConstantResourceId")
    TextView busyMemoryText;
    @BindView(R.id.background) @SuppressLint("NonConstantResourceId")
    ImageView background;
    @BindView(R.id.tvFreeInfoLeft) @SuppressLint("NonConstantResourceId")
    ImageView memoryLeftInfo;
    @BindView(R.id.tvFreeInfoRight) @SuppressLint("NonConstantResourceId")
    ImageView memoryRightInfo;
    @BindView(R.id.buttonMem) @SuppressLint("NonConstantResourceId")
    Button memoryButton;
    @BindView(R.id.ramUsed) @SuppressLint("NonConstantResourceId")
    TextView usedRamText;
    @BindView(R.id.progressBarTopGuidelineMemory) @SuppressLint("NonConstantResourceId")
    Space progressBarTopGuidelineMemory;
    @BindView(R.id.progressBarBottomGuidelineMemory) @SuppressLint("NonConstantResourceId")
    Space progressBarBottomGuidelineMemory;
    @BindView(R.id.progressBarMemory) @SuppressLint("NonConstantResourceId")
    LottieAnimationView progressBarMemory;
    /**
     * Points at the "Counter_Id" file, whose "Counter" key is raised on each clean. It is opened
     * in onCreateView and opened again in finishCleaning.
     */
    private SharedPreferences counterPrefs;
    /**
     * Supplies the used and total memory figures shown on screen, and performs the boost itself.
     */
    private Analytics memoryStats;
    /**
     * Looked up from the host activity's layout, not from this fragment's view. A touch listener
     * that returns true swallows every touch, so swiping stays blocked until the listener is set
     * back to null.
     */
    private ViewPager viewPager;
    /**
     * applyGuidelines in onCreateView and release in onDestroyView must stay paired on the same
     * background view.
     */
    private final GuidelineHelper progressBarHelper = new GuidelineHelper();

    public MemoryCleanFragment() {
        new Handler();
    }
    
    /**
     * Click handler for the clean button; it does nothing when the fragment is detached. For
     * non-premium users it preloads both ad managers, so that an ad can be ready when
     * showInterstitial later calls loadAd(true, ...).
     */
    private void startMemoryClean(View paramView) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) return;
        App mainApp = (App) mainActivity.getApplicationContext();
        if (mainApp == null) return;

        if (!mainActivity.isPremiumUser()) {
            mainActivity.getResultAdManager().loadAd(false, null);
            mainApp.getAdManager().preloadAd();
        }

        mainApp.getAnalyticsTracker().logEvent("memory_cleaning_start");
        // Block paging while the cleaning runs
        viewPager.setOnTouchListener((v, event) -> true);

        // The stored value defaults to 0, so the first run stores 1. apply() writes
        // asynchronously, and finishCleaning may later clear the whole file.
        int count = counterPrefs.getInt("Counter", 0) + 1;
        counterPrefs.edit().putInt("Counter", count).apply();
        
        mainActivity.onOverlayOpened();
        mainActivity.setPremiumButtonsEnabled(false);
        // Cancelling before playing restarts the animation from its first frame on a repeated run.
        // It then loops until finishCleaning cancels it.
        progressBarMemory.cancelAnimation();
        progressBarMemory.playAnimation();
        progressBarMemory.loop(true);
        // false travels through finishCleaning into showInterstitial, so that call takes the ad
        // branch. finishCleaning itself decides premium from isPremiumUser().
        startCountdown(false);
        memoryStats.boost();
    }
    
    /**
     * The flag is inverted before it is passed on, so skipInterstitial=true asks
     * showResultFragment not to show an interstitial.
     */
    private void showResult(boolean skipInterstitial) {
        if (getActivity() == null) return;
        getMainActivity().showResultFragment(R.string.memory, !skipInterstitial);
    }

    /**
     * Returns null once the fragment is detached, so callers check it or check getActivity()
     * first.
     */
    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }


    // Keeps the clean button disabled on every countdown tick
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg)
        {
            // The message's what value (the tick progress) is ignored; each tick only disables the
            // button again.
            memoryButton.setEnabled(false);
        }
    };

    /**
     * Runs 5000 ms with 50 ms ticks. Progress is elapsed time divided by 50: with 4000 ms left,
     * (5000-4000)/50 = 20, so values run from about 0 to 100.
     */
    private void startCountdown(final boolean premiumUser) {
        new CountDownTimer(5000, 50){
            @Override
            public void onTick(long millisUntilFinished)
            {
                int progress = (int) ((5000 - millisUntilFinished) / 50);
                handler.sendEmptyMessage(progress);
            }
            @Override
            public void onFinish()
            {
                // getString and the views need an attached context, so a timer that outlives the
                // view stops here.
                if(getContext() == null) return;
                // For example, used 3000 and total 4000 give 300000/4000 = 75, shown as "75 "
                // followed by the percentUsed string.
                usedRamText.setText(percentOf(memoryStats.getUsedMemory(), memoryStats.getTotalMemory()) + " " + getString(R.string.percentUsed));
                busyMemoryText.setText(memoryStats.getUsedMemory() + " " + getString(R.string.memoryAmount));
                finishCleaning(premiumUser);
            }
        }.start();
    }


    /**
     * Premium users go straight to the result screen. Otherwise a missing ad loader is recorded to
     * Crashlytics and the result is shown without an ad. When a loader is present, the ad's close
     * or failure shows the result and restores the overlay, premium buttons, paging and clean
     * button.
     */
    private void showInterstitial(boolean isPremium) {
        if(isPremium) {
            showResult(true);
        }
        else{
            InterstitialAdLoader adLoader = ((MainActivity) getActivity()).getResultAdManager();
            if(adLoader == null){
                Exception exception = new IllegalStateException("MemoryCleanFragment.showInterstitial() - adUtil is null");
                FirebaseCrashlytics.getInstance().recordException(exception);
                showResult(true);
                return;
            }
            adLoader.loadAd(true, new InterstitialAdLoader.InterstitialListener() {
                @Override
                public void onAdClosed() {
                    showResult(false);
                    if (getActivity() != null) {
                        ((MainActivity) requireActivity()).onOverlayClosed();
                        ((MainActivity) requireActivity()).setPremiumButtonsEnabled(true);
                        viewPager.setOnTouchListener(null);
                        memoryButton.setEnabled(true);
                    }
                }

                @Override
                public void onAdShowing() {
                    MainActivity activity = getMainActivity();
                    if (activity != null) {
                        // Lets the activity know an interstitial is on screen.
                        activity.markInterstitialPending();
                    }

                }


                @Override
                public void onAdFailed() {
                    showResult(false);
                    if (getActivity() != null) {
                        ((MainActivity) requireActivity()).onOverlayClosed();
                        ((MainActivity) requireActivity()).setPremiumButtonsEnabled(true);
                        viewPager.setOnTouchListener(null);
                        memoryButton.setEnabled(true);
                    }
                }
            });
        }
    }
    
    /**
     * Integer division truncates: 2999 of 4000 gives 299900/4000 = 74, not 75. A zero total
     * returns 0 instead of throwing ArithmeticException.
     */
    private long percentOf(long part, long total) {
        if (total == 0L) return 0L;
        return part * 100L / total;
        
    }
    
    /**
     * Stops the animation, then branches on the activity's premium state. Non-premium users take
     * the ad path and return at once. Premium users wait 1000 ms on the calling thread before the
     * overlay, premium buttons, clean button and paging are restored; an interrupt skips that
     * restore.
     */
    @SuppressLint("SetTextI18n")
    private void finishCleaning(boolean isPremium) {
        if (getContext() == null) {
            return;
        }

        progressBarMemory.cancelAnimation();
        counterPrefs = requireContext().getSharedPreferences("Counter_Id", Context.MODE_PRIVATE);
        int counter = counterPrefs.getInt("Counter", 0);

        if (!getMainActivity().isPremiumUser()) {
            if (counter >= 0) {
                // clear() removes every key in "Counter_Id", not only "Counter". commit() writes
                // synchronously before the interstitial starts.
                SharedPreferences.Editor editor = counterPrefs.edit();
                editor.clear();
                editor.commit();
                if (getActivity() != null) {
                    showInterstitial(isPremium);
                }
            }
            return;
        }
        try {
            Thread.sleep(1000L);
            if(getActivity() != null) { 
                ((MainActivity) requireActivity()).onOverlayClosed();
                ((MainActivity) requireActivity()).setPremiumButtonsEnabled(true);
                memoryButton.setEnabled(true);
                viewPager.setOnTouchListener(null);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Inflates and binds the layout, then fills the memory texts and wires the button. The order
     * matters: views must be bound before the guideline helper and the setText calls touch them.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_memory, container, false);
        ButterKnife.bind(this, v);

        new SecureStore(requireActivity());


        progressBarHelper.applyGuidelines(progressBarTopGuidelineMemory, progressBarBottomGuidelineMemory, background);
        viewPager = requireActivity().findViewById(R.id.pager);
        memoryStats = ((App) requireContext().getApplicationContext()).getAnalytics();
        long longValue = percentOf(memoryStats.getUsedMemory(), memoryStats.getTotalMemory());
        busyMemoryText.setText(memoryStats.getUsedMemory() + " " + getString(R.string.memoryAmount));
        usedRamText.setText(longValue + getString(R.string.percentUsed));
        counterPrefs = requireContext().getSharedPreferences("Counter_Id", Context.MODE_PRIVATE);

        // Totals above 1000 are divided by 1000 and shown with the gigabyte string. For example,
        // 3712 becomes 3.712, which "##.0" formats as "3.7". Smaller totals are shown as-is with
        // the memoryAmount string.
        if (memoryStats.getTotalMemory() > 1000L) {
            double d = memoryStats.getTotalMemory() / 1000.0;
            DecimalFormat df = new DecimalFormat("##.0");
            TotalMemory.setText(df.format(d) + getString(R.string.gigabyte));
        } else {
            TotalMemory.setText(memoryStats.getTotalMemory() + getString(R.string.memoryAmount));
        }
        memoryButton.setOnClickListener(this::startMemoryClean);
        return v;
    }

    /**
     * Releases what applyGuidelines set up, while the background view is still bound.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with progressBarHelper.applyGuidelines in onCreateView.
        progressBarHelper.release(background);
    }
}
