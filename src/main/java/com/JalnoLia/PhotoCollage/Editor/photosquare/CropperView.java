/*
 * Stacks a CropperImageView and a thirds grid in one FrameLayout, both filling it. setImageBitmap,
 * fill and fitInside pass straight to the image view, which keeps the placement mode and the pan
 * and zoom. The grid only paints lines and holds no state beyond its on/off flag. The getters
 * expose both children so callers can set the gesture callback, take the crop or switch the grid.
 */
package com.JalnoLia.PhotoCollage.Editor.photosquare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.JalnoLia.PhotoCollage.Editor.photosquare.croper.CropperImageView;

/**
 * The square photo area: a CropperImageView with a grid of thirds laid over it.
 */
public class CropperView extends FrameLayout {

    private final CropperImageView mImageView;
    private final GridLines mGridView;

    public CropperView(Context context) {
        this(context, null);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new CropperImageView(context);
        mGridView = new GridLines(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added second, so it draws above the photo; as a plain non-clickable View it does not
        // consume touches, which still reach the image view below.
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CropperImageView getmImageView() {
        return mImageView;
    }

    public GridLines getmGridView() {
        return mGridView;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public void fill() {
        mImageView.fill();
    }

    public void fitInside() {
        mImageView.fitInside();
    }

    /**
     * Guide lines at the thirds, shown while showGrid is on. They are drawn on the screen only
     * (a hardware canvas), never into a bitmap capture such as the saved image.
     */
    public static class GridLines extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean showGrid = true;

        public GridLines(Context context) {
            super(context);
            // Alpha 128 of 255 gives white at about half opacity.
            paint.setColor(Color.argb(128, 255, 255, 255));
            // Stroke of one density-independent pixel, scaled to the screen's density.
            paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        }

        public void setShowGrid(boolean showGrid) {
            this.showGrid = showGrid;
            // Redraws at once, so the lines appear or vanish without waiting for another change.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (!showGrid || !canvas.isHardwareAccelerated())
                return;
            for (int i = 1; i < 3; i++) {
                // Float division keeps the lines at exact thirds; a 300 px wide view gets vertical
                // lines at 100 and 200.
                float x = getWidth() * i / 3f, y = getHeight() * i / 3f;
                canvas.drawLine(x, 0, x, getHeight(), paint);
                canvas.drawLine(0, y, getWidth(), y, paint);
            }
        }
    }
}
