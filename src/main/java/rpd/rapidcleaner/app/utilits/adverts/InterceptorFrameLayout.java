/*
 * A FrameLayout that takes over touches landing in a middle band of its height, leaving a strip at
 * the top and one at the bottom that reach its children. Each strip is a fixed dp amount added to
 * the view's own padding.
 */
package rpd.rapidcleaner.app.utilits.adverts;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InterceptorFrameLayout extends FrameLayout {
    public InterceptorFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptorFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float getTopClickablePadding() {
        Resources resources = this.getResources();
        return this.getPaddingTop() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics());
    }
    private float getBottomClickablePadding() {
        Resources resources = this.getResources();
        return  this.getPaddingBottom() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, resources.getDisplayMetrics());
    }
    // Intercepts touches between the top and bottom clickable margins
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("RapidCleaner", "Y: " + ev.getY());
        // Returning true steals the gesture from the children. E.g. height 1000 px, density 2, no
        // padding: the top limit is 32 px and the bottom limit is 1000 - 144 = 856, so only
        // touches with 32 < y < 856 are taken.
        return ev.getY() > getTopClickablePadding() && ev.getY() < this.getHeight() - getBottomClickablePadding();
    }
}
