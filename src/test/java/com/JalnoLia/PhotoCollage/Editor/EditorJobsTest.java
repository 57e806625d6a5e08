/*
 * Drives the two photo editors end to end under Robolectric, each opened with a generated 200x100
 * PNG whose path goes in the PATH_KEY extra. setUp writes that photo, and start builds an activity
 * and waits for its blurred background. The tests then switch tabs, tap colour cells, grid items
 * and buttons, and read pixels back from the rendered square, its background bitmap or its sticker
 * layer. Most helpers advance the paused main looper after each action, so posted work and layout
 * finish before the next check. near gives every colour check a small tolerance per channel.
 */
package com.JalnoLia.PhotoCollage.Editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.stickers.StickerCatalog;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of the Photo Square and SnapPic editors, each started as the picker starts it: PATH_KEY
 * holds a 200x100 photo, red on the left, blue on the right, with a green band along the top. The
 * editors halve it to 100x50; the square is 360 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class EditorJobsTest {
    /**
     * Colours painted into the test photo; checks compare against them through near rather than
     * exactly, since scaling can blend pixels at the edges.
     */
    static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Palette of the colour pickers, read from the same resource array, so the cell index i tapped
     * by pick corresponds to colors[i].
     */
    int[] colors;
    String photo;

    @Before
    public void setUp() throws Exception {
        // Granting storage permissions on the shadow application lets the editors read the photo
        // and write their save folder without a runtime prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The editors copy stickers and patterns through /data/data/<package>/temp.png, as on a device.
        new File("/data/data/" + app.getPackageName()).mkdirs();
        colors = app.getResources().getIntArray(R.array.color_items);
        // Red fill, blue over x 100..200, then green over rows 0..25 of both halves, so the green
        // band covers the top quarter of the photo.
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        c.drawColor(RED);
        p.setColor(BLUE);
        c.drawRect(100, 0, 200, 100, p);
        p.setColor(GREEN);
        c.drawRect(0, 0, 200, 25, p);
        // The editors receive this file path as a plain string, not a URI.
        File f = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = f.getPath();
    }

    <T extends Activity> T start(Class<T> type, boolean withPath) throws Exception {
        Intent intent = new Intent(app, type);
        if (withPath)
            intent.putExtra(AppConstants.PATH_KEY, photo);
        // setup runs create, start and resume with the intent, so the photo starts loading
        // straight away.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        if (withPath)
            waitFor(() -> ((ImageView) a.findViewById(R.id.image_blur)).getDrawable() != null);
        return a;
    }

    /**
     * Polls up to 500 times, sleeping 10 ms so loading threads can run and then draining the main
     * looper so their posted results land; the final assert fails the test if the condition never
     * held within about five seconds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle() {
        // Moves the paused main looper clock 200 ms forward, which runs delayed posts such as tab
        // callbacks and animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static Bitmap draw(View v) {
        // Renders the view into a new bitmap at its laid-out size; a view with no layout has zero
        // size, and createBitmap rejects that.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static int px(Activity a, int x, int y) {
        // rlPlayerVideo is the 360 px square, so x and y are square coordinates.
        return draw(a.findViewById(R.id.rlPlayerVideo)).getPixel(x, y);
    }

    static boolean near(int c, int e) {
        // Shifts 0, 8, 16 and 24 pick the blue, green, red and alpha bytes, each allowed to differ
        // by 12: 0xFFF40505 is near 0xFFFF0000 because its largest gap is 11.
        for (int s = 0; s < 32; s += 8)
            if (Math.abs((c >>> s & 255) - (e >>> s & 255)) > 12)
                return false;
        return true;
    }

    static Bitmap bg(Activity a) {
        // The cast assumes the editor sets a BitmapDrawable on the blurred background view.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image_blur)).getDrawable()).getBitmap();
    }

    static void tab(Activity a, int id, int i) {
        ((TabLayout) a.findViewById(id)).getTabAt(i).select();
        // Lets the tab listener and the layout change it triggers finish before the caller reads
        // the screen.
        idle();
    }

    static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event is recycled once dispatched
        // because obtain draws it from a pool.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the colour cell i of a LineColorPicker. */
    void pick(Activity a, int id, int i) {
        View v = a.findViewById(id);
        // Centre of cell i when the width is split evenly among colors.length cells: with width
        // 360 and 10 colours, cell 2 lies at 360 * 2.5 / 10 = 90. y 5 stays near the strip's top.
        float x = v.getWidth() * (i + .5f) / colors.length;
        touch(v, MotionEvent.ACTION_DOWN, x, 5);
        touch(v, MotionEvent.ACTION_UP, x, 5);
        idle();
    }

    static void clickItem(Activity a, int id, int position) {
        // The first idle lets the RecyclerView lay out its holders; before that,
        // findViewHolderForAdapterPosition returns null for an item that is not bound yet.
        idle();
        ((RecyclerView) a.findViewById(id)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    int assetColor(String name) throws Exception {
        // Pixel (24, 24) of a sticker asset under ecoticon/ serves as that sticker's colour, which
        // the tests look for at the centre of the sticker layer.
        return BitmapFactory.decodeStream(app.getAssets().open("ecoticon/" + name)).getPixel(24, 24);
    }

    /** Save writes the square as a PNG in the save folder and opens Preview with its path. */
    static void saveAndCheck(Activity a) throws Exception {
        // Captured before the click, so the saved file is compared with what was on screen at that
        // moment.
        Bitmap shown = draw(a.findViewById(R.id.rlPlayerVideo));
        a.findViewById(R.id.tvToolbarNext).performClick();
        // Polls, draining the looper between tries, until the start of Preview has been recorded.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra(AppConstants.PATH_KEY);
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/CollageEditor/CollageEditor"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image keeps the square's 360 px width. Four samples, left half, right half,
        // top edge and bottom-left corner, must match the screen exactly.
        assertEquals(360, saved.getWidth());
        for (int[] p : new int[][]{{90, 200}, {270, 200}, {180, 5}, {20, 340}})
            assertEquals(shown.getPixel(p[0], p[1]), saved.getPixel(p[0], p[1]));
    }

    @Test
    public void squareShowsPhotoOverBlurReblursOnReleaseAndSaves() throws Exception {
        PhotoSquareActivity a = start(PhotoSquareActivity.class, true);
        // The 100x50 photo fits the 360 px width as 360x180, centred over y 90..270, so the green
        // quarter spans y 90..135: (90,100) is green, (90,200) red and (270,200) blue.
        assertTrue(near(px(a, 90, 100), GREEN) && near(px(a, 90, 200), RED) && near(px(a, 270, 200), BLUE));
        Bitmap b = bg(a);
        // With the default blur, the bottom-left background pixel is mixed away from pure red.
        assertFalse(near(b.getPixel(0, b.getHeight() - 1), RED));
        SeekBar blur = a.findViewById(R.id.seekbarBlur);
        blur.setProgress(0);
        // The background is rebuilt in the release callback, so the test calls it after each
        // setProgress, as a finished drag would.
        a.onStopTrackingTouch(blur);
        b = bg(a);
        // At progress 0 the background corners keep the photo's plain colours: red bottom-left and
        // blue bottom-right.
        assertTrue(near(b.getPixel(0, b.getHeight() - 1), RED) && near(b.getPixel(b.getWidth() - 1, b.getHeight() - 1), BLUE));
        blur.setProgress(30);
        a.onStopTrackingTouch(blur);
        assertFalse(near(bg(a).getPixel(0, bg(a).getHeight() - 1), RED));
        saveAndCheck(a);
    }

    @Test
    public void squarePatternTilesTheBackgroundAndColourTintsIt() throws Exception {
        PhotoSquareActivity a = start(PhotoSquareActivity.class, true);
        // Tools-menu tab 1 opens the pattern list; its item 0 uses the first icon of the first
        // icon set as the tile.
        tab(a, R.id.tabsToolsMenu, 1);
        clickItem(a, R.id.recycler_pattern, 0);
        Bitmap tile = BitmapFactory.decodeResource(app.getResources(), StickerCatalog.getIconSets().get(0).getItems()[0]);
        int t = tile.getWidth();
        // Tiles of width t start at the background's origin, so (t + t/2, 2t + t/2) is a tile
        // centre and (t, 3t) is a tile's top-left corner.
        assertEquals(tile.getPixel(t / 2, t / 2), bg(a).getPixel(t + t / 2, 2 * t + t / 2));
        assertEquals(tile.getPixel(0, 0), bg(a).getPixel(t, 3 * t));
        tab(a, R.id.tabsToolsMenu, 2);
        pick(a, R.id.lineColorPick, 2);
        // (180, 5) lies above the photo, which starts at y 90, so it shows the background tinted
        // with colour cell 2.
        assertTrue(near(px(a, 180, 5), colors[2]));
    }

    @Test
    public void squareStickersFromTwoSetsAreAddedAndDeleted() throws Exception {
        PhotoSquareActivity a = start(PhotoSquareActivity.class, true);
        ViewGroup box = a.findViewById(R.id.rlMainSticker);
        GridView grid = a.findViewById(R.id.gridSticker);
        // Tab 3 opens the sticker grid. Adding a sticker closes the panel, which is why the tab is
        // selected again before the second pick.
        tab(a, R.id.tabsToolsMenu, 3);
        grid.performItemClick(null, 0, 0);
        tab(a, R.id.tabsToolsMenu, 3);
        // Item 1 of the sticker-set list switches the grid to the second set before that set's
        // first sticker is added.
        clickItem(a, R.id.recycler_sticker, 1);
        grid.performItemClick(null, 0, 0);
        idle();
        assertEquals(2, box.getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.viewSticker).getVisibility());
        // New stickers sit at the centre of the 360 px layer with the newest on top, so the centre
        // shows the second set's sticker.
        assertTrue(near(draw(box).getPixel(180, 180), assetColor(StickerCatalog.getStickerSets().get(1).prefix + "1")));
        // A down at (90, 90) in the newest sticker's own coordinates is expected to delete it,
        // which leaves the first set's sticker showing at the centre.
        touch(box.getChildAt(1), MotionEvent.ACTION_DOWN, 90, 90);
        assertEquals(1, box.getChildCount());
        assertTrue(near(draw(box).getPixel(180, 180), assetColor(StickerCatalog.getStickerSets().get(0).prefix + "1")));
    }

    @Test
    public void squareTextWithFontAndColourBecomesASticker() throws Exception {
        PhotoSquareActivity a = start(PhotoSquareActivity.class, true);
        ViewGroup box = a.findViewById(R.id.rlMainSticker);
        EditText edit = a.findViewById(R.id.edtMain);
        tab(a, R.id.tabsToolsMenu, 4);
        // Finishing with an empty text box adds nothing, yet it still hides the text panel.
        a.findViewById(R.id.imgSetFinish).performClick();
        assertEquals(0, box.getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.viewText).getVisibility());
        tab(a, R.id.tabsToolsMenu, 4);
        ((ViewGroup) a.findViewById(R.id.llListText)).getChildAt(0).performClick();
        // Clicking the first entry of llListText copies its ready-made text into the edit box.
        assertEquals("#ExampleStudio", edit.getText().toString());
        // Clicking the first child of llListFont's second entry applies that font; the test checks
        // only that the typeface object changed.
        Typeface before = edit.getTypeface();
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.llListFont)).getChildAt(1)).getChildAt(0).performClick();
        assertTrue(before != edit.getTypeface());
        a.findViewById(R.id.imgSetColor).performClick();
        idle();
        pick(a, R.id.lineColorPickText, 2);
        // imgSetColor switched to the text colour picker, so cell 2 sets the edit box's text
        // colour.
        assertEquals(colors[2], edit.getCurrentTextColor());
        a.findViewById(R.id.imgSetFinish).performClick();
        idle();
        assertEquals(1, box.getChildCount());
        // Finishing turns the styled text into one sticker; more than 20 pixels in the picked
        // colour show that the text was drawn with it.
        assertTrue(count(draw(box), colors[2]) > 20);
    }

    @Test
    public void squareFillInsideRotateAndFlipChangeThePhoto() throws Exception {
        PhotoSquareActivity a = start(PhotoSquareActivity.class, true);
        int t = R.id.tabsTools;
        // By default the photo sits inside the square and starts at y 90, so y 20 is background.
        assertFalse(near(px(a, 90, 20), GREEN));
        tab(a, t, 0);
        // Tab 0 fills the square: the photo scales to 720x360 and is cropped to x -180..540, so
        // red reaches (90,200), blue (270,200), and the green quarter covers y 0..90.
        assertTrue(near(px(a, 90, 20), GREEN) && near(px(a, 90, 200), RED) && near(px(a, 270, 200), BLUE));
        tab(a, t, 1);
        // Tab 1 puts the photo back inside the square.
        assertFalse(near(px(a, 90, 20), GREEN));
        tab(a, t, 2);
        // Tab 2 turns the photo a quarter turn counter-clockwise. The blue right half goes to the
        // top, red to the bottom, and the green band to the left edge, across x 90..135.
        assertTrue(near(px(a, 200, 60), BLUE) && near(px(a, 200, 300), RED) && near(px(a, 100, 180), GREEN));
        tab(a, t, 3);
        tab(a, t, 4);
        // After tabs 3 and 4 the net result is the photo mirrored left to right, with green still
        // at the top.
        assertTrue(near(px(a, 90, 200), BLUE) && near(px(a, 270, 200), RED) && near(px(a, 90, 100), GREEN));
        tab(a, t, 5);
        // Tab 5 mirrors top to bottom: the green band moves to y 225..270, with the blue half
        // above it on the left.
        assertTrue(near(px(a, 90, 250), GREEN) && near(px(a, 90, 150), BLUE));
    }

    @Test
    public void squareBackAsksAndExitOnAnUnsavedImageSavesFirst() throws Exception {
        PhotoSquareActivity a = start(PhotoSquareActivity.class, true);
        // Back on an unsaved image opens a confirm dialog; its positive button saves and opens
        // Preview without closing the editor.
        a.findViewById(R.id.tvToolbarBack).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(PreviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.isFinishing());
        // Once saved, the same dialog only finishes the activity when confirmed, and no other
        // activity is started.
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void snapShowsPhotoOverBlurAndSaves() throws Exception {
        SnapPicActivity a = start(SnapPicActivity.class, true);
        // Unlike the square, the SnapPic photo reaches y 20, where the green band shows.
        assertTrue(near(px(a, 90, 20), GREEN) && near(px(a, 90, 200), RED) && near(px(a, 270, 200), BLUE));
        Bitmap b = bg(a);
        assertFalse(near(b.getPixel(0, b.getHeight() - 1), RED));
        saveAndCheck(a);
    }

    @Test
    public void snapStatusLabelFollowsTextGravitySlidersAndColour() throws Exception {
        SnapPicActivity a = start(SnapPicActivity.class, true);
        TextView label = a.findViewById(R.id.tvStatus);
        EditText edit = a.findViewById(R.id.edtMain);
        tab(a, R.id.tabsToolsMenu, 1);
        // On text tab 1 the status label mirrors the edit box, and it is hidden while the box is
        // empty.
        edit.setText("Hello");
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Hello", label.getText().toString());
        edit.setText("");
        assertEquals(View.GONE, label.getVisibility());
        edit.setText("Hello");
        // The cursor at 5 is the end of the text, where the emoji popup's first item is inserted;
        // the escape in the expected text is one emoji written as a surrogate pair.
        edit.setSelection(5);
        a.findViewById(R.id.emoji_btn).performClick();
        PopupWindow emoji = shadowOf(app).getLatestPopupWindow();
        assertTrue(emoji.isShowing());
        ((GridView) emoji.getContentView()).performItemClick(null, 0, 0);
        assertEquals("Hello\uD83D\uDE00", label.getText().toString());
        // Leaving the text tab dismisses the emoji popup.
        tab(a, R.id.tabsToolsMenu, 0);
        assertFalse(emoji.isShowing());
        ViewGroup box = (ViewGroup) label.getParent();
        StringBuilder h = new StringBuilder(), v = new StringBuilder();
        // side turns each of the nine gravity tabs into one letter per axis, so tab i reads as
        // h[i] with v[i]: tab 0 is C,C (centred) and tab 4 is R,T (top right).
        for (int i = 0; i < 9; i++) {
            tab(a, R.id.tabsGravity, i);
            h.append(side(label.getLeft(), box.getWidth() - label.getRight(), 'L', 'R'));
            v.append(side(label.getTop(), box.getHeight() - label.getBottom(), 'T', 'B'));
        }
        assertEquals("CCCLRLRLR", h.toString());
        assertEquals("CTBCTTCBB", v.toString());
        int mid = label.getHeight() / 2;
        // At first the label background is black at alpha 153. Picking a colour keeps that alpha,
        // and alpha progress 100 makes the background opaque.
        assertEquals(Color.argb(153, 0, 0, 0), draw(label).getPixel(1, mid));
        pick(a, R.id.lineColorPick, 2);
        assertEquals(153, Color.alpha(draw(label).getPixel(1, mid)));
        ((SeekBar) a.findViewById(R.id.seekbarAlpha)).setProgress(100);
        assertTrue(near(draw(label).getPixel(1, mid), colors[2]));
        SeekBar corner = a.findViewById(R.id.seekbarCorner);
        // Corner progress 0 leaves the corner pixel filled; progress 100 rounds the corner until
        // (0,0) is transparent.
        corner.setProgress(0);
        assertTrue(near(draw(label).getPixel(0, 0), colors[2]));
        corner.setProgress(100);
        assertEquals(0, Color.alpha(draw(label).getPixel(0, 0)));
        ((SeekBar) a.findViewById(R.id.seekbarRatio)).setProgress(40);
        // Ratio progress 40 is expected to pad the label's parent by 80 px on the left only.
        assertEquals(80, box.getPaddingLeft());
        assertEquals(0, box.getPaddingRight());

        tab(a, R.id.tabsToolsMenu, 1);
        a.findViewById(R.id.imgSetColor).performClick();
        idle();
        int plain = edit.getCurrentTextColor();
        // With characters 0..2 selected, cell 3 becomes a ForegroundColorSpan over just those
        // characters. The base text colour stays as it was, and the label copies the span.
        edit.setSelection(0, 2);
        pick(a, R.id.lineColorPickText, 3);
        ForegroundColorSpan[] spans = edit.getText().getSpans(0, 5, ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(colors[3], spans[0].getForegroundColor());
        assertEquals(2, edit.getText().getSpanEnd(spans[0]));
        assertEquals(plain, edit.getCurrentTextColor());
        assertEquals(1, ((Spanned) label.getText()).getSpans(0, 5, ForegroundColorSpan.class).length);
        edit.setSelection(4, 3); // selected backwards
        pick(a, R.id.lineColorPickText, 5);
        // A selection made backwards still colours characters 3..4.
        assertEquals(colors[5], edit.getText().getSpans(3, 4, ForegroundColorSpan.class)[0].getForegroundColor());
        // With no selection, the picked colour applies to the whole text of both the edit box and
        // the label.
        edit.setSelection(5);
        pick(a, R.id.lineColorPickText, 4);
        assertEquals(colors[4], edit.getCurrentTextColor());
        assertEquals(colors[4], label.getCurrentTextColor());
    }

    @Test
    public void snapStickersAndToolsChangeTheSquare() throws Exception {
        SnapPicActivity a = start(SnapPicActivity.class, true);
        ViewGroup box = a.findViewById(R.id.rlMainSticker);
        tab(a, R.id.tabsToolsMenu, 2);
        // SnapPic's menu tabs are gravity, text, sticker and tools, the order
        // eachBottomTabDrawsItsOwnPanel lists, so sticker is tab 2 and tools tab 3.
        clickItem(a, R.id.recycler_sticker, 1);
        ((GridView) a.findViewById(R.id.gridSticker)).performItemClick(null, 0, 0);
        idle();
        assertTrue(near(draw(box).getPixel(180, 180), assetColor(StickerCatalog.getStickerSets().get(1).prefix + "1")));
        // The same delete touch as in the square editor leaves the layer empty.
        touch(box.getChildAt(0), MotionEvent.ACTION_DOWN, 90, 90);
        assertEquals(0, box.getChildCount());
        tab(a, R.id.tabsToolsMenu, 3);
        int t = R.id.tabsTools;
        tab(a, t, 1);
        // Here tools tab 1 places the photo inside the square, so green shows at y 100 but not at
        // y 20.
        assertTrue(near(px(a, 90, 100), GREEN) && !near(px(a, 90, 20), GREEN));
        tab(a, t, 2);
        assertTrue(near(px(a, 200, 60), BLUE) && near(px(a, 100, 180), GREEN));
        tab(a, t, 5);
        assertTrue(near(px(a, 200, 300), BLUE));
        tab(a, t, 4);
        assertTrue(near(px(a, 260, 180), GREEN));
        tab(a, t, 0);
        // Tab 0 fills the square with the transformed photo, which then reaches the bottom and
        // right edges at 355.
        assertTrue(near(px(a, 180, 355), BLUE) && near(px(a, 355, 180), GREEN));
    }

    @Test
    public void withoutPathBothEditorsOpenEmptyAndToolsDoNothing() throws Exception {
        // Without a path nothing is awaited. Blurring at 0 and tools tabs 2..5 must leave both
        // editors blank: no background drawable and a transparent centre pixel.
        PhotoSquareActivity sq = start(PhotoSquareActivity.class, false);
        SeekBar blur = sq.findViewById(R.id.seekbarBlur);
        blur.setProgress(0);
        sq.onStopTrackingTouch(blur);
        SnapPicActivity sn = start(SnapPicActivity.class, false);
        for (Activity a : new Activity[]{sq, sn}) {
            for (int i = 2; i < 6; i++)
                tab(a, R.id.tabsTools, i);
            assertNull(((ImageView) a.findViewById(R.id.image_blur)).getDrawable());
            assertEquals(0, draw(a.findViewById(R.id.rlPlayerVideo)).getPixel(180, 180));
        }
    }

    /** In the window, the menu area shows the panel that each bottom tab opens, not the tools row. */
    @Test
    public void eachBottomTabDrawsItsOwnPanel() throws Exception {
        PhotoSquareActivity sq = start(PhotoSquareActivity.class, true);
        int[] sqPanels = {R.id.llBlur, R.id.appBarPattern, R.id.viewColorPick, R.id.appBarSticker, R.id.viewText, R.id.appBarTools};
        SnapPicActivity sn = start(SnapPicActivity.class, true);
        int[] snPanels = {R.id.appBarGravity, R.id.viewText, R.id.appBarSticker, R.id.appBarTools};
        // Each editor paired with its panels in bottom-tab order.
        for (Object[] c : new Object[][]{{sq, sqPanels}, {sn, snPanels}}) {
            Activity a = (Activity) c[0];
            int[] panels = (int[]) c[1];
            for (int i = 0; i < panels.length; i++) {
                tab(a, R.id.tabsToolsMenu, i);
                View panel = a.findViewById(panels[i]);
                // The panel is drawn alone and the whole window as laid out; if another view
                // covered the panel, the sampled pixels would differ.
                Bitmap own = draw(panel), shown = draw(a.getWindow().getDecorView());
                int[] at = new int[2];
                panel.getLocationInWindow(at);
                // Samples every 20 px across and every 10 px down from (2, 2), offset by the
                // panel's position in the window.
                for (int x = 2; x < own.getWidth(); x += 20)
                    for (int y = 2; y < own.getHeight(); y += 10)
                        assertTrue(a.getClass().getSimpleName() + " tab " + i + " at " + x + "," + y,
                                near(own.getPixel(x, y), shown.getPixel(at[0] + x, at[1] + y)));
            }
        }
    }

    static char side(int a, int b, char low, char high) {
        // Returns 'C' when the two gaps differ by at most 1 px, else the letter of the nearer
        // edge: a left gap of 10 with a right gap of 200 gives 'L'.
        return Math.abs(a - b) <= 1 ? 'C' : a < b ? low : high;
    }

    static int count(Bitmap b, int color) {
        // Counts every pixel within near's tolerance of color over the whole bitmap.
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (near(b.getPixel(x, y), color))
                    n++;
        return n;
    }
}
