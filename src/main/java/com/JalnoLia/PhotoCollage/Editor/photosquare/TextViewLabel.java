/*
 * A text view whose background is one GradientDrawable that it keeps; setLabelColor and
 * setCornerRadius change that drawable, so the visible label updates in place.
 */
package com.JalnoLia.PhotoCollage.Editor.photosquare;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView on a rounded rectangle of the label colour.
 */
public class TextViewLabel extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();

    public TextViewLabel(Context context) {
        this(context, null);
    }

    public TextViewLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(background);
    }

    public void setLabelColor(int color) {
        background.setColor(color);
    }

    public void setCornerRadius(int radius) {
        // The radius is in pixels and applies to all four corners.
        background.setCornerRadius(radius);
    }
}
