// Stand-in for BlurView: a FrameLayout that draws a blurred copy of the root view (the part behind
// it) under its children. The copy is made before each drawing pass, never while the root draws.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    // The copy is made at 1/8 of the size: cheaper to blur, and scaled up it blurs more.
    private static final float SCALE = 8f;

    private final BlurViewFacade facade = new BlurViewFacade(this);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int[] rootLocation = new int[2];
    private final int[] location = new int[2];
    private ViewGroup root;
    private boolean located;
    private boolean copying;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurViewFacade setupWith(ViewGroup rootView) {
        root = rootView;
        located = false;
        invalidate();
        return facade;
    }

    private Bitmap blurred;
    private final ViewTreeObserver.OnPreDrawListener update = () -> {
        blurred = blurRoot();
        return true;
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(update);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(update);
        super.onDetachedFromWindow();
    }

    private Bitmap blurRoot() {
        if (root == null || facade.algorithm == null || getWidth() == 0 || getHeight() == 0) return null;
        if (!located || !facade.fixedTransformationMatrix) {
            root.getLocationOnScreen(rootLocation);
            getLocationOnScreen(location);
            located = true;
        }
        // A new bitmap is made on every pre-draw pass here, while the library's blur controller
        // allocates one and reuses it between frames.
        Bitmap copy = Bitmap.createBitmap((int) Math.ceil(getWidth() / SCALE),
                (int) Math.ceil(getHeight() / SCALE), Bitmap.Config.ARGB_8888);
        Canvas copyCanvas = new Canvas(copy);
        copyCanvas.scale(1f / SCALE, 1f / SCALE);
        copyCanvas.translate(rootLocation[0] - location[0], rootLocation[1] - location[1]);
        if (facade.frameClearDrawable != null) facade.frameClearDrawable.draw(copyCanvas);
        copying = true;
        try {
            root.draw(copyCanvas);
        } finally {
            copying = false;
        }
        return facade.algorithm.blur(copy, facade.radius / SCALE);
    }

    @Override
    public void draw(Canvas canvas) {
        // Inside the root's copy this view leaves itself out.
        if (copying) return;
        if (blurred != null) {
            canvas.save();
            canvas.scale(SCALE, SCALE);
            canvas.drawBitmap(blurred, 0, 0, paint);
            canvas.restore();
        }
        super.draw(canvas);
    }
}
