/*
 * Drives CollageActivity end to end under Robolectric. setUp registers a fake MediaStore provider
 * that serves rows from files. photo writes test images to the cache folder and records their
 * paths. start launches the activity with those ids and idles the main looper until the collage
 * view appears or the activity finishes. Helpers render the collage to a bitmap, find pixels by
 * colour, and send synthetic touches, tab selections, list clicks and dialog confirmations. The
 * tests check drawings, started intents, toasts and child counts. The files list is shared with
 * the provider, and holding its lock stalls photo loading.
 */
package com.JalnoLia.PhotoCollage.Editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.collage.layout.LayoutTemplate;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.function.BooleanSupplier;

/**
 * The collage editor's jobs, started as PickImageActivity starts it, with photos served by a
 * MediaStore provider. Each photo is one colour with a black block top left, so turns show.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {
    /**
     * One opaque colour per photo index; photos(n) takes the first n, so n is at most nine.
     */
    private static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFFFF00FF, 0xFF00FFFF, 0xFF800000, 0xFF008000, 0xFF000080};
    /**
     * Colours the tests look for after picking the first sticker and the first pattern tile; they
     * are only counted, never drawn here.
     */
    private static final int STICKER = 0xFFE53939, PATTERN = 0xFF6A39E5;
    /**
     * Photo paths in id order: the provider gives the file at index i the id i + 1. The list also
     * serves as the lock that blocks queries.
     */
    private final List<String> files = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Added to each event time and advanced by 1000 ms per gesture, so every gesture starts a
     * second after the one before.
     */
    private long clock;

    @Before
    public void setUp() {
        // Both storage permissions are granted up front, so the activity's permission checks pass
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's side: the app's data folder (its temp files) and the save folder Main makes.
        new File("/data/data/" + app.getPackageName()).mkdirs();
        new File(Environment.getExternalStorageDirectory() + AppConstants.FOLDER_PATH).mkdirs();
        // Registered under MediaStore.AUTHORITY, this provider answers every content URI on that
        // authority, whatever its path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                synchronized (files) { // a test that holds files keeps the photos loading
                    List<String> names = Arrays.asList("_id", "_display_name", "_data", "bucket_id", "bucket_display_name", "orientation", "date_added");
                    // A null projection means all columns, as the query contract of a content
                    // provider allows.
                    String[] cols = projection != null ? projection : names.toArray(new String[0]);
                    MatrixCursor c = new MatrixCursor(cols);
                    String last = uri.getLastPathSegment();
                    // The id comes from a numeric last path segment, or else from the first
                    // selection argument; with neither, every file is returned.
                    String id = last.matches("\\d+") ? last : args != null && args.length > 0 ? args[0] : null;
                    for (int i = 0; i < files.size(); i++) {
                        if (id != null && !id.equals(String.valueOf(i + 1))) continue;
                        // Values follow the order of names: id i+1, name, path, bucket 1, "Test",
                        // orientation 0 and date_added i. Photo 2, for example, gives {3, "p2",
                        // path, 1, "Test", 0, 2}.
                        Object[] all = {i + 1, "p" + i, files.get(i), 1, "Test", 0, i}, row = new Object[cols.length];
                        // Values are copied in the caller's projection order, so a requested
                        // column must be one of names.
                        for (int k = 0; k < cols.length; k++) row[k] = all[names.indexOf(cols[k])];
                        c.addRow(row);
                    }
                    return c;
                }
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String s, String[] a) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues v, String s, String[] a) {
                return 0;
            }
        });
    }

    /** Writes a photo file (colour with a black block top left, or bytes no decoder reads); returns its id. */
    private long photo(int color) throws Exception {
        File f = new File(app.getCacheDir(), "photo" + files.size() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (color == 0) {
                out.write("not an image".getBytes());
            } else {
                // The black block covers 40 of the 80 columns and 15 of the 60 rows at the top
                // left, so any turn or mirror moves it.
                Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
                b.eraseColor(color);
                for (int x = 0; x < 40; x++) for (int y = 0; y < 15; y++) b.setPixel(x, y, Color.BLACK);
                // PNG keeps the colours exact despite the .jpg name, so near() matches them within
                // its tolerance.
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        files.add(f.getAbsolutePath());
        // After the add, the size equals the new index plus one, which is the id the provider
        // gives this file.
        return files.size();
    }

    private long[] photos(int n) throws Exception {
        long[] ids = new long[n];
        for (int i = 0; i < n; i++) ids[i] = photo(COLORS[i]);
        return ids;
    }

    private CollageActivity start(long[] ids, boolean scrapBook) throws InterruptedException {
        Intent intent = new Intent(app, CollageActivity.class);
        intent.putExtra("photo_id_list", ids);
        // All orientations are 0, matching the provider's orientation column.
        intent.putExtra("photo_orientation_list", new int[ids.length]);
        intent.putExtra("is_scrap_book", scrapBook);
        return start(intent);
    }

    private CollageActivity start(Intent intent) throws InterruptedException {
        CollageActivity a = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // Loading can finish off the main thread, so the looper idles until rlMainMirror has a
        // child or the activity finishes.
        idleUntil(() -> canvas(a) != null || a.isFinishing());
        return a;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of 10 ms, about 30 seconds. After that it returns without failing,
        // and the caller's own assertions decide.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs whatever the step that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View canvas(Activity a) {
        ViewGroup mirror = a.findViewById(R.id.rlMainMirror);
        // The collage view is rlMainMirror's first child, and null until one is added.
        return mirror.getChildCount() == 0 ? null : mirror.getChildAt(0);
    }

    /** Lays the window out and draws the collage view (through its parent, as the window does). */
    private static Bitmap shot(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        View d = a.getWindow().getDecorView(), v = a.findViewById(R.id.rlMainMirror);
        // Measuring and laying out the decor at its current size gives rlMainMirror real
        // dimensions; otherwise it could be 0×0, which createBitmap rejects.
        layout(d, d.getWidth(), d.getHeight());
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    private static boolean near(int p, int c) {
        // Alpha is ignored, and each channel may differ by up to 9, so lightly blended pixels
        // still match.
        return Math.abs(Color.red(p) - Color.red(c)) < 10 && Math.abs(Color.green(p) - Color.green(c)) < 10 && Math.abs(Color.blue(p) - Color.blue(c)) < 10;
    }

    /** The pixels (every second row and column) that are (or, is false, are not) near colour c. */
    private static List<Point> find(Bitmap b, int c, boolean is) {
        List<Point> found = new ArrayList<>();
        // Only every second row and column is sampled, so results are about a quarter of the true
        // pixels. A count above 20 means roughly 80 matching pixels or more.
        for (int y = 0; y < b.getHeight(); y += 2)
            for (int x = 0; x < b.getWidth(); x += 2)
                if (near(b.getPixel(x, y), c) == is) found.add(new Point(x, y));
        return found;
    }

    private static Rect box(Bitmap b, int c, boolean is) {
        Rect r = new Rect();
        // Each sample adds a 1×1 rect. With no match the rect stays empty, which callers test with
        // isEmpty.
        for (Point p : find(b, c, is)) r.union(p.x, p.y, p.x + 1, p.y + 1);
        return r;
    }

    /** The middle one, in scan order, of the pixels of colour c. */
    private static Point at(Bitmap b, int c) {
        List<Point> found = find(b, c, true);
        // This is always a pixel of colour c, but not necessarily the centre of its area. If
        // nothing matches, get throws.
        return found.get(found.size() / 2);
    }

    private static int count(Bitmap b, int c) {
        return find(b, c, true).size();
    }

    private MotionEvent ev(int action, float... xy) {
        // The arguments are x,y pairs, one per pointer, and the pointer ids run 0, 1, … in that
        // order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
            pc[i].pressure = pc[i].size = 1;
        }
        long t = SystemClock.uptimeMillis() + clock;
        // Down time and event time share one value. The remaining arguments give meta and button
        // state 0, precision 1, and device, edge flags, source and flags all 0.
        return MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A single-finger gesture through the given points (a tap when there is one point). */
    private void touch(View v, float... xy) {
        clock += 1000;
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        // The pairs between the first and the last become moves; with a single pair there are
        // none, and the gesture is a tap there.
        for (int i = 2; i < xy.length; i += 2) v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Finger 0 stays at x0, y0; finger 1 moves from offset (dx0, dy0) to (dx1, dy1). */
    private void twoFingers(View v, float x0, float y0, float dx0, float dy0, float dx1, float dy1) {
        clock += 1000;
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, x0, y0));
        // The pointer-index bits mark index 1, the second finger, as the pointer going down.
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y0, x0 + dx0, y0 + dy0));
        // Ten moves step finger 1 linearly. With dx0 200 and dx1 300, the spread grows from 200 to
        // 300 px, a pinch of 1.5×.
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, x0, y0, x0 + dx0 + (dx1 - dx0) * i / 10, y0 + dy0 + (dy1 - dy0) * i / 10));
        // Finger 1 lifts first at its final offset, and then finger 0 ends the gesture with
        // ACTION_UP.
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y0, x0 + dx1, y0 + dy1));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x0, y0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tab(Activity a, int tabsId, int i) {
        ((TabLayout) a.findViewById(tabsId)).getTabAt(i).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickItem(View parent, int listId, int position) {
        RecyclerView rv = parent.findViewById(listId);
        // A fixed layout 2000 px wide binds enough items for findViewHolderForAdapterPosition to
        // find the position; an item that is not bound gives null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 2000, 100);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MaterialDialog dialog() {
        // The most recently shown dialog; the cast fails if it is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickGrid(int position) {
        GridView grid = dialog().getCustomView().findViewById(R.id.gridPageFragment);
        // Passes a null view with the position used as the id, and the grid's item click listener
        // receives it.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that the step changes the drawn collage; returns the new drawing. */
    private static Bitmap changes(Activity a, Bitmap before, String what, Runnable step) {
        step.run();
        Bitmap after = shot(a);
        // sameAs compares size, config and pixels, so a single changed pixel passes.
        assertFalse(what + " changes the drawing", after.sameAs(before));
        return after;
    }

    @Test
    public void gridCollageShowsEveryPhotoAndEdits() throws Exception {
        // The padding slider moves while the photo still loads; the photo then loads as usual.
        Intent loading = new Intent(app, CollageActivity.class).putExtra("photo_id_list", photos(1)).putExtra("photo_orientation_list", new int[1]);
        CollageActivity early;
        // Holding the files lock blocks the provider's query, so the slider moves before any photo
        // has loaded.
        synchronized (files) {
            early = Robolectric.buildActivity(CollageActivity.class, loading).setup().get();
            ((SeekBar) early.findViewById(R.id.sb_padding)).setProgress(15);
        }
        idleUntil(() -> canvas(early) != null);
        assertTrue(canvas(early) != null);
        // Nine photos have five layout pages; photos 7 and 8 swap by tap, Swap, tap.
        CollageActivity nine = start(photos(9), false);
        // The last two photos; each point lies inside its photo's colour.
        Point p7 = at(shot(nine), COLORS[7]), p8 = at(shot(nine), COLORS[8]);
        touch(canvas(nine), p7.x, p7.y);
        tab(nine, R.id.itemTabsTools, 1);
        touch(canvas(nine), p8.x, p8.y);
        // After the swap, the spot where photo 8 was drawn shows photo 7's colour.
        assertTrue("7 and 8 swap", near(shot(nine).getPixel(p8.x, p8.y), COLORS[7]));

        CollageActivity a = null;
        // Each count starts a fresh activity with fresh photos. a keeps the last one, the
        // two-photo collage, for the rest of the test.
        for (int n : new int[]{9, 3, 2}) {
            a = start(photos(n), false);
            Bitmap b = shot(a);
            for (int i = 0; i < n; i++) assertTrue(n + " photos, photo " + i + " shown", count(b, COLORS[i]) > 20);
        }
        final CollageActivity act = a;
        View cv = canvas(a), root = a.getWindow().getDecorView();
        Bitmap b = shot(a);
        // Tools on a piece: a tap opens them; each changes the piece; they end where they began.
        Point p0 = at(b, COLORS[0]);
        touch(cv, p0.x, p0.y);
        assertEquals(View.VISIBLE, a.findViewById(R.id.itemTabsTools).getVisibility());
        // Each listed tool tab must change the drawing. Tabs 8 and 9 are pressed twice, so a
        // repeated press must change it too.
        for (int t : new int[]{3, 2, 6, 7, 8, 8, 9, 9, 10, 11}) {
            // Copied to a final local so the lambda can capture it.
            final int tool = t;
            b = changes(a, b, "tool " + t, () -> tab(act, R.id.itemTabsTools, tool));
        }
        tab(a, R.id.itemTabsTools, 1);
        // With two photos, the swap brings photo 1 to photo 0's point.
        assertTrue("two photos swap at once", near(shot(a).getPixel(p0.x, p0.y), COLORS[1]));
        // Filter, then crop from the photo again.
        touch(cv, p0.x, p0.y);
        tab(a, R.id.itemTabsTools, 4);
        // Item 0 of the filter list, whose result the next assertion expects to be grey.
        clickItem(dialog().getCustomView(), R.id.recycler_filter, 0);
        ok();
        int px = shot(a).getPixel(p0.x, p0.y);
        // Equal red, green and blue channels make the pixel grey.
        assertTrue("mono filter: " + Integer.toHexString(px), Color.red(px) == Color.green(px) && Color.green(px) == Color.blue(px));
        tab(a, R.id.itemTabsTools, 5);
        ok();
        // The crop starts again from the photo, so the point shows photo 1's plain colour again,
        // without the filter.
        assertTrue("crop", near(shot(a).getPixel(p0.x, p0.y), COLORS[1]));

        b = changes(a, shot(a), "second layout", () -> clickItem(root, R.id.recycler_style, 1));
        tab(a, R.id.tabs, 5);
        b = changes(a, b, "16:9", () -> clickItem(root, R.id.recycler_ratio, 9));
        // The box of pixels not near 0xFF888888; its width set against its height tells the
        // ratio's shape.
        Rect r = box(b, 0xFF888888, false);
        // 16:9 is about 1.78, so the width must be more than 1.5 times the height.
        assertTrue("16:9 is wide: " + r, r.width() > r.height() * 3 / 2);
        r = box(changes(a, b, "9:16", () -> clickItem(root, R.id.recycler_ratio, 10)), 0xFF888888, false);
        assertTrue("9:16 is tall: " + r, r.height() > r.width() * 3 / 2);
        // Ratio item 0 brings back the first ratio before the sliders are tested.
        clickItem(root, R.id.recycler_ratio, 0);
        tab(a, R.id.tabs, 4);
        b = changes(a, shot(a), "padding", () -> ((SeekBar) act.findViewById(R.id.sb_padding)).setProgress(15));
        b = changes(a, b, "round", () -> ((SeekBar) act.findViewById(R.id.sb_round)).setProgress(60));
        changes(a, b, "size", () -> ((SeekBar) act.findViewById(R.id.sb_size)).setProgress(40));
        // Backgrounds replace each other: colour, pattern (tiled), blur of the first photo, colour.
        tab(a, R.id.tabs, 2);
        View picker = a.findViewById(R.id.lineColorPick);
        int color = a.getResources().getIntArray(R.array.color_items)[5];
        // 5.5/12 of the width is the middle of the sixth of twelve equal cells, matching
        // color_items[5]; y 5 is near the picker's top.
        touch(picker, picker.getWidth() * 5.5f / 12, 5);
        assertTrue("colour background", count(shot(a), color) > 20);
        tab(a, R.id.tabs, 1);
        pickGrid(0);
        b = shot(a);
        // No matches left means the colour is gone, not layered under the pattern.
        assertEquals("pattern replaces the colour", 0, count(b, color));
        assertTrue("pattern tiles", count(b, PATTERN) > 20);
        tab(a, R.id.tabs, 3);
        assertEquals("blur replaces the pattern", 0, count(shot(a), PATTERN));
        tab(a, R.id.tabs, 2);
        touch(picker, picker.getWidth() * 5.5f / 12, 5);
        assertTrue("colour replaces the blur", count(shot(a), color) > 20);
        // Stickers: one from ecoticon/ and one of text.
        ViewGroup stickers = a.findViewById(R.id.rlMainSticker);
        tab(a, R.id.tabs, 6);
        pickGrid(0);
        // Picking grid item 0 adds one view to rlMainSticker.
        assertEquals(1, stickers.getChildCount());
        tab(a, R.id.tabs, 7);
        ((EditText) dialog().getCustomView().findViewById(R.id.edtMain)).setText("Hello");
        // Laying out the dialog gives its views real sizes before OK runs.
        layout(dialog().getWindow().getDecorView(), 300, 400);
        ok();
        assertEquals(2, stickers.getChildCount());
        // Delete after confirming; the last piece cannot go.
        Point p1 = at(shot(a), COLORS[1]);
        touch(cv, p1.x, p1.y);
        // Taps again if the tools are still hidden after the first tap.
        if (a.findViewById(R.id.itemTabsTools).getVisibility() != View.VISIBLE) touch(cv, p1.x, p1.y);
        tab(a, R.id.itemTabsTools, 0);
        // OK confirms the delete dialog opened by tool tab 0.
        ok();
        b = shot(a);
        assertEquals("deleted", 0, count(b, COLORS[1]));
        Point p = at(b, COLORS[0]);
        touch(cv, p.x, p.y);
        tab(a, R.id.itemTabsTools, 0);
        // With one piece left, tool 0 shows this toast and deletes nothing.
        assertEquals(a.getString(R.string.strCanNotDel), ShadowToast.getTextOfLatestToast());
        // The blur's photo was deleted: the blur now comes from the photo left.
        tab(a, R.id.tabs, 3);
        // Pressing the blur tab again removes every colour pixel, so a blur is made even though
        // its first source photo is gone.
        assertEquals("blur replaces the colour", 0, count(shot(a), color));
    }

    @Test
    public void saveWritesPngAndOpensPreview() throws Exception {
        CollageActivity a = start(photos(3), false);
        tab(a, R.id.tabs, 6);
        pickGrid(0);
        // Next saves the collage, and the preview intent follows the save, so the test waits for
        // it.
        a.findViewById(R.id.tvToolbarNext).performClick();
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra(AppConstants.PATH_KEY);
        // The path must be the external storage root, then /CollageEditor/CollageEditor, digits
        // and .png.
        assertTrue(path, path.matches(Pattern.quote(Environment.getExternalStorageDirectory() + "/CollageEditor/CollageEditor") + "\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeFile(path);
        for (int i = 0; i < 3; i++) assertTrue("photo " + i + " saved", count(png, COLORS[i]) > 20);
        // The sticker from grid item 0 is in the file too, so stickers are drawn into the saved
        // image.
        assertTrue("sticker saved", count(png, STICKER) > 0);
        a.findViewById(R.id.tvToolbarBack).performClick();
        // Back shows a dialog instead of leaving at once.
        assertTrue("exit dialog", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scrapbookPiecesSelectMoveRotateDelete() throws Exception {
        CollageActivity a = start(photos(3), true);
        View cv = canvas(a);
        Bitmap b = shot(a);
        int n0 = count(b, COLORS[0]);
        Point p = at(b, COLORS[0]);
        // A tap brings photo 0 to the top with its handles.
        touch(cv, p.x, p.y);
        b = shot(a);
        // On top, photo 0 is no longer covered, so its count cannot fall.
        assertTrue("on top", count(b, COLORS[0]) >= n0);
        Rect top = box(b, COLORS[0], true);
        // Both handle colours must appear once a piece is selected.
        assertFalse("handles drawn", box(b, 0xFFF44336, true).isEmpty() || box(b, 0xFF2196F3, true).isEmpty());
        // Drag moves it.
        touch(cv, p.x, p.y, p.x + 10, p.y + 10, p.x + 30, p.y + 20);
        b = shot(a);
        Rect moved = box(b, COLORS[0], true);
        // The drag ends 30 px right and 20 px down, so the box must move by that much, within 3
        // px.
        assertEquals(top.left + 30, moved.left, 3);
        assertEquals(top.top + 20, moved.top, 3);
        // Two fingers: a pinch grows it, a turn turns it.
        int before = count(b, COLORS[0]);
        Rect m = box(b, COLORS[0], true);
        // Finger 0 sits 100 px left of the centre, and finger 1 goes from 200 to 300 px right of
        // finger 0. The spread grows 1.5×, so the area should grow well past the asserted 5/4.
        twoFingers(cv, m.centerX() - 100, m.centerY(), 200, 0, 300, 0);
        b = shot(a);
        assertTrue("pinch grows it", count(b, COLORS[0]) > before * 5 / 4);
        // Relative to finger 0, finger 1 moves from (200, 0) to (150, 150). That is a 45° turn,
        // with the spread shrinking to about 212 px.
        b = changes(a, b, "turn", () -> twoFingers(cv, m.centerX() - 100, m.centerY(), 200, 0, 150, 150));
        // Its handle turns and scales it.
        Point turn = at(b, 0xFF2196F3);
        int hx = turn.x, hy = turn.y;
        // Drags the 0xFF2196F3 handle by (20, 25) in two steps.
        b = changes(a, b, "handle", () -> touch(cv, hx, hy, hx + 10, hy + 10, hx + 20, hy + 25));
        // A tap selects photo 2; its other handle deletes it after confirming.
        Point p2 = at(b, COLORS[2]);
        touch(cv, p2.x, p2.y);
        // The 0xFFF44336 handle of photo 2, now selected, opens the delete confirmation.
        Point d = at(shot(a), 0xFFF44336);
        touch(cv, d.x, d.y);
        ok();
        assertEquals("deleted", 0, count(shot(a), COLORS[2]));

        // A single path in place of ids.
        Intent in = new Intent(app, CollageActivity.class).putExtra("is_scrap_book", true).putExtra("selected_image_path", files.get(1));
        assertTrue(count(shot(start(in)), COLORS[1]) > 20);
    }

    @Test
    public void undecodablePhotosAreDropped() throws Exception {
        // The middle file is text, so only two of the three ids load.
        CollageActivity a = start(new long[]{photo(COLORS[0]), photo(0), photo(COLORS[1])}, false);
        Bitmap b = shot(a);
        assertTrue(count(b, COLORS[0]) > 20 && count(b, COLORS[1]) > 20);
        // The layout strip offers the layouts of the two photos that loaded.
        RecyclerView styles = a.findViewById(R.id.recycler_style);
        assertEquals(LayoutTemplate.presets[1].length, styles.getAdapter().getItemCount());
        a = start(new long[]{photo(0)}, false);
        // When no photo decodes, the activity finishes and shows strloadFail.
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.strloadFail), ShadowToast.getTextOfLatestToast());
        // So is a single path that does not decode.
        a = start(new Intent(app, CollageActivity.class).putExtra("selected_image_path", files.get(1)));
        assertTrue(a.isFinishing());
    }
}
