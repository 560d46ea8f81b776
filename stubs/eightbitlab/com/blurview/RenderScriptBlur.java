// Stand-in for BlurView's RenderScriptBlur: a plain box blur (a row pass, then a column pass).
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * This stub does a box blur, where the library uses the Gaussian blur of RenderScript's
 * ScriptIntrinsicBlur.
 */
public class RenderScriptBlur implements BlurAlgorithm {

    /**
     * The context is ignored here; the library builds its RenderScript from it.
     */
    public RenderScriptBlur(Context context) {
    }

    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[width * height];
        int[] rows = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boxPass(pixels, rows, width, height, 1, width, r);
        boxPass(rows, pixels, height, width, width, 1, r);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // Averages each pixel with r neighbours on each side along lines of the given length; past an
    // edge the edge pixel counts again.
    private static void boxPass(int[] in, int[] out, int length, int lines, int step, int lineStep, int r) {
        int n = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    int p = in[start + Math.min(length - 1, Math.max(0, i + k)) * step];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                }
                out[start + i * step] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
            }
        }
    }
}
