/*
 * Exercises the image picker against a fake MediaStore. MediaProvider is registered under the
 * media authority and serves one row per file that setUp writes, and each test starts the picker
 * with a mode extra from MainActivity. In collage mode the picker shows albums and then their
 * images, collects picks in a strip, and sends ids and orientations on. Square and snap modes show
 * every image and open an editor on a tap. idle sleeps, advances the looper and draws the window
 * each round, which both the background loading and the drawer's slide need.
 */
package com.JalnoLia.PhotoCollage.Editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.gallery.adapter.FolderAdapter;
import com.JalnoLia.PhotoCollage.Editor.gallery.adapter.ImageAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The picker as MainActivity starts it, over a MediaStore that serves 13 real files: album
 * "Camera" (ids 1-10, orientation (id-1)*90 % 360) and album "Screens" (ids 11-13, 13 empty).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PickImageActivityTest {
    /**
     * Static so that the provider, which Robolectric creates itself, reads the rows setUp fills.
     * Each row holds id, file path, bucket id, album name and orientation.
     */
    static final List<Object[]> ROWS = new ArrayList<>();

    /** Serves ROWS, newest first, as the images table; no cursor when there are none. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            // An empty table yields a null cursor rather than an empty one, the case
            // noCursorShowsImagesNotExist covers.
            if (ROWS.isEmpty()) return null;
            MatrixCursor c = new MatrixCursor(cols);
            for (Object[] r : ROWS) {
                // The display name is the path's last segment, and a null path gives a null name.
                // Rows come out in list order whatever sort order is requested.
                c.newRow().add("_id", r[0]).add("_display_name", r[1] == null ? null : new File((String) r[1]).getName())
                        .add("_data", r[1]).add("bucket_id", r[2]).add("bucket_display_name", r[3])
                        .add("orientation", r[4]);
            }
            return c;
        }

        /**
         * Only query matters; the other operations do nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Static so that idle, itself static, can draw whichever picker is running; frame is the
     * bitmap reused as that window's canvas.
     */
    private static PickImageActivity current;
    private static Bitmap frame;
    private Application app;
    private ActivityController<PickImageActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ROWS.clear();
        // Thirteen files: i 0..9 in Camera (bucket 1) and i 10..12 in Screens (bucket 2). Each is
        // 8x8 in its own grey, i * 0x131313 over opaque black, so i = 2 gives 0xFF262626.
        for (int i = 0; i < 13; i++) {
            String album = i < 10 ? "Camera" : "Screens";
            File f = new File(app.getFilesDir(), album + "/p" + i + ".png");
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                b.eraseColor(0xFF000000 | i * 0x131313);
                // For i = 12 nothing is written, so id 13's file exists but is empty.
                if (i < 12) b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Ids run 1..13, and orientation is i * 90 % 360, so id 3 (i = 2) gets 180 and id 5 (i
            // = 4) gets 0.
            ROWS.add(new Object[]{i + 1L, f.getPath(), i < 10 ? 1 : 2, album, i * 90 % 360});
        }
    }

    private PickImageActivity start(String mode) {
        // Registered before every build so that the picker's query reaches MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Intent intent = new Intent(app, PickImageActivity.class);
        intent.putExtra(MainActivity.EXTRA_MODE_KEY, mode);
        controller = Robolectric.buildActivity(PickImageActivity.class, intent).setup();
        current = controller.get();
        View root = current.getWindow().getDecorView();
        // Sized after setup, once the window has been laid out.
        frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        return current;
    }

    /** Lets time pass and draws a frame, which also runs the drawer's slide. */
    private static void idle() {
        try {
            // The sleep gives the loading thread time to run; the looper then delivers its posted
            // results.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        current.getWindow().getDecorView().draw(new Canvas(frame));
    }

    private static void waitFor(BooleanSupplier done) {
        // At most 100 rounds, each taking at least 20 ms of real time; after that the condition
        // must hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) idle();
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the grid to show count cells of the given adapter type. */
    private static RecyclerView grid(PickImageActivity a, Class<?> type, int count) {
        // Albums and images share one RecyclerView, so the adapter class tells which list is shown
        // and the item count tells that it has finished loading.
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        waitFor(() -> type.isInstance(grid.getAdapter()) && grid.getAdapter().getItemCount() == count);
        return grid;
    }

    private static View cell(RecyclerView rv, int position) {
        // Scrolls first so that the holder exists; positions off screen have none.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView rv, int position) {
        cell(rv, position).performClick();
        idle();
    }

    private static void assertPicked(PickImageActivity a, int n) {
        // Strip size, title text and the empty placeholder must all agree on n.
        assertEquals(n, ((RecyclerView) a.findViewById(R.id.rc_selected_photos)).getAdapter().getItemCount());
        assertEquals("Selected " + n + " image(s)", ((TextView) a.findViewById(R.id.tv_selected_title)).getText().toString());
        assertEquals(n == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.selected_photos_empty).getVisibility());
    }

    @Test
    public void collagePicksUpToNineAndOpensCollage() {
        PickImageActivity a = start(MainActivity.MODE_COLLAGE);
        // Folder 0 is Camera, with 10 images.
        tap(grid(a, FolderAdapter.class, 2), 0);
        RecyclerView grid = grid(a, ImageAdapter.class, 10);
        // After all ten taps, the tenth is refused with the maximum-count toast.
        for (int i = 0; i < 10; i++) tap(grid, i);
        assertEquals(a.getString(R.string.strMaxPhotoCount, 9), ShadowToast.getTextOfLatestToast());
        assertPicked(a, 9);

        tap(grid, 0); // a picked photo: unpicks id 1
        RecyclerView strip = a.findViewById(R.id.rc_selected_photos);
        cell(strip, 0).findViewById(R.id.btn_delete).performClick(); // id 2
        idle();
        // Ids 1 and 2 are gone, leaving 7. The grid marks follow: cell 1 (id 2) is unmarked and
        // cell 2 (id 3) stays marked.
        assertPicked(a, 7);
        assertEquals(View.GONE, cell(grid, 1).findViewById(R.id.selected_mark).getVisibility());
        assertEquals(View.VISIBLE, cell(grid, 2).findViewById(R.id.selected_mark).getVisibility());

        a.onNextClicked();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
        // Ids 3..9 in pick order, with orientations (id - 1) * 90 % 360: id 3 gives 180 and id 5
        // gives 0.
        assertArrayEquals(new long[]{3, 4, 5, 6, 7, 8, 9}, next.getLongArrayExtra("photo_id_list"));
        assertArrayEquals(new int[]{180, 270, 0, 90, 180, 270, 0}, next.getIntArrayExtra("photo_orientation_list"));
        assertFalse(next.getBooleanExtra("is_scrap_book", true));

        // Clearing empties the strip; next is then refused with the minimum-count toast.
        a.findViewById(R.id.btn_clear).performClick();
        idle();
        assertPicked(a, 0);
        a.onNextClicked();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.strMinPhotoCount), ShadowToast.getTextOfLatestToast());

        a.onBackPressed(); // from the album back to the album grid
        grid(a, FolderAdapter.class, 2);
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyFileIsRefusedAndPicksSurviveReload() {
        PickImageActivity a = start(MainActivity.MODE_COLLAGE);
        // Folder 1 is Screens, whose cell 2 is id 13, the empty file, so that tap is refused.
        tap(grid(a, FolderAdapter.class, 2), 1);
        RecyclerView grid = grid(a, ImageAdapter.class, 3);
        tap(grid, 2);
        assertEquals(a.getString(R.string.strImageNotAvailable), ShadowToast.getTextOfLatestToast());
        assertPicked(a, 0);
        tap(grid, 0);
        assertPicked(a, 1);

        controller.pause().resume(); // reloads: new items for the same files
        tap(grid(a, FolderAdapter.class, 2), 1);
        grid(a, ImageAdapter.class, 3);
        // The pick is matched to the reloaded item for the same file, so its mark shows and a
        // second tap unpicks it.
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.selected_mark).getVisibility());
        tap(grid, 0);
        assertPicked(a, 0);
    }

    @Test
    public void squareShowsAllPhotosAndDrawerOpensOneAlbum() {
        ROWS.add(new Object[]{14L, null, 1, "Camera", 0}); // a row without a file path is skipped
        PickImageActivity a = start(MainActivity.MODE_SQUARE);
        RecyclerView grid = grid(a, ImageAdapter.class, 13);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // In square mode, next opens the album drawer at the end edge instead of moving on.
        a.onNextClicked();
        waitFor(() -> drawer.isDrawerOpen(Gravity.END));
        ListView folders = a.findViewById(R.id.lvFolder);
        assertEquals(2, folders.getAdapter().getCount());
        // Choosing Screens closes the drawer and narrows the grid to its three images.
        folders.performItemClick(null, 1, 1);
        waitFor(() -> !drawer.isDrawerOpen(Gravity.END));
        grid(a, ImageAdapter.class, 3);

        // Cell 1 of Screens is ROWS index 11, and a tap opens the square editor with that path.
        tap(grid, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoSquareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ROWS.get(11)[1], next.getStringExtra(AppConstants.PATH_KEY));
    }

    @Test
    public void snapOpensSnapPicButNotAnEmptyFile() {
        PickImageActivity a = start(MainActivity.MODE_SNAP);
        RecyclerView grid = grid(a, ImageAdapter.class, 13);
        // Cell 12 is the empty id 13 and is refused; cell 4 then opens SnapPic with the path of
        // ROWS index 4.
        tap(grid, 12);
        assertEquals(a.getString(R.string.strImageNotAvailable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        tap(grid, 4);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SnapPicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ROWS.get(4)[1], next.getStringExtra(AppConstants.PATH_KEY));
    }

    @Test
    public void noCursorShowsImagesNotExist() {
        ROWS.clear();
        PickImageActivity a = start(MainActivity.MODE_COLLAGE);
        // Without a cursor the picker shows this toast and hides the grid.
        waitFor(() -> "Images not exist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.recyclerView).getVisibility());
    }
}
