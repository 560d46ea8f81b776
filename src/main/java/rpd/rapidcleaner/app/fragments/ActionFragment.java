/*
 * Runs the progress screen for one of three actions, chosen by the "id" argument: CPU cooling,
 * junk cleaning or battery saving. onCreateView starts the work and drives the circular indicator,
 * either with a fixed 5-second animation or with steps reported by Cache.clean. It then schedules
 * runAction on a Handler. runAction clears the apply counter for non-premium users, may show an
 * interstitial ad, and then hands over to the result screen through closeWithResult. If no
 * MainActivity is attached at that point, finishOnResume is set, kept across state restore, and
 * onResume completes the hand-over. Premium buttons are disabled while the action runs.
 */
package rpd.rapidcleaner.app.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import rpd.rapidcleaner.app.Cancellable;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.activities.MainActivity;
import rpd.rapidcleaner.app.ZUwmWGUbh6LaXfDqN.Y4bgtl5Qh6kK.SecureStore;
import rpd.rapidcleaner.app.ActionHandle;
import rpd.rapidcleaner.app.Cache;
import rpd.rapidcleaner.app.navigations.BaseFragment;
import rpd.rapidcleaner.app.utilits.adverts.InterstitialAdLoader;

public class ActionFragment extends BaseFragment implements Cancellable {

    @BindView(R.id.actionBar)
    @SuppressLint("NonConstantResourceId")
    CircularProgressIndicator actionBar;

    @BindView(R.id.backgroundAction)
    @SuppressLint("NonConstantResourceId")
    ImageView backgroundAction;

    @BindView(R.id.progressText)
    @SuppressLint("NonConstantResourceId")
    TextView progressText;

    @BindView(R.id.progressBarBack)
    @SuppressLint("NonConstantResourceId")
    LottieAnimationView progressBarBack;

    private Handler handler;
    private ActionHandle actionHandle;
    private Cache cache;
    private SharedPreferences counterPrefs;
    private boolean progressing;
    private boolean finishOnResume = false;
    private boolean afterRewarded = false;

    private static final String FINISH_FLAG = "finishOnResume";


    /**
     * Maps the action id to the result screen title. It returns 0 when there are no arguments or
     * the id matches none of the three.
     */
    private int getResultTitleResId() {

        if (getArguments() != null) {
            if ("frost_Id_String".equals(getIdArgument())) {
                return R.string.result_cpu_cooled;
            }
            if ("System_Id_String".equals(getIdArgument())) {
                return R.string.result_junk_cleaned;
            }
            if ("energy_Id_String".equals(getIdArgument())) {
                return R.string.result_battery_optimized;
            }
        }
        return 0;
    }

    /**
     * A finalProgress of -1 means a timed run: the indicator animates from 0 to 100 over 5000 ms,
     * matching the 5000 ms scheduleRun delay, and the text shows the live value. Any other value
     * is a step reported by the cache cleaner. The text is pinned to that number, the screen is
     * kept on, and the animator gets a single target, so it animates from the current progress to
     * that step.
     */
    private void startProgress(int finalProgress) {
        progressing = true;
        actionBar.setMaxProgress(100.0);

        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(actionBar, "progress", 0, 100);

        if (finalProgress == -1) {
            objectAnimator.setDuration(5000);

            AnimationClass progressAnimation = new AnimationClass(actionBar, 0, 100);
            progressAnimation.setDuration(5000);
            actionBar.setProgressTextAdapter(value -> (int) value + " %");
            actionBar.setAnimation(progressAnimation);

            objectAnimator.setInterpolator(new DecelerateInterpolator());
        } else {
            // FINAL PROGRESS
            if (getActivity() != null) {
                // The adapter ignores the animated value, so the text jumps straight to the
                // reported step, for example "40 %", while the arc catches up.
                actionBar.setProgressTextAdapter(value -> finalProgress + " %");

                // KEEP THE SCREEN ON
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            objectAnimator.setIntValues(finalProgress);
        }

        objectAnimator.start();
    }

    // SCHEDULE THE NEXT RUN WITH DELAY
    private void scheduleRun(long delayInMillis) {
        // The handler was created in onCreateView, so runAction runs on that thread after the
        // delay. runAction returns early if the fragment no longer has a context.
        handler.postDelayed(this::runAction, delayInMillis);
    }

    private String getIdArgument() {
        return getArguments() != null ? getArguments().getString("id") : null;
    }

    private void closeWithResult() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // The second argument is true unless this run came after a rewarded flow.
            mainActivity.showResultFragment(getResultTitleResId(), !afterRewarded);
        } else {
            // With no activity attached, the hand-over is deferred: onResume checks this flag and
            // shows the result then.
            finishOnResume = true;
        }
    }

    /**
     * Ends the run. It first clears the whole "Counter_Id" file for non-premium users, then takes
     * one of three exits. After a rewarded flow, or for premium users, it goes straight to the
     * result. Otherwise it loads an interstitial and closes when the ad is closed or fails. If no
     * ad loader is available, it records a Crashlytics exception and closes directly.
     */
    private void runAction() {
        if (getContext() == null) return;
        // FINISH...
        progressing = false;

        counterPrefs = getContext().getSharedPreferences("Counter_Id", Context.MODE_PRIVATE);
        int count = counterPrefs.getInt("Counter", 0);
        boolean isPremium = getMainActivity().getPremiumChecker().isPremium();
        if (!isPremium && count >= 0) {
            SharedPreferences.Editor editor = counterPrefs.edit();
            // clear removes every key in this preferences file, not just "Counter".
            editor.clear().apply();
        }

        if (afterRewarded) {
            ((MainActivity) requireActivity()).setPremiumButtonsEnabled(true);
            closeWithResult();
            return;
        }

        if (!getMainActivity().isPremiumUser()) {
            InterstitialAdLoader adUtil = ((MainActivity) requireActivity()).getResultAdManager();
            if (adUtil != null) {
                // onAdClosed and onAdFailed both end in closeWithResult. onAdShowing only marks
                // the interstitial as pending and locks the premium buttons while the ad is on
                // screen.
                adUtil.loadAd(true, new InterstitialAdLoader.InterstitialListener() {
                    @Override
                    public void onAdClosed() {
                        MainActivity mainActivity = getMainActivity();
                        // The buttons are re-enabled only while the fragment is still added.
                        // closeWithResult still runs and handles a missing activity itself.
                        if (mainActivity != null && isAdded()) {
                            mainActivity.setPremiumButtonsEnabled(true);
                        }
                        closeWithResult();
                    }

                    @Override
                    public void onAdShowing() {
                        MainActivity mainActivity = getMainActivity();
                        if (mainActivity != null) {
                            mainActivity.markInterstitialPending();
                            mainActivity.setPremiumButtonsEnabled(false);
                        }
                    }

                    @Override
                    public void onAdFailed() {
                        MainActivity mainActivity = getMainActivity();
                        if (mainActivity != null) {
                            mainActivity.setPremiumButtonsEnabled(true);
                        }
                        closeWithResult();
                    }
                });
            } else {
                FirebaseCrashlytics.getInstance().recordException(
                        new IllegalStateException("ActionFragment.start() - adUtil is null")
                );
                closeWithResult();
            }
        } else {
            ((MainActivity) requireActivity()).setPremiumButtonsEnabled(true);
            closeWithResult();
        }
    }

    // ViewCreate
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_action, container, false);
        ButterKnife.bind(this, rootView);

        // The handler is created on the thread running onCreateView. Posts from the cache listener
        // and the delayed runAction land on that thread.
        handler = new Handler();
        actionBar.clearAnimation();

        progressBarBack.playAnimation();
        progressBarBack.loop(true);

        ((MainActivity) requireActivity()).setPremiumButtonsEnabled(false);

        // afterRewarded is read before any action starts, so runAction sees the right value
        // whenever it fires.
        if (getArguments() != null) {
            afterRewarded = getArguments().getBoolean("after_rewarded_argument");
            // Cooling and energy both use the timed 5-second animation and a 5000 ms run delay.
            // The energy branch starts no work of its own here.
            if ("frost_Id_String".equals(getArguments().getString("id"))) {
                actionHandle = getApp().getCpuCooler();
                actionHandle.cool();

                startProgress(-1);
                scheduleRun(5000);
            } else if ("System_Id_String".equals(getArguments().getString("id"))) {
                cache = getApp().getCache();
                // Cleaning progress drives the indicator step by step. On completion, the fragment
                // waits 2000 ms before runAction.
                cache.clean(new Cache.CacheListener() {
                    @Override
                    public void onProgress(int progress, String currentStep) {
                        // Posting through the handler moves the view updates onto the handler's
                        // thread, whatever thread the cleaner calls back on.
                        handler.post(() -> {
                            progressText.setText(currentStep);
                            startProgress(progress);
                        });
                    }

                    @Override
                    public void onComplete() {
                        scheduleRun(2000);
                    }
                });
            } else if ("energy_Id_String".equals(getArguments().getString("id"))) {
                startProgress(-1);
                scheduleRun(5000);
            }
        }
        return rootView;
    }

    @Override
    public int getTitleResId() {
        if ("frost_Id_String".equals(getIdArgument())) {
            return R.string.title_cooling;
        }
        if ("System_Id_String".equals(getIdArgument())) {
            return R.string.title_cleaning_junk;
        }
        // Any id other than the two above, including a missing one, gets the energy title.
        return R.string.title_saving_energy;
    }

    @Override
    public boolean hasBackNavigation() {
        return false;
    }

    @Override
    public boolean isCancelled() {
        // Returns true from startProgress until runAction sets progressing back to false.
        return progressing;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When SecureStore reports billing enabled, the activity is told that its state changed as
        // this fragment is destroyed.
        if (new SecureStore(requireContext()).isBillingEnabled()) {
            getMainActivity().onStateChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes a hand-over that closeWithResult deferred because no activity was attached.
        if (finishOnResume) {
            getMainActivity().showResultFragment(getResultTitleResId(), !afterRewarded);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The deferred-finish flag survives recreation. It is saved here and restored in
        // onViewCreated, which runs before onResume reads it.
        outState.putBoolean(FINISH_FLAG, finishOnResume);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clear the flag when need
        if (getActivity() != null) {
            // Removes the keep-screen-on flag that startProgress adds for reported cleaning steps.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            finishOnResume = savedInstanceState.getBoolean(FINISH_FLAG, false);
        }
    }

    @Override
    public boolean isSecure() {
        return true;
    }

    /**
     * An Animation that sets the indicator's progress by linear interpolation. For example, going
     * from 0 to 100 at interpolatedTime 0.25 sets 25, with the fraction cut down to an int.
     */
    public static class AnimationClass extends Animation {
        private final CircularProgressIndicator progressView;
        private final float fromProgress;
        private final float toProgress;

        public AnimationClass(CircularProgressIndicator progressView, float fromProgress,
                              float toProgress) {
            this.progressView = progressView;
            this.fromProgress = fromProgress;
            this.toProgress = toProgress;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            float newProgress = fromProgress + (toProgress - fromProgress) * interpolatedTime;
            progressView.setCurrentProgress((int) newProgress);
        }
    }


}
