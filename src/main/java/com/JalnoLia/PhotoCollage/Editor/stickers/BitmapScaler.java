/*
 * Returns a copy of a bitmap scaled so its longer side is at most max, keeping the aspect ratio:
 * computeScaledOptions rounds the target size, and scaleBitmap turns it into per-axis factors for
 * a Matrix.
 */
package com.JalnoLia.PhotoCollage.Editor.stickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapScaler {

    public static Bitmap scaleBitmap(Bitmap bitmap, int max) {
        Matrix matrix = new Matrix();
        if (bitmap.getWidth() > max || bitmap.getHeight() > max) {
            // Shrink so that the longer side equals max while keeping the aspect ratio.
            BitmapFactory.Options opt = computeScaledOptions(bitmap.getWidth(), bitmap.getHeight(), max);
            float xScale = ((float) opt.outWidth) / bitmap.getWidth();
            float yScale = ((float) opt.outHeight) / bitmap.getHeight();
            matrix.postScale(xScale, yScale);
        }
        // If neither side exceeds max, the matrix stays identity and the copy keeps the source
        // size.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap
                .getWidth(), bitmap.getHeight(), matrix, true);

    }


    private static BitmapFactory.Options computeScaledOptions(int inputImageWidth, int inputImageHeight, int bitmapLongSide) {
        float scaleFactor;
        if (inputImageWidth  > inputImageHeight) {
            scaleFactor = bitmapLongSide / ((float) inputImageWidth );
        } else {
            scaleFactor = bitmapLongSide / ((float) inputImageHeight);
        }

        // Adding 0.5 before truncation rounds to nearest: 1000x600 with a long side of 500 gives
        // factor 0.5, so 500x300.
        int outWidth = (int) (0.5f + (scaleFactor * inputImageWidth ));
        int outHeight = (int) (0.5f + (scaleFactor * inputImageHeight));

        // Options only carries the two sizes back to the caller; nothing is decoded.
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.outWidth = outWidth;
        opt.outHeight = outHeight;

        return opt;
    }
}
