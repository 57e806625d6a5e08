package com.moviemaker.libs.blur;

import android.graphics.Bitmap;

/**
 * Stands in for the maker's blur library (not served). A box blur run three times over the rows
 * and the columns, which comes close to a Gaussian blur of the given radius.
 */
public class BlurUtils {

    /**
     * Blurs the bitmap; with canReuseInBitmap a mutable input is blurred in place, otherwise a copy
     * is. A radius below 1 leaves the pixels as they are.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1)
            return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h], turned = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            blurRows(pixels, turned, w, h, radius);
            blurRows(turned, pixels, h, w, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each row of in (h rows of w) over 2r+1 pixels, edges repeated, and writes the result
     * turned (column for row) into out, so a second call does the columns and turns it back.
     */
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int[] sum = new int[4];
            for (int i = -r; i <= r; i++)
                add(sum, in[row + Math.max(0, Math.min(w - 1, i))], 1);
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
                add(sum, in[row + Math.min(w - 1, x + r + 1)], 1);
                add(sum, in[row + Math.max(0, x - r)], -1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}
