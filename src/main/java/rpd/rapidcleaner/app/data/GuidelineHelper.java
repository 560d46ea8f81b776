/*
 * Moves and sizes a background image so it fills the gap between the bottom edge of one view and
 * the top of another, using a global-layout listener. applyGuidelines and release are paired on
 * the same background; until release the listener keeps all three views reachable.
 */
package rpd.rapidcleaner.app.data;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Fits a screen's background image between its two guideline views once the layout is done, and
 * again after each later layout.
 */
public class GuidelineHelper {
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public void applyGuidelines(View top, View bottom, ImageView background) {
        layoutListener = () -> fit(top, bottom, background);
        background.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void release(ImageView background) {
        background.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        layoutListener = null;
    }

    // Window positions, so the three views may sit in different parents. The height is set only
    // when it changes, which ends the layout passes it causes.
    private void fit(View top, View bottom, ImageView background) {
        int[] topLocation = new int[2];
        int[] bottomLocation = new int[2];
        int[] backgroundLocation = new int[2];
        top.getLocationInWindow(topLocation);
        bottom.getLocationInWindow(bottomLocation);
        background.getLocationInWindow(backgroundLocation);
        // e.g. top at y 200 and 100 tall with bottom at 900 gives upper 300 and height 600.
        int upper = topLocation[1] + top.getHeight();
        int height = bottomLocation[1] - upper;
        // Zero or negative before layout or when the views overlap, and the image is then left as
        // it is.
        if (height <= 0) return;
        // Subtracting the current translation gives the laid-out position, e.g. seen at 350 with
        // translation 20 gives 330, so the new translation is −30.
        float layoutY = backgroundLocation[1] - background.getTranslationY();
        background.setTranslationY(upper - layoutY);
        ViewGroup.LayoutParams params = background.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            background.setLayoutParams(params);
        }
    }
}
