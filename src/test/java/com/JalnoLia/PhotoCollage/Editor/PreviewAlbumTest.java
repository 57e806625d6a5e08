/*
 * Writes solid-colour PNGs into the save directory and drives two screens over them. Preview,
 * opened with a path extra, shows the image and sends it through three share buttons. My Album
 * lists the directory's images newest first and opens Preview for the one tapped. Each test sets
 * file times explicitly, so the album's order depends only on them.
 */
package com.JalnoLia.PhotoCollage.Editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.base.MyApplication;
import com.JalnoLia.PhotoCollage.Editor.stickers.StorageUtil;

import lib.ads.core.data.AdItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preview's share buttons and My Album's list of saved images. */
@RunWith(RobolectricTestRunner.class)
public class PreviewAlbumTest {
    /**
     * The save directory from StorageUtil, the one both screens read.
     */
    private final File dir = new File(StorageUtil.getSaveDirectory());

    private File savePng(String name, int color, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The modified time is set by hand so the order does not depend on write order: 3,000,000
        // sorts ahead of 2,000,000.
        f.setLastModified(modified);
        return f;
    }

    private Activity preview(String path) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        // Without a path, the extra is left out entirely.
        if (path != null) in.putExtra(AppConstants.PATH_KEY, path);
        return Robolectric.buildActivity(PreviewActivity.class, in).setup().get();
    }

    @Test
    public void previewShowsTheImageAndSharesItToEachTarget() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // A single ad entry is registered, and with it the includeMain section is expected to be
        // visible.
        app.setAds(new ArrayList<>(Arrays.asList(new AdItem("com.x", "X", "x.png", true))));
        String path = savePng("saved1.png", Color.RED, 1000).getAbsolutePath();
        Activity a = preview(path);
        SplashMainTest.waitUntil(() -> ((ImageView) a.findViewById(R.id.imagePreview)).getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imagePreview)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The path line is expected to end with the folder name followed by a slash.
        assertTrue(((TextView) a.findViewById(R.id.tvPath)).getText().toString().endsWith(AppConstants.FOLDER_PATH + "/"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.includeMain).getVisibility());

        // The first two buttons send to a fixed package. The third goes through a chooser, whose
        // EXTRA_INTENT wraps the actual send intent.
        String[] pkgs = {AppConstants.FACEBOOK_PACKAGE, AppConstants.INSTAGRAM_PACKAGE, null};
        int[] ids = {R.id.btnShareFace, R.id.btnShareInsta, R.id.btnShareMore};
        for (int i = 0; i < 3; i++) {
            a.findViewById(ids[i]).performClick();
            Intent in = shadowOf(a).getNextStartedActivity();
            if (pkgs[i] == null) in = in.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, in.getAction());
            assertEquals(pkgs[i], in.getPackage());
            Uri uri = in.getParcelableExtra(Intent.EXTRA_STREAM);
            // Each target receives a stream URI ending with the saved file's name.
            assertTrue(uri.toString().endsWith("/saved1.png"));
        }
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void previewWithoutPathOrAdsSharesNothing() {
        Activity a = preview(null);
        // With no path and no ads, the section stays hidden and no share button starts anything.
        assertEquals(View.GONE, a.findViewById(R.id.includeMain).getVisibility());
        for (int id : new int[]{R.id.btnShareFace, R.id.btnShareInsta, R.id.btnShareMore}) {
            a.findViewById(id).performClick();
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void albumListsSavedImagesNewestFirstAndOpensPreview() throws Exception {
        // Names sort a, b, c, but times sort c, b, a, so the list order shows which of the two the
        // album uses.
        File old = savePng("a_old.png", Color.BLUE, 1_000_000L);
        File newest = savePng("c_new.png", Color.GREEN, 3_000_000L);
        savePng("b_mid.png", Color.RED, 2_000_000L);
        Activity a = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        SplashMainTest.waitUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        assertEquals(3, adapter.getItemCount());
        String[] names = {"c_new.png", "b_mid.png", "a_old.png"};
        for (int i = 0; i < 3; i++) {
            // A fresh holder is bound for each position, so all three names can be read without
            // scrolling.
            RecyclerView.ViewHolder h = adapter.createViewHolder(rv, 0);
            adapter.bindViewHolder(h, i);
            assertEquals(names[i], ((TextView) h.itemView.findViewById(R.id.tvPhotoName)).getText().toString());
        }
        // Position 0 opens Preview with the newest file's absolute path; position 2, after
        // scrolling, opens the oldest.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), in.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), in.getStringExtra(AppConstants.PATH_KEY));
        rv.scrollToPosition(2);
        SplashMainTest.waitUntil(() -> rv.findViewHolderForAdapterPosition(2) != null);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(old.getAbsolutePath(), shadowOf(a).getNextStartedActivity().getStringExtra(AppConstants.PATH_KEY));
    }

    @Test
    public void albumHidesTheListForAMissingOrEmptyFolder() throws Exception {
        // Round 0 runs before this test creates the folder, and round 1 with it created but empty.
        // Both must hide the list and set no adapter.
        for (int round = 0; round < 2; round++) {
            if (round == 1) dir.mkdirs();
            Activity a = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
            RecyclerView rv = a.findViewById(R.id.recycler_view);
            SplashMainTest.waitUntil(() -> rv.getVisibility() == View.GONE);
            assertNull(rv.getAdapter());
        }
    }
}
