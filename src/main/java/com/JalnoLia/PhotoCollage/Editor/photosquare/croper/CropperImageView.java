/*
 * Draws one bitmap through a Matrix that holds its whole placement. place rebuilds that matrix
 * from scratch from the view and bitmap sizes in the current mode. Any pan or zoom is therefore
 * lost whenever a bitmap is set, the mode changes or the view is resized; touches then edit the
 * same matrix in place. getCroppedBitmap runs the matrix backwards to find which bitmap pixels the
 * view covers. The gesture callback brackets each touch sequence with a start and an end.
 */
package com.JalnoLia.PhotoCollage.Editor.photosquare.croper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a photo the user pans with one finger and pinches with two. It starts placed to fill its
 * bounds (fill) or to show the whole photo (fitInside); every new bitmap and size change places it
 * again in the current mode.
 */
public class CropperImageView extends View {

    public interface GestureCallback {
        void onGestureStart();

        void onGestureEnd();
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private boolean fillMode = true;
    private GestureCallback gestureCallback;
    /**
     * Where the followed point was and how far apart two fingers were at the previous event;
     * lastDistance 0 means no two-finger spread was recorded.
     */
    private float lastX, lastY, lastDistance;

    public CropperImageView(Context context) {
        super(context);
    }

    public CropperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        place();
    }

    public void setGestureCallback(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    /** Scales the photo to cover the view, centred. */
    public void fill() {
        fillMode = true;
        place();
    }

    /** Scales the photo to show all of it inside the view, centred. */
    public void fitInside() {
        fillMode = false;
        place();
    }

    private void place() {
        matrix.reset();
        // Before layout the matrix stays identity; onSizeChanged calls place again once the view
        // has a size.
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            float sx = getWidth() / (float) bitmap.getWidth();
            float sy = getHeight() / (float) bitmap.getHeight();
            // For a 400×200 bitmap in a 300×300 view, sx is 0.75 and sy 1.5. Fill picks 1.5,
            // giving 600×300 moved by −150, 0; fitInside picks 0.75, giving 300×150 moved by 0,
            // 75.
            float scale = fillMode ? Math.max(sx, sy) : Math.min(sx, sy);
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        }
        invalidate();
    }

    /**
     * The part of the photo now inside the view's bounds, in the photo's own pixels; the whole
     * photo before the view has a size, null without a photo or when it is moved out of view.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0)
            return bitmap;
        Matrix inverse = new Matrix();
        // The inverse maps view pixels back to bitmap pixels. In the fill example the view's 0 to
        // 300 becomes x 100 to 300 and y 0 to 200, so the crop is a 200×200 square from the
        // middle.
        matrix.invert(inverse);
        RectF area = new RectF(0, 0, getWidth(), getHeight());
        inverse.mapRect(area);
        Rect crop = new Rect();
        area.round(crop);
        // intersect clips the rectangle to the bitmap, so a photo moved partly out of view yields
        // only its visible part.
        if (!crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()))
            return null;
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null)
            canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bitmap there is nothing to move, and returning false lets the touch reach other
        // views.
        if (bitmap == null)
            return false;
        int count = event.getPointerCount();
        // Only pointers 0 and 1 count; a third finger is ignored.
        float x = event.getX(0), y = event.getY(0);
        float distance = 0;
        if (count > 1) {
            // With two fingers the point followed is their midpoint.
            x = (x + event.getX(1)) / 2f;
            y = (y + event.getY(1)) / 2f;
            distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
        // ACTION_POINTER_DOWN has no case but still falls through to the updates at the end, so
        // the new midpoint and spread are recorded before the next move and the photo does not
        // jump.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (gestureCallback != null)
                    gestureCallback.onGestureStart();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans by how far the followed point moved; a spread growing from 100 to 120 px
                // then zooms by 1.2 around the midpoint.
                matrix.postTranslate(x - lastX, y - lastY);
                // The lastDistance check keeps a zoom from running when no earlier two-finger
                // spread was recorded, which also avoids dividing by 0.
                if (count > 1 && lastDistance > 0)
                    matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted finger no longer counts: follow the one that stays.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(stay);
                y = event.getY(stay);
                // Forcing count to 1 makes lastDistance 0 below, so no zoom is computed from the
                // pair of fingers that just broke up.
                count = 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gestureCallback != null)
                    gestureCallback.onGestureEnd();
                // Returns before the updates below; the next ACTION_DOWN records a fresh start
                // point.
                return true;
        }
        lastX = x;
        lastY = y;
        lastDistance = count > 1 ? distance : 0;
        return true;
    }
}
