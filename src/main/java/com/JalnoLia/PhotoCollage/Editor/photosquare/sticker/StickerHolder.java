/*
 * Pairs a sticker view with its bitmap in two public fields; the constructor only stores them, and
 * nothing here keeps them in step.
 */
package com.JalnoLia.PhotoCollage.Editor.photosquare.sticker;

import android.graphics.Bitmap;

/**
 * Keeps the sticker view as first added with the bitmap it shows, for the delete and replace
 * callbacks.
 */
public class StickerHolder {

    public StickerView stickerView;
    public Bitmap bitmap;

    public StickerHolder(StickerView stickerView, Bitmap bitmap) {
        this.stickerView = stickerView;
        this.bitmap = bitmap;
    }
}
