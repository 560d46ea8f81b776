// Stand-in for BlurView's BlurViewFacade: the settings of one BlurView, set in a chain.
package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

public class BlurViewFacade {
    private final BlurView view;
    Drawable frameClearDrawable;
    BlurAlgorithm algorithm;
    float radius = 16f;
    boolean fixedTransformationMatrix;

    BlurViewFacade(BlurView view) {
        this.view = view;
    }

    // Drawn under the root's copy (e.g. the window background).
    public BlurViewFacade setFrameClearDrawable(Drawable drawable) {
        frameClearDrawable = drawable;
        view.invalidate();
        return this;
    }

    public BlurViewFacade setBlurAlgorithm(BlurAlgorithm blurAlgorithm) {
        algorithm = blurAlgorithm;
        view.invalidate();
        return this;
    }

    public BlurViewFacade setBlurRadius(float blurRadius) {
        radius = blurRadius;
        view.invalidate();
        return this;
    }

    // True when the view does not move against the root, so its offset is measured once.
    public BlurViewFacade setHasFixedTransformationMatrix(boolean fixed) {
        fixedTransformationMatrix = fixed;
        view.invalidate();
        return this;
    }
}
