package com.JalnoLia.PhotoCollage.Editor.photosquare.color;

/**
 * Told the colour a tap on a LineColorPicker selected.
 */
public interface ColorChangeListener {
    void onColorChanged(int color);
}
