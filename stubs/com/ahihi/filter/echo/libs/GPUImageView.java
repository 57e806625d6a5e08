package com.ahihi.filter.echo.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import lib.filter.gpu.core.filters.ImageFilter;

/**
 * Stands in for the GL filter preview view of the maker's filter library (a renderer; GL does not
 * run here). It keeps the source image, applies the chosen ImageFilter on the CPU and draws the
 * result scaled to the view.
 */
public class GPUImageView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();
    private Bitmap source;
    private Bitmap filtered;
    private ImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the image to filter; the current filter, if any, is applied to it.
     */
    public void setImage(Bitmap bitmap) {
        this.source = bitmap;
        render();
    }

    /**
     * Replaces the filter (filters do not stack) and redraws.
     */
    public void setFilter(ImageFilter filter) {
        this.filter = filter;
        render();
    }

    /**
     * Returns a copy of the image with the current filter applied, at the source image's size.
     */
    public Bitmap capture() {
        return this.filtered.copy(Bitmap.Config.ARGB_8888, true);
    }

    private void render() {
        if (this.source != null) {
            this.filtered = this.filter == null ? this.source : this.filter.apply(this.source);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.filtered != null) {
            this.bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(this.filtered, null, this.bounds, this.paint);
        }
    }
}
