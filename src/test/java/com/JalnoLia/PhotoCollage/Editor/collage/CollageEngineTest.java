/*
 * Checks the collage geometry: LayoutTemplate's grid and scrapbook layouts, ImagePiece's fit,
 * transform tools, spacing, clipping and frame handles, and ViewUtils' angle, sample-size and
 * decoding helpers. Grid rows are checked by sampling a lattice of points and counting how many
 * piece polygons hold each one, using the strict inside test in. A piece's transform is read back
 * by copying its nine matrix values into an android Matrix and mapping a corner of the photo. Each
 * test builds its own bitmaps, so no state passes between tests.
 */
package com.JalnoLia.PhotoCollage.Editor.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;

import com.JalnoLia.PhotoCollage.Editor.collage.layout.LayoutTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CollageEngineTest {

    /** Whether (x, y) is strictly inside the convex polygon p, whose vertices turn clockwise on screen. */
    private static boolean in(float[] p, float x, float y) {
        // For each edge a to b, wrapping from the last vertex to the first by modulo, the cross
        // product of the edge with the point must be positive; with y pointing down this holds
        // inside a clockwise polygon. For the square (0,0),(100,0),(100,100),(0,100) and the point
        // (50,50), the first edge gives 100*50 - 0*50 = 5000 > 0. A point on an edge gives 0 and
        // counts as outside, so shared borders are never counted twice.
        for (int i = 0; i < p.length; i += 2) {
            float ax = p[i], ay = p[i + 1], bx = p[(i + 2) % p.length], by = p[(i + 3) % p.length];
            if ((bx - ax) * (y - ay) - (by - ay) * (x - ax) <= 0) return false;
        }
        return true;
    }

    @Test
    public void gridRowsTileTheAreaAndScrapbookOverlaps() {
        // Counts outside 1 to 9 give null; presets holds one entry per count, and each entry's
        // length is that count's number of rows.
        assertNull(LayoutTemplate.create(0, 300, 300, false));
        assertNull(LayoutTemplate.create(10, 300, 300, false));
        for (int n = 1; n <= 9; n++) {
            assertEquals(LayoutTemplate.presets[n - 1].length, LayoutTemplate.create(n, 300, 300, false).rows.size());
            // Square, landscape and portrait areas: every row must tile each of them.
            for (int[] size : new int[][]{{300, 300}, {320, 180}, {180, 320}}) {
                LayoutTemplate t = LayoutTemplate.create(n, size[0], size[1], false);
                assertEquals(LayoutTemplate.presets[n - 1].length, t.rows.size());
                for (LayoutTemplate.Row row : t.rows) {
                    assertEquals(n, row.pieces.size());
                    // getOrder is -1 when no photo is layered; the assertion below pins any other
                    // value to n - 1.
                    int front = row.getOrder();
                    // A mask row lays its last photo, masked, over the tiles of the others.
                    assertTrue(front == -1 || front == n - 1 && row.slots.get(0).index == front && row.slots.get(0).maskId != 0);
                    // front can be 0 only when n is 1, which leaves no other pieces to test.
                    if (front == 0) continue;
                    // Steps of 6.1 and 5.3 with odd offsets keep the samples off whole-number cut
                    // lines, where the strict test would count no piece at all.
                    for (float x = 0.37f; x < size[0]; x += 6.1f)
                        for (float y = 0.41f; y < size[1]; y += 5.3f) {
                            // Each sample must lie in exactly one of the other pieces: 0 means a
                            // gap, 2 an overlap.
                            int hits = 0;
                            for (int i = 0; i < n; i++) if (i != front && in(row.pieces.get(i), x, y)) hits++;
                            assertEquals("n=" + n + " at " + x + "," + y, 1, hits);
                        }
                }
            }
            // Scrapbook mode gives one row, and its first two pieces must overlap whenever there
            // are at least two.
            LayoutTemplate s = LayoutTemplate.create(n, 300, 300, true);
            assertEquals(1, s.rows.size());
            assertEquals(n, s.rows.get(0).pieces.size());
            if (n > 1) assertTrue(overlap(s.rows.get(0).pieces.get(0), s.rows.get(0).pieces.get(1)));
        }
        // The first 4-photo page is two bands of two: piece 0's edges run top, right, bottom, left.
        assertArrayEquals(new int[]{-1, 1, 2, -1}, LayoutTemplate.create(4, 300, 300, false).rows.get(0).slotIds(0));
    }

    /**
     * Box overlap of two rectangles given top-left first and clockwise: index 0 is left, 1 top, 2
     * right, and 5, the third vertex's y, is bottom.
     */
    private static boolean overlap(float[] a, float[] b) {
        return Math.max(a[0], b[0]) < Math.min(a[2], b[2]) && Math.max(a[1], b[1]) < Math.min(a[5], b[5]);
    }

    /**
     * Maps one bitmap point through the piece's 3x3 matrix into canvas coordinates.
     */
    private static float[] mapped(ImagePiece p, float x, float y) {
        float[] v = new float[9];
        p.getMatrixValues(v);
        Matrix m = new Matrix();
        m.setValues(v);
        float[] pt = {x, y};
        m.mapPoints(pt);
        return pt;
    }

    @Test
    public void gridPieceToolsSpacingCornersAndHits() {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        float[] square = {0, 0, 100, 0, 100, 100, 0, 100};
        ImagePiece p = new ImagePiece(square, photo, new int[]{-1, -1, -1, -1}, 10, 20, false, 0, false, null, null, 100);
        // Fill: 40x20 scaled 5x to cover the 100 px square at (10, 20), centered.
        assertArrayEquals(new float[]{-40, 20}, mapped(p, 0, 0), 0.01f);
        // The area is the 100x100 cell, and contains uses the cell moved by (10, 20), so x 5 falls
        // outside.
        assertEquals(10000, p.getArea(), 0.01f);
        assertTrue(p.contains(15, 25));
        assertFalse(p.contains(5, 25));
        // Filter 0 fits instead: scale min(2.5, 5) = 2.5 gives 100x50, placed at x 10 and centred
        // at y 20 + (100 - 50)/2 = 45.
        p.setFilter(0);
        assertArrayEquals(new float[]{10, 45}, mapped(p, 0, 0), 0.01f);
        // Turn right keeps inside mode: the 50x100 photo's top-left goes to the top-right.
        p.setFilter(2);
        // Turned, the photo is 20x40 and fits at 2.5 as 50x100, centred at x 10 + 25 = 35, so that
        // corner lands at 35 + 50 = 85.
        assertArrayEquals(new float[]{85, 20}, mapped(p, 0, 0), 0.01f);
        // Filters 4 and 5 move the corner from (85, 20) to (35, 20) and then (35, 120), matching a
        // left-right mirror followed by a top-bottom mirror of the 50x100 image.
        p.setFilter(4);
        assertArrayEquals(new float[]{35, 20}, mapped(p, 0, 0), 0.01f);
        p.setFilter(5);
        assertArrayEquals(new float[]{35, 120}, mapped(p, 0, 0), 0.01f);
        // Filter 8 multiplies the scale by 1.1 and filter 9 undoes it.
        float scale = p.getScale();
        p.setFilter(8);
        assertEquals(scale * 1.1f, p.getScale(), 0.001f);
        p.setFilter(9);
        assertEquals(scale, p.getScale(), 0.001f);
        p.setFilter(1);
        assertArrayEquals(new float[]{10, 70}, mapped(p, 20, 0), 0.01f);
        // Spacing 1000 over a 100 px cell is a 10 px gap on every border edge.
        p.setSpacing(1000, 100, 100);
        // The cell runs from x 10 to 110; a 10 px gap moves the left edge to 20 and the right edge
        // to 100.
        assertEquals(20, p.bounds.left, 0.01f);
        assertEquals(100, p.bounds.right, 0.01f);
        // The canvas leaves room for the cell at (10, 20); x 15 lies in the left gap and stays
        // transparent, while (21, 31) sits just inside the gapped corner.
        Bitmap out = Bitmap.createBitmap(120, 140, Bitmap.Config.ARGB_8888);
        p.draw(new Canvas(out), 120, 140, 1, false);
        assertEquals(Color.RED, out.getPixel(60, 70));
        assertEquals(Color.RED, out.getPixel(21, 31));
        assertEquals(0, out.getPixel(15, 70));
        // A 40 px corner radius rounds that corner away, so (21, 31) is no longer painted while
        // the centre still is.
        p.setPathEffect(new CornerPathEffect(40));
        out.eraseColor(0);
        p.draw(new Canvas(out), 120, 140, 1, false);
        assertEquals(0, out.getPixel(21, 31));
        assertEquals(Color.RED, out.getPixel(60, 70));
        // Reshaped to a 200x100 cell, the photo still covers it.
        p.updateShape(new float[]{0, 0, 200, 0, 200, 100, 0, 100}, null, 0, 0, false, 0, 200, 100);
        // The area follows the new 200x100 polygon. The check below maps the photo's opposite
        // corners to confirm they span the whole cell on both axes.
        assertEquals(20000, p.getArea(), 0.01f);
        assertTrue(p.contains(190, 90));
        float[] a = mapped(p, 0, 0), b = mapped(p, 40, 20);
        assertTrue(Math.min(a[0], b[0]) <= 0 && Math.max(a[0], b[0]) >= 200 && Math.min(a[1], b[1]) <= 0 && Math.max(a[1], b[1]) >= 100);
    }

    @Test
    public void scrapbookFrameHandlesTurnAndScale() {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ImagePiece p = new ImagePiece(new float[]{0, 0, 100, 0, 100, 100, 0, 100}, photo, null, 0, 0, true, 0, true, icon, icon, 120);
        // The frame takes the photo's aspect inside its rect.
        assertEquals(25, p.rect.top, 0.01f);
        assertEquals(75, p.rect.bottom, 0.01f);
        // (2, 27) is near the frame's left-top corner and (98, 73) near its right-bottom; the
        // rotate handle is hit only at the latter.
        assertTrue(p.hitsResize(2, 27));
        assertTrue(p.hitsRotate(98, 73));
        assertFalse(p.hitsRotate(2, 27));
        assertTrue(p.contains(95, 50));
        // A quarter turn about (50, 50) makes the frame 50 wide and 100 high, so x 95 falls
        // outside and y 95 inside. The first four handle values are (50, 50), the centre, and (25,
        // 100), where the right-bottom corner (100, 75) lands.
        p.rotate(90);
        assertArrayEquals(new float[]{50, 50, 25, 100}, java.util.Arrays.copyOf(p.getHandlePoints(), 4), 0.01f);
        assertFalse(p.contains(95, 50));
        assertTrue(p.contains(50, 95));
        // Scaling by 2 sets getScale to 2, and moving 10 right shifts the first handle x from 50
        // to 60.
        p.scale(2, 2);
        assertEquals(2, p.getScale(), 0.001f);
        p.translate(10, 0);
        assertEquals(60, p.getHandlePoints()[0], 0.01f);
        // A 30x30 photo makes the frame square, and its area stays 20000, that of the 100x50 frame
        // at scale 2 (200 x 100), so the scale is kept.
        p.setBitmap(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888), true);
        assertEquals(p.rect.width(), p.rect.height(), 0.01f);
        assertEquals(20000, p.getArea(), 1f);
    }

    @Test
    public void viewUtilsAnglesSizesAndDecoding() throws Exception {
        // (10, 5) lies straight right of (0, 5), which is angle 0.
        assertEquals(0, ViewUtils.angleBetween(10, 5, 0, 5), 0.001f);
        // Screen angles turn clockwise: straight below is 90 degrees.
        assertEquals(90, ViewUtils.angleBetween(0, 10, 0, 0), 0.001f);
        Context ctx = RuntimeEnvironment.getApplication();
        // For 3 images the size equals the display's longer side capped at 1500; for 9 it is a
        // third of that, with a tolerance of 1 for integer rounding.
        int three = ViewUtils.calcSampleSize(ctx, 3, 1500f);
        assertEquals(three / 3, ViewUtils.calcSampleSize(ctx, 9, 1500f), 1);
        assertEquals(Math.min(1500, Math.max(ctx.getResources().getDisplayMetrics().widthPixels, ctx.getResources().getDisplayMetrics().heightPixels)), three);
        File f = new File(ctx.getCacheDir(), "p.png");
        Bitmap src = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The 400x200 PNG decoded with a limit of 100 keeps 2:1, giving 100x50.
        Bitmap small = ViewUtils.loadFile(f.getPath(), 100, false);
        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());
        // With the frame flag the result has a white border: a white corner, blue inside, and a
        // width that differs from the plain decode.
        Bitmap framed = ViewUtils.loadFile(f.getPath(), 100, true);
        assertEquals(Color.WHITE, framed.getPixel(0, 0));
        assertEquals(Color.BLUE, framed.getPixel(50, 27));
        assertNotEquals(small.getWidth(), framed.getWidth());
        File bad = new File(ctx.getCacheDir(), "bad.png");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("no image".getBytes());
        }
        // Bytes that are not an image decode to null rather than throwing.
        assertNull(ViewUtils.loadFile(bad.getPath(), 100, false));
    }
}
