/*
 * Exercises CropperImageView's crop, fill, fit and drag, and StickerView's touch selection,
 * reordering and delete handle, under Robolectric. Views are measured and laid out by hand with
 * exact specs, and touches are dispatched as single-pointer MotionEvents, so results depend only
 * on the given sizes and coordinates. Listener callbacks append to lists, so the tests can check
 * both which calls happen and in what order.
 */
package com.JalnoLia.PhotoCollage.Editor.photosquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.JalnoLia.PhotoCollage.Editor.photosquare.croper.CropperImageView;
import com.JalnoLia.PhotoCollage.Editor.photosquare.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropperAndStickerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * EXACTLY specs force the given size, and laying out at the origin makes touch coordinates
     * equal view pixels.
     */
    private static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    private static boolean touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event is recycled after dispatch
        // because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Test
    public void cropFollowsFillFitInsideAndPan() {
        // 200x100: left half red, right half blue, in a 100x100 view.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++)
                photo.setPixel(x, y, Color.RED);
        CropperImageView view = new CropperImageView(context);
        final List<String> gestures = new ArrayList<>();
        view.setGestureCallback(new CropperImageView.GestureCallback() {
            public void onGestureStart() { gestures.add("start"); }
            public void onGestureEnd() { gestures.add("end"); }
        });
        view.setImageBitmap(photo);
        layout(view, 100, 100);

        // Fill covers the 100x100 view at scale 1, centred, so the crop is source columns 50 to
        // 149: red on its left half, blue on its right.
        Bitmap crop = view.getCroppedBitmap();
        assertEquals(100, crop.getWidth());
        assertEquals(100, crop.getHeight());
        assertEquals(Color.RED, crop.getPixel(10, 50));
        assertEquals(Color.BLUE, crop.getPixel(90, 50));

        // Fit shows the whole photo, so the crop spans all 200 source columns.
        view.fitInside();
        assertEquals(200, view.getCroppedBitmap().getWidth());

        // Back to fill, then drag the photo 50 px right: the view now shows the red half only.
        view.fill();
        // The drag moves the visible window to source columns 0 to 99, all red, and one drag must
        // give exactly one start and one end callback.
        touch(view, MotionEvent.ACTION_DOWN, 20, 50);
        touch(view, MotionEvent.ACTION_MOVE, 70, 50);
        touch(view, MotionEvent.ACTION_UP, 70, 50);
        crop = view.getCroppedBitmap();
        assertEquals(Color.RED, crop.getPixel(crop.getWidth() - 1, 50));
        assertEquals("[start, end]", gestures.toString());
    }

    @Test
    public void stickerTouchesSelectReplaceDeleteAndPassThrough() {
        // Each listener plays the host: select turns on edit mode, replace removes and re-adds the
        // view to make it the FrameLayout's last child, and delete removes it.
        final FrameLayout container = new FrameLayout(context);
        final List<String> calls = new ArrayList<>();
        StickerView a = new StickerView(context), b = new StickerView(context);
        for (final StickerView s : new StickerView[]{a, b}) {
            s.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            container.addView(s, new FrameLayout.LayoutParams(-1, -1));
            s.setOperationListener(new StickerView.StickerOperationListener() {
                public void onDelete() { calls.add("delete"); container.removeView(s); }
                public void onSelect(StickerView v) { calls.add("select"); v.setInEdit(true); }
                public void onReplace(StickerView v) { calls.add("replace"); container.removeView(v); container.addView(v); }
            });
        }
        // b, added last, is the top child and starts in edit, with a beneath it.
        b.setInEdit(true);
        layout(container, 400, 400);
        // Both start centred at half the view's side: 100..300.

        assertTrue(!touch(container, MotionEvent.ACTION_DOWN, 10, 10));
        // Dragging the sticker in edit moves it to 250..450 and calls nothing.
        touch(container, MotionEvent.ACTION_DOWN, 200, 200);
        touch(container, MotionEvent.ACTION_MOVE, 350, 350);
        touch(container, MotionEvent.ACTION_UP, 350, 350);
        assertTrue(calls.isEmpty());

        // Tapping the one below selects it and brings it above.
        touch(container, MotionEvent.ACTION_DOWN, 150, 150);
        // b now covers 250 to 450, so (150, 150) hits only a; the tap must report select first,
        // then replace.
        touch(container, MotionEvent.ACTION_UP, 150, 150);
        assertEquals("[select, replace]", calls.toString());
        // Index 1 is the last of the two children, drawn on top.
        assertSame(a, container.getChildAt(1));

        // Its delete handle sits on its top left corner.
        touch(container, MotionEvent.ACTION_DOWN, 100, 100);
        // The delete handle fires on the down alone, with no up needed; the listener removes a,
        // leaving one child.
        assertEquals("[select, replace, delete]", calls.toString());
        assertEquals(1, container.getChildCount());
    }
}
