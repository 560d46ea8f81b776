package rpd.rapidcleaner.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

/**
 * OfferTimer manages a 12-hour countdown for a limited-time offer.
 * It stores the start time in SharedPreferences and updates a TextView UI.
 * Once the timer finishes, it triggers a callback.
 */
public class OfferTimer {
    /**
     * Context used to access the timer's SharedPreferences.
     */
    private final Context context;
    /**
     * Countdown timer used to update the UI and trigger completion callback.
     */
    private CountDownTimer countDownTimer;

    /**
     * Indicates whether the timer is currently running.
     */
    private boolean running = false;

    /**
     * Constructs the OfferTimer with the provided context.
     */

    public OfferTimer(Context context) {

        this.context = context;
    }

    /**
     * Total duration of the offer: 12 hours in milliseconds.
     */
    private static final long offerDuration = TimeUnit.HOURS.toMillis(12);

    /**
     * Returns the timestamp of when the offer started.
     * If not set, the current time is used and saved.
     */
    private long getStartTime() {
        // A stored value of 0 means no start time yet; the first call of any method records now,
        // and it persists across restarts.
        SharedPreferences prefs = context.getSharedPreferences("timer_prefs", Context.MODE_PRIVATE);
        long startTime = prefs.getLong("offer_timer_start_time", 0);
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            prefs.edit().putLong("offer_timer_start_time", startTime).apply();
        }
        return startTime;
    }

    /**
     * Returns true if the offer has expired (less than 10 seconds of the 12 hours remain).
     */
    public boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        long startTime = getStartTime();
        long elapsedTime = currentTime - startTime;
        // Ends 10 seconds early: with 12 h = 43,200,000 ms, the offer counts as expired from
        // 43,190,000 ms elapsed.
        return elapsedTime >= (offerDuration - TimeUnit.SECONDS.toMillis(10));
    }

    /**
     * Returns true if the timer is currently running.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Stops the countdown and cancels the CountDownTimer.
     */
    public void stop() {
        running = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Starts the countdown timer and updates the provided TextView.
     * Once finished, calls the optional onFinish runnable.
     *
     * @param textView TextView to display formatted time
     * @param onFinish Optional callback triggered when the timer ends
     */
    public void start(TextView textView, Runnable onFinish) {
        // Cancels any earlier countdown so two timers never write to the same TextView.
        stop();

        running = true;
        long elapsedTime = System.currentTimeMillis() - getStartTime();
        // After a restart this resumes from the stored start; if the offer is already over it is
        // zero or negative, and CountDownTimer then calls onFinish right away.
        long timeLeft = offerDuration - elapsedTime;

        countDownTimer = new CountDownTimer(timeLeft, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 3,725,000 ms left becomes 3,725 s, shown as "1:02:05".
                textView.setText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                // Cleared before the callback, so onFinish already sees isRunning() as false.
                running = false;
                if (onFinish != null) onFinish.run();
            }
        }.start();
    }
}
