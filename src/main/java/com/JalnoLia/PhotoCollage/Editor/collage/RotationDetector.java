/*
 * Tracks two pointer ids across a MotionEvent stream and turns the change in angle of the line
 * between them into a signed rotation. The caller feeds every touch event to onTouchEvent. On each
 * move with both fingers present, the angle is measured against the one captured when the second
 * finger went down, and the listener is called so it can read getAngle. Every down, lift or cancel
 * resets the angle to 0.
 */
package com.JalnoLia.PhotoCollage.Editor.collage;

import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers and reports how far it has turned since the
 * second finger went down.
 */
public class RotationDetector {
    public interface Listener {
        void onRotation(RotationDetector detector);
    }

    private final Listener listener;
    /**
     * -1 marks a free slot. firstId is set on the first down, and secondId only by the next finger
     * while that slot is free, so a third finger is ignored.
     */
    private int firstId = -1, secondId = -1;
    private float startAngle, angle;

    public RotationDetector(Listener listener) {
        this.listener = listener;
    }

    /**
     * The turn of the finger line in degrees, counter-clockwise on screen positive, in
     * (-180, 180]. It is 0 when no two-finger gesture is going on.
     */
    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(0);
                secondId = -1;
                angle = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (secondId == -1) {
                    secondId = event.getPointerId(event.getActionIndex());
                    startAngle = lineAngle(event);
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstId != -1 && secondId != -1) {
                    float a = startAngle - lineAngle(event);
                    if (!Float.isNaN(a)) {
                        // Folds the difference into (-180, 180]: a start of 170 and a current
                        // angle of -170 give 340, which is reported as -20.
                        angle = a > 180 ? a - 360 : a <= -180 ? a + 360 : a;
                        listener.onRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int id = event.getPointerId(event.getActionIndex());
                // When the first finger lifts, the second becomes the first and the pair is broken
                // until another finger lands and captures a fresh start angle.
                if (id == firstId) {
                    firstId = secondId;
                    secondId = -1;
                } else if (id == secondId) {
                    secondId = -1;
                }
                angle = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = -1;
                secondId = -1;
                angle = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The screen angle (clockwise positive) of the line from the first finger to the second, or
     * NaN when one of them is not in the event.
     */
    private float lineAngle(MotionEvent event) {
        int i = event.findPointerIndex(firstId), j = event.findPointerIndex(secondId);
        if (i < 0 || j < 0) {
            return Float.NaN;
        }
        return (float) Math.toDegrees(Math.atan2(event.getY(j) - event.getY(i), event.getX(j) - event.getX(i)));
    }
}
