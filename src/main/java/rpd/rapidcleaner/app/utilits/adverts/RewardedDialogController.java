/*
 * Offers a rewarded ad through a blurred dialog and reports the outcome through one listener.
 * offerRewardedAd skips the dialog and reports onResult(false) when SecureStore says billing is
 * enabled. Otherwise the dialog's buy button, its watch button or a cancel lead to onBuy, an ad
 * attempt or onCancel respectively. Each dialog action logs an analytics event before calling the
 * listener.
 */
package rpd.rapidcleaner.app.utilits.adverts;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.ZUwmWGUbh6LaXfDqN.Y4bgtl5Qh6kK.SecureStore;
import rpd.rapidcleaner.app.data.analytics.AnalyticsTracker;
import rpd.rapidcleaner.app.activities.MainActivity;

public class RewardedDialogController {

    public interface RewardedDialogListener {
        void onResult(boolean rewarded);
        void onBuy();
        void onCancel();
    }

    private final Context context;
    private final RewardedAdLoader rewardedAdLoader;
    private final AnalyticsTracker analytics;
    private final SecureStore premiumStatus;

    public RewardedDialogController(Context context,
                                    RewardedAdLoader rewardedAdLoader) {
        this.context = context;
        this.rewardedAdLoader = rewardedAdLoader;
        this.analytics = ((App) context.getApplicationContext()).getAnalyticsTracker();
        this.premiumStatus = new SecureStore(context);
    }

    private void onDialogCancelled(RewardedDialogListener listener, DialogInterface dialog) {
        analytics.logEvent("rewarded_dialog_cancelled");
        listener.onCancel();
    }

    private void onBuyClicked(RewardedDialogListener listener, AlertDialog dialog, View v) {
        analytics.logEvent("rewarded_dialog_buy_selected");
        listener.onBuy();
        // dismiss() does not run the OnCancelListener, so after a buy click the listener gets
        // onBuy alone, not onCancel as well.
        dialog.dismiss();
    }

    private void onWatchClicked(RewardedDialogListener listener, AlertDialog dialog, View v) {
        analytics.logEvent("rewarded_dialog_watch_selected");

        // loadAd is called only when isRewardedLoaded is true; otherwise the dialog closes and
        // onResult(false) is reported at once without requesting an ad.
        if (rewardedAdLoader.isRewardedLoaded()) {
            rewardedAdLoader.loadAd(true, new RewardedAdLoader.RewardedListener() {
                @Override
                public void onRewardedClosed(boolean isEarned) {
                    if (isEarned) {
                        analytics.logEvent("rewarded_dialog_was_rewarded");
                        listener.onResult(true);
                    }
                    else {
                        analytics.logEvent("rewarded_dialog_wasnt_rewarded");
                        listener.onCancel();
                    }
                }

                @Override
                public void onAdFailed() {
                    analytics.logEvent("rewarded_dialog_failed");
                    listener.onResult(false);
                }
            });
            dialog.dismiss();
        }
        else {
            dialog.dismiss();
            listener.onResult(false);
        }
    }

    private void showRewardedDialog(RewardedDialogListener listener) {
        analytics.logEvent("show_rewarded_dialog");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(R.layout.layout_rewarded_dialog);
        dialogBuilder.setCancelable(true);
        AlertDialog dialog = dialogBuilder.create();
        // Clears the default dialog window background so only the inflated layout draws.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown before the lookups below, since an AlertDialog built with setView inflates its
        // layout only when shown; findViewById before this point would return null.
        dialog.show();

        // The cast assumes context is MainActivity. The blur samples the view with id content in
        // that activity's decor and uses the window background to clear each frame, so what lies
        // behind the dialog appears blurred.
        View decorView = ((MainActivity) context).getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(R.id.content);
        Drawable windowBackground = decorView.getBackground();
        BlurView dialogBlurView = dialog.findViewById(R.id.blur_view);
        // Skipped if the layout has no blur_view, which leaves the dialog unblurred.
        if (dialogBlurView != null) {
            dialogBlurView.setupWith(rootView)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(new RenderScriptBlur(context))
                    .setBlurRadius(20f)
                    .setHasFixedTransformationMatrix(true);
        }
        dialog.findViewById(R.id.button_buy_premium).setOnClickListener(
                (View v) -> onBuyClicked(listener, dialog, v)
        );
        dialog.setOnCancelListener((DialogInterface d) -> onDialogCancelled(listener, d));
        dialog.findViewById(R.id.button_get_one_more_time).setOnClickListener(
                (View v) -> onWatchClicked(listener, dialog, v)
        );
    }

    public void offerRewardedAd(RewardedDialogListener listener) {
        // When isBillingEnabled is true, no dialog appears and no event is logged; the caller just
        // gets onResult(false).
        if (!premiumStatus.isBillingEnabled()) {
            showRewardedDialog(listener);
        }
        else {
            listener.onResult(false);
        }
    }
}
