/*
 * Draws colors as equal-width cells across the view and tracks one selected index, with -1 meaning
 * none. setColors replaces the palette and setSelectedColor moves the mark by value. Only a
 * finished tap both moves the mark and reaches the listener.
 */
package com.JalnoLia.PhotoCollage.Editor.photosquare.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of equal colour cells. The selected cell fills the full height, the others are inset. A
 * tap selects the cell under it and tells the listener its colour.
 */
public class LineColorPicker extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[0];
    /**
     * An index into colors. setColors leaves it unchanged, so afterwards it marks whatever colour
     * sits at that index, or nothing if the new array is shorter.
     */
    private int selected = -1;
    private ColorChangeListener listener;

    public LineColorPicker(Context context) {
        super(context);
    }

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * Marks the cell of this colour, if any, without calling the listener.
     */
    public void setSelectedColor(int color) {
        selected = -1;
        // The first match wins when a colour appears twice; no match leaves -1.
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selected = i;
                break;
            }
        }
        invalidate();
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors.length == 0)
            return;
        // A view 300 px wide with three colours gets 100 px cells; at 60 px high the inset is 10,
        // so unselected cells run from 10 to 50.
        float cell = getWidth() / (float) colors.length;
        float inset = getHeight() / 6f;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            float d = i == selected ? 0 : inset;
            canvas.drawRect(i * cell, d, (i + 1) * cell, getHeight() - d, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without colours or before layout there is nothing to pick, and returning false lets the
        // touch go elsewhere.
        if (colors.length == 0 || getWidth() == 0)
            return false;
        // Only ACTION_UP picks a colour; returning true for the down event is what keeps the rest
        // of the gesture coming here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // At 300 px wide with three colours, x = 250 gives 250 × 3 / 300 = 2.5, cut to 2; a
            // release past either edge is clamped to the first or last cell.
            int index = (int) (event.getX() * colors.length / getWidth());
            selected = Math.max(0, Math.min(colors.length - 1, index));
            invalidate();
            // The listener is called even when the tap lands on the cell already selected.
            if (listener != null)
                listener.onColorChanged(colors[selected]);
        }
        return true;
    }
}
