/*
 * Checks ImageUtils' bitmap helpers on tiny hand-made bitmaps, judging each result by where a
 * known red or blue pixel ends up. The TemporaryFolder rule gives each test a fresh directory for
 * the save check.
 */
package com.JalnoLia.PhotoCollage.Editor.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 2x1: red on the left, blue on the right. */
    private static Bitmap redBlue() {
        Bitmap b = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        b.setPixel(0, 0, Color.RED);
        b.setPixel(1, 0, Color.BLUE);
        return b;
    }

    @Test
    public void rotateAndFlipMovePixels() {
        // The 2x1 image turned 90 degrees becomes 1x2 with red on top; turned -90, blue is on top.
        // Each flip moves blue to the origin.
        Bitmap right = ImageUtils.rotate(redBlue(), 90);
        assertEquals(1, right.getWidth());
        assertEquals(Color.RED, right.getPixel(0, 0));
        assertEquals(Color.BLUE, ImageUtils.rotate(redBlue(), -90).getPixel(0, 0));
        assertEquals(Color.BLUE, ImageUtils.flipHorizontal(redBlue()).getPixel(0, 0));
        assertEquals(Color.BLUE, ImageUtils.flipVertical(right).getPixel(0, 0));
    }

    @Test
    public void alphaScaleAndPattern() {
        // 0.6 of 255 is 153, hex 99, so opaque red keeps its colour and only the alpha byte
        // changes.
        assertEquals(0x99FF0000, ImageUtils.applyAlpha(Color.RED, 0.6f));
        // A null bitmap gives null; a limit of 10 brings 100x50 down to 10x5, keeping 2:1.
        assertNull(ImageUtils.scaleDown(null, 2));
        Bitmap small = ImageUtils.scaleDown(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 10);
        assertEquals(10, small.getWidth());
        assertEquals(5, small.getHeight());

        Bitmap tile = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.BLUE);
        tile.setPixel(0, 0, Color.RED);
        // The pattern is a square as wide as the system display. Red at (side-2, side-2) and blue
        // one pixel to its right show the 2x2 tile repeating from the origin.
        Bitmap pattern = ImageUtils.createPattern(tile);
        int side = Resources.getSystem().getDisplayMetrics().widthPixels;
        assertEquals(side, pattern.getWidth());
        assertEquals(side, pattern.getHeight());
        assertEquals(Color.RED, pattern.getPixel(side - 2, side - 2));
        assertEquals(Color.BLUE, pattern.getPixel(side - 1, side - 2));

        // The 30x10 source comes back 10x10, a square at its shorter side.
        Bitmap source = ImageUtils.createBlurSource(Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888));
        assertEquals(10, source.getWidth());
        assertEquals(10, source.getHeight());
    }

    @Test
    public void saveBitmapMakesTheFolder() {
        // The nested a/b folders don't exist yet, so saveBitmap must create them, and the file
        // read back must keep the blue pixel.
        File file = new File(tmp.getRoot(), "a/b/out.png");
        assertTrue(ImageUtils.saveBitmap(file.getPath(), redBlue()));
        assertEquals(Color.BLUE, ImageUtils.loadAsset(file.getPath()).getPixel(1, 0));
    }
}
