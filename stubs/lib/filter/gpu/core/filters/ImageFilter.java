package lib.filter.gpu.core.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Stands in for the GL image filter of the maker's filter library: a colour transform applied on
 * the CPU through a ColorMatrix.
 */
public class ImageFilter {
    private final ColorMatrix matrix;

    public ImageFilter(ColorMatrix matrix) {
        this.matrix = matrix;
    }

    /**
     * Returns a new ARGB_8888 bitmap holding source with this filter's colour transform applied.
     */
    public Bitmap apply(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(this.matrix));
        new Canvas(out).drawBitmap(source, 0.0f, 0.0f, paint);
        return out;
    }
}
