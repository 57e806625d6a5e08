/*
 * Keeps the sticker's whole position, size and angle in one Matrix. place builds it lazily on the
 * first draw or touch after a new bitmap or size, and gestures edit it in place afterwards. A
 * touch sequence picks a mode on ACTION_DOWN (delete handle, transform handle, drag, or pass),
 * ACTION_MOVE applies that mode, and ACTION_UP clears it. The operation listener is called without
 * a null check, so it must be set before the first touch on the sticker. Selecting and raising the
 * sticker are left to the listener.
 */
package com.JalnoLia.PhotoCollage.Editor.photosquare.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.JalnoLia.PhotoCollage.Editor.R;

/**
 * A bitmap sticker laid over the photo; the view fills its container and draws the bitmap through
 * a matrix. In edit it shows a frame with a delete handle (top left) and a rotate/scale handle
 * (bottom right). A touch on the bitmap drags it and, if it was not in edit, selects it (onSelect)
 * and on release brings it above the other stickers (onReplace). A touch elsewhere passes on to
 * the views below.
 */
public class StickerView extends View {

    public interface StickerOperationListener {
        void onDelete();

        void onSelect(StickerView v);

        void onReplace(StickerView v);
    }

    /**
     * Touch modes chosen on ACTION_DOWN and read on ACTION_MOVE.
     */
    private static final int NONE = 0, MOVE = 1, TRANSFORM = 2;

    private final boolean image;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap deleteIcon, resizeIcon;
    /**
     * Hit radius around each handle corner, 14 dp; the handle icons are drawn twice this across.
     */
    private final float handle;
    private Bitmap bitmap;
    /**
     * placed false means the matrix must be rebuilt before use; bringUp marks a drag that began by
     * selecting this sticker.
     */
    private boolean inEdit, placed, bringUp;
    private int mode = NONE;
    private float lastX, lastY;
    private StickerOperationListener listener;

    public StickerView(Context context) {
        this(context, true);
    }

    /**
     * @param image true for a picture sticker, which starts at half the view's shorter side;
     *              false for a text sticker, which starts at its own size (narrowed to the view).
     */
    public StickerView(Context context, boolean image) {
        super(context);
        this.image = image;
        float density = context.getResources().getDisplayMetrics().density;
        handle = 14 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(density);
        deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete);
        resizeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_resize);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed discards the current transform, so the new bitmap starts centred again
        // at the next draw or touch.
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /** Centres the bitmap at its starting size once the view has one. */
    private void place() {
        float w = getWidth(), h = getHeight(), bw = bitmap.getWidth(), bh = bitmap.getHeight();
        // For a picture in a 600×400 view, a 200×100 bitmap gets 400 / 2 / 200 = 1 and sits at
        // 200, 150. A text bitmap 800 wide in the same view shrinks to 0.75, while a narrower one
        // keeps scale 1.
        float scale = image ? Math.min(w, h) / 2f / Math.max(bw, bh) : Math.min(1f, w / bw);
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bw * scale) / 2f, (h - bh * scale) / 2f);
        placed = true;
    }

    /** The bitmap's corners on the view: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        // The points go round the rectangle, so p[0],p[1] stays the delete corner and p[4],p[5]
        // the transform corner even after rotation.
        float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize also drops the transform, and the sticker is centred again at its starting
        // size.
        placed = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0)
            return;
        // place needs the view's size, so it waits until here rather than running in setBitmap.
        if (!placed)
            place();
        canvas.drawBitmap(bitmap, matrix, paint);
        if (inEdit) {
            float[] p = corners();
            // Wrapping the index modulo 8 closes the frame with the side from bottom left back to
            // top left.
            for (int i = 0; i < 8; i += 2)
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            canvas.drawBitmap(deleteIcon, null, new RectF(p[0] - handle, p[1] - handle, p[0] + handle, p[1] + handle), paint);
            canvas.drawBitmap(resizeIcon, null, new RectF(p[4] - handle, p[5] - handle, p[4] + handle, p[5] + handle), paint);
        }
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] pt = {x, y};
        // Mapping the touch into bitmap pixels makes the hit test exact on a rotated or scaled
        // sticker, not just on its bounding box.
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0)
            return false;
        if (!placed)
            place();
        float x = event.getX(), y = event.getY();
        float[] p = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete handle is checked first, so it wins where it overlaps the bitmap;
                // onDelete receives no view.
                if (inEdit && Math.hypot(x - p[0], y - p[1]) <= handle) {
                    listener.onDelete();
                    return true;
                }
                if (inEdit && Math.hypot(x - p[4], y - p[5]) <= handle) {
                    mode = TRANSFORM;
                } else if (onBitmap(x, y)) {
                    mode = MOVE;
                    if (!inEdit) {
                        listener.onSelect(this);
                        bringUp = true;
                    }
                } else {
                    // Returning false on the down event hands the whole gesture to the views
                    // underneath, since no later events of it come here.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TRANSFORM) {
                    // Rotates and scales about the centre, following the handle's angle and distance.
                    float cx = (p[0] + p[4]) / 2f, cy = (p[1] + p[5]) / 2f;
                    // If the handle moves from 100 to 150 px from the centre while turning 30
                    // degrees around it, the sticker grows by 1.5 and turns 30 degrees.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    // Not below two handles across, so the handles stay apart.
                    if (Math.hypot(p[4] - p[0], p[5] - p[1]) * scale >= 4 * handle)
                        matrix.postScale(scale, scale, cx, cy);
                    // Rotation applies even when the size limit rejects the scale. At 2× density
                    // the handle radius is 28 px, so the diagonal cannot shrink below 112 px.
                    matrix.postRotate(angle, cx, cy);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                ViewGroup parent = (ViewGroup) getParent();
                // Raising is requested only when the touch selected this sticker and it is not
                // already the top child of its parent.
                if (bringUp && parent != null && parent.indexOfChild(this) != parent.getChildCount() - 1) {
                    bringUp = false;
                    listener.onReplace(this);
                }
                // Cleared on every release, so a later drag that does not select the sticker
                // raises nothing.
                bringUp = false;
                return true;
        }
        // Every handled event, including the down event, stores the point the next move measures
        // from.
        lastX = x;
        lastY = y;
        return true;
    }
}
