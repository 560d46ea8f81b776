// Stand-in for BlurView's BlurAlgorithm: blurs a bitmap.
package eightbitlab.com.blurview;

import android.graphics.Bitmap;

public interface BlurAlgorithm {

    // Blurs the (mutable) bitmap by the radius in its own pixels and returns the result.
    Bitmap blur(Bitmap bitmap, float radius);
}
