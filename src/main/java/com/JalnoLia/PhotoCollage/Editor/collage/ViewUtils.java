/*
 * Static helpers for the collage editor: dp conversion, a direction angle, a decode size per
 * photo, and photo loading. Loading reads a MediaStore path or a file, decodes it with
 * power-of-two subsampling followed by exact downscaling, applies the rotation and can add a white
 * border. Every intermediate bitmap that gets replaced is recycled, so the caller holds only the
 * returned one.
 */
package com.JalnoLia.PhotoCollage.Editor.collage;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

/**
 * Sizes, angles and photo decoding for the collage editor.
 */
public class ViewUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 48 dp at density 2.625 gives 126 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The screen angle in degrees (clockwise positive) of the direction from (x2, y2) to (x1, y1).
     */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    /**
     * The long side, in px, each of count photos is decoded to: maxSize capped by the screen's
     * long side, shared by rows of three, so up to three photos get it whole.
     */
    public static int calcSampleSize(Context context, int count, float maxSize) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float side = Math.min(maxSize, Math.max(metrics.widthPixels, metrics.heightPixels));
        // With side 2048, six photos get 2048 * 3 / 6 = 1024. The floor of 1 keeps the result
        // positive for very large counts.
        return Math.max(1, (int) (side * 3 / count));
    }

    /**
     * Decodes the MediaStore photo with this id (through its _data path) to a long side of at
     * most size, turned by its orientation in degrees. A scrapbook photo gets a white print
     * border. Null when the id has no row or the file does not decode.
     */
    public static Bitmap loadPhoto(Context context, long id, int orientation, int size, boolean scrapBook) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            // Stops at the first row whose id matches. The cursor is closed either way, and a null
            // cursor just leaves path null.
            while (path == null && cursor.moveToNext()) {
                if (cursor.getLong(0) == id) {
                    path = cursor.getString(1);
                }
            }
            cursor.close();
        }
        Bitmap bitmap = path == null ? null : decode(path, size);
        if (bitmap != null && orientation % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(orientation);
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            // createBitmap can return its source, so the source is recycled only when a new bitmap
            // was made.
            if (turned != bitmap) {
                bitmap.recycle();
            }
            bitmap = turned;
        }
        return scrapBook ? framed(bitmap) : bitmap;
    }

    /**
     * Decodes a file to a long side of at most size; a scrapbook photo gets a white print border.
     * Null when it does not decode.
     */
    public static Bitmap loadFile(String path, int size, boolean scrapBook) {
        Bitmap bitmap = decode(path, size);
        return scrapBook ? framed(bitmap) : bitmap;
    }

    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // The bounds-only decode leaves outWidth and outHeight non-positive when the file cannot
        // be read as an image.
        if (longSide <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved result would still reach size, so the decoded
        // image stays at least size long. For example, 4000 px at size 900 stops at a sample size
        // of 4, giving 1000 px.
        while (longSide / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The remaining excess is removed exactly: 1000 x 750 at size 900 scales by 0.9 to 900 x
        // 675, with each side at least 1 px.
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= size) {
            return bitmap;
        }
        float s = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * s)), Math.max(1, Math.round(bitmap.getHeight() * s)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * The photo on a white border of 1/30 of its long side.
     */
    private static Bitmap framed(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // A 900 x 675 photo gets a 30 px border and a 960 x 735 result. Tiny photos still get at
        // least 1 px.
        int border = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 30);
        Bitmap framed = Bitmap.createBitmap(bitmap.getWidth() + 2 * border, bitmap.getHeight() + 2 * border, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, border, border, null);
        // The input is recycled here, so loadPhoto and loadFile must not use it after framing.
        bitmap.recycle();
        return framed;
    }
}
