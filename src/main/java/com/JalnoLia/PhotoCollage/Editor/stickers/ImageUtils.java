/*
 * Static bitmap helpers for the editors. Rotation and mirroring pass a Matrix to
 * Bitmap.createBitmap, and the other helpers scale a colour's alpha, shrink a bitmap, crop its
 * centre square, save it as PNG, decode it as ARGB_8888 or tile it over a square as wide as the
 * screen. The methods share no state and need no call order, since each works only on its
 * arguments.
 */
package com.JalnoLia.PhotoCollage.Editor.stickers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap helpers of the photo editors. Each returns a new bitmap and leaves its input as it is.
 */
public class ImageUtils {

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        // postRotate turns the image about the origin, and createBitmap then moves the rotated
        // bounds back to start at 0,0. A 90-degree turn of an 80×60 bitmap therefore gives 60×80,
        // and the filter flag smooths angles that are not multiples of 90.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Mirrors left to right. */
    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // A -1 x-scale mirrors the image about its left edge, and createBitmap moves the mirrored
        // bounds back into place, so the size stays the same.
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Mirrors top to bottom. */
    public static Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // The same mirroring applied on y, with the height unchanged.
        matrix.preScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The colour with its alpha multiplied by fraction (0..1), e.g. opaque red at 0.6 gets alpha 153. */
    public static int applyAlpha(int color, float fraction) {
        // Rounding and then clamping keeps alpha within 0..255 even when fraction lies outside
        // 0..1. For example, 1.5 on an opaque colour gives 383, which is clamped to 255. The RGB
        // channels pass through unchanged.
        int alpha = Math.round(Color.alpha(color) * fraction);
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Both sides divided by factor (at least 1 px); null stays null. */
    public static Bitmap scaleDown(Bitmap bitmap, int factor) {
        if (bitmap == null)
            return null;
        // Integer division truncates, so an 80×60 bitmap at factor 3 becomes 26×20. The max(1, …)
        // keeps each side above zero, which createScaledBitmap requires. factor must not be 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor), Math.max(1, bitmap.getHeight() / factor), true);
    }

    /** The centred square of the photo, as a new bitmap for the blurred background to be made from. */
    public static Bitmap createBlurSource(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The side is the shorter edge, and the offsets split the surplus evenly. An 80×60 photo
        // gives side 60, left 10 and top 0.
        int left = (bitmap.getWidth() - side) / 2, top = (bitmap.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // Drawing only the source rectangle into a fresh bitmap copies just the square, and
        // filtering smooths the sampling.
        new Canvas(square).drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), new Paint(Paint.FILTER_BITMAP_FLAG));
        return square;
    }

    /** Writes a PNG, making its folder first. Returns false when it cannot be written. */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        File folder = file.getParentFile();
        // The result of mkdirs is ignored. If the folder still does not exist, the stream
        // constructor throws and the catch returns false.
        if (folder != null)
            folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect. compress's own result is
            // returned when nothing throws.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("ImageUtils", "save failed: " + path, e);
            return false;
        }
    }

    /** Decodes an image file keeping its alpha; null when it cannot be read. */
    public static Bitmap loadAsset(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Asking for ARGB_8888, rather than letting the decoder choose a format, keeps a full
        // 8-bit alpha channel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** The tile repeated over a square as wide as the screen, which is the side of the editors' square. */
    public static Bitmap createPattern(Bitmap tile) {
        // The system resources report the display, so the side follows the device's screen width
        // and not the size of any view.
        int side = Resources.getSystem().getDisplayMetrics().widthPixels;
        Bitmap pattern = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // REPEAT on both axes wraps the tile, so one drawRect fills the square, with partial tiles
        // at the right and bottom edges when the side is not a multiple of the tile size.
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(pattern).drawRect(0, 0, side, side, paint);
        return pattern;
    }
}
