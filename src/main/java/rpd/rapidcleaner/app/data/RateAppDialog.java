/*
 * Shows a star-rating dialog and routes the result: a top rating opens the Play in-app review
 * flow, and any other rating is logged and acknowledged with a toast. The constructor starts an
 * asynchronous review-info request and stores its result in reviewInfo, so show() can run before
 * it arrives and then falls back to the toast path. Each outcome writes to the Rate_prefs
 * preferences: submitting sets is_rate_show, while Later or cancel reset start_time to now and
 * start_app to 0.
 */
package rpd.rapidcleaner.app.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.Objects;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.data.analytics.AnalyticsTracker;
import rpd.rapidcleaner.app.activities.MainActivity;

public class RateAppDialog {
    private final Context context;

    private final ReviewManager reviewManager;
    private ReviewInfo reviewInfo;
    private final AnalyticsTracker analytics;

    public RateAppDialog(Context context) {
        this.context = context;
        analytics = ((App) context.getApplicationContext()).getAnalyticsTracker();

        reviewManager = ReviewManagerFactory.create(context);

        // The request runs in the background, and reviewInfo stays null until
        // onReviewInfoRequested stores a successful result.
        reviewManager.requestReviewFlow()
                .addOnCompleteListener(this::onReviewInfoRequested);
    }

    public void show(Activity activity) {
        analytics.logEvent("show_rate_dialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.rate_dialog_layout);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        // A transparent window background leaves only the layout and its blur visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Casts the constructor's context to MainActivity, so this dialog must be built with that
        // activity; the blur samples its container view and clears each frame with the window
        // background.
        final View decorView = ((MainActivity) context).getWindow().getDecorView();
        final ViewGroup rootLayout = decorView.findViewById(R.id.container);
        final Drawable windowBackground = decorView.getBackground();

        final BlurView blurView = dialog.findViewById(R.id.blurView);
        if (blurView != null) {
            blurView.setupWith(rootLayout)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(new RenderScriptBlur(context))
                    .setBlurRadius(20f)
                    .setHasFixedTransformationMatrix(true);
        }

        // A one-element array lets the lambdas below update the chosen rating, which stays 0 if
        // the user never touches the bar.
        final float[] stars = {0.f};

        RatingBar ratingBar = dialog.findViewById(R.id.rating_bar);
        // With whole-star steps, the later check stars[0] > 4f matches only a 5-star rating.
        Objects.requireNonNull(ratingBar).setStepSize(1f);

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> stars[0] = rating);

        dialog.findViewById(R.id.g_rate_button_submit).setOnClickListener(v -> {
            onRatingSubmitted(stars, activity, dialog, v);
        });

        dialog.findViewById(R.id.g_rate_button_later).setOnClickListener(v -> {
            onLaterClicked(dialog, v);
        });

        dialog.setOnCancelListener(cancelledDialog -> {
            onDialogCancelled(cancelledDialog);
        });
    }

    private void onDialogCancelled(DialogInterface dialog) {
        analytics.logEvent("rate_dialog_cancel");
        // Cancelling applies the same reset as the Later button.
        getPrefs().edit().putLong("start_time", System.currentTimeMillis()).apply();
        getPrefs().edit().putInt("start_app", 0).apply();
    }

    private void onReviewInfoRequested(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            reviewInfo = task.getResult();
            Log.d("RapidCleaner", "showRateDialog: " + task.getResult());
        } else {
            Log.d("RapidCleaner", "showRateDialog: " + task.getException().getMessage());
        }
    }

    private void onLaterClicked(AlertDialog dialog, View v) {
        analytics.logEvent("rate_dialog_later");

        getPrefs().edit().putLong("start_time", System.currentTimeMillis()).apply();
        getPrefs().edit().putInt("start_app", 0).apply();

        dialog.dismiss();
    }

    /**
     * Runs when the flow completes, whether or not it succeeded, so the dialog is marked shown
     * either way.
     */
    private void onReviewFlowComplete(AlertDialog dialog, Task<Void> task) {
        analytics.logEvent("open_rate_review");

        getPrefs().edit().putBoolean("is_rate_show", true).apply();
        Log.d("RapidCleaner", "showRateDialog1: ");
        dialog.dismiss();
    }

    private void onRatingSubmitted(float[] stars, Activity activity, AlertDialog dialog, View v) {
        // Example: 5 stars with reviewInfo loaded opens the in-app review, while 5 stars before
        // reviewInfo arrives, or 4 or fewer, take the else path and log the rating as text such as
        // "3.0".
        if (stars[0] > 4f && reviewInfo != null) {
            reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task -> onReviewFlowComplete(dialog, task));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("review_rating", String.valueOf(stars[0]));
            analytics.logEventWithParams("review_less_five", bundle);

            getPrefs().edit().putBoolean("is_rate_show", true).apply();

            Toast.makeText(context, context.getString(R.string.review_successful), Toast.LENGTH_LONG).show();
            dialog.dismiss();
        }
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("Rate_prefs", Context.MODE_PRIVATE);
    }
}
