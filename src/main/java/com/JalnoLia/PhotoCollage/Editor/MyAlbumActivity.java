/*
 * Shows the files saved by the editor as a one-column list and opens PreviewActivity for a tapped
 * entry. loadPhotos lists the save directory on a background thread, builds PhotoItem entries,
 * sorts them with PhotoStore.sort and posts a message to handler. Message 100 means there are
 * items; 101 means the directory was empty, missing or failed to list. handler runs on the main
 * thread, where 100 builds the grid and 101 hides the RecyclerView.
 */
package com.JalnoLia.PhotoCollage.Editor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.album.AlbumAdapter;
import com.JalnoLia.PhotoCollage.Editor.album.PhotoItem;
import com.JalnoLia.PhotoCollage.Editor.album.PhotoStore;
import com.JalnoLia.PhotoCollage.Editor.base.BaseActivity;
import com.JalnoLia.PhotoCollage.Editor.gallerynew.ui.GridSpacingDecoration;
import com.JalnoLia.PhotoCollage.Editor.photosquare.ItemClickSupport;
import com.JalnoLia.PhotoCollage.Editor.stickers.StorageUtil;
import com.JalnoLia.PhotoCollage.Editor.ui.ToolbarView;
import com.google.android.gms.ads.AdSize;

import lib.ads.core.AdsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyAlbumActivity extends BaseActivity implements ToolbarView.OnBackClickListener {

    private static final String TAG = MyAlbumActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private List<Object> items;

    // Define & Instantiate a Handler
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // 100 and 101 come only from loadPhotos; any other message is ignored.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // success
                    setupGrid();
                    break;
                case 101:
                    // no images
                    recyclerView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void setupGrid() {
        // One column. The item width is the screen width minus 5 dp on each side; at density 3
        // with a 1080 px screen, that is 1080 - 15*2 = 1050 px.
        int numOfCol = 1;
        int width = AdsHelper.screenWidth - dpToPx(5) * 2;
        AlbumAdapter photoGridAdapter = new AlbumAdapter(this, items, true, width);
        GridLayoutManager layoutManager = new GridLayoutManager(this, numOfCol);
        recyclerView.setLayoutManager(layoutManager);
        // A 5 dp gap with edge spacing enabled, matching the 5 dp margins subtracted from width.
        recyclerView.addItemDecoration(new GridSpacingDecoration(numOfCol, dpToPx(5), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(photoGridAdapter);

        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener(new ItemClickSupport.ItemClickCallback() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        openPreview(position);
                    }
                });
    }

    /**
     * Converts dp to pixels using the display density and rounds; for example 5 dp at density 2.75
     * gives 13.75, which becomes 14.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return Math.round(px);
    }

    /**
     * The cast holds because loadPhotos only ever adds PhotoItem objects to items.
     */
    private void openPreview(int position) {
        Log.e(TAG, "path = " + items.get(position));
        Intent i = new Intent(this, PreviewActivity.class);
        i.putExtra(AppConstants.PATH_KEY, ((PhotoItem) items.get(position)).getPath());
        startActivity(i);
    }

    private void loadPhotos() {
        // Directory listing runs off the main thread. items is written here and read on the main
        // thread only after handler receives message 100.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File f = new File(StorageUtil.getSaveDirectory());
                    // Directory selected
                    if (f.isDirectory()) {
                        // A fresh list replaces items each time this runs.
                        items = new ArrayList<>();
                        // If list() returns null, files.length throws. The outer catch then sends
                        // 101.
                        String[] files = f.list();
                        for (int i = 0; i < files.length; i++) {
                            try {
                                File file = new File(f, files[i]);
                                PhotoItem item = new PhotoItem();
                                // The id is the entry's index in the raw directory listing,
                                // assigned before sorting, so it need not match the displayed
                                // position.
                                item.setId(i);
                                item.setLastModified(file.lastModified());
                                item.setPath(file.getAbsolutePath());
                                item.setName(file.getName());
                                // Every directory entry becomes an item, not only image files, and
                                // a failing entry is logged and skipped.
                                items.add(item);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }

                        PhotoStore.sort(items);
                        if (items.size() > 0) {
                            handler.sendEmptyMessage(100);
                        } else {
                            // no images
                            handler.sendEmptyMessage(101);
                        }
                    } else {
                        // no images
                        handler.sendEmptyMessage(101);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    // no images
                    handler.sendEmptyMessage(101);
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialised before super.onCreate; setupGrid later reads AdsHelper.screenWidth.
        AdsHelper.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        ToolbarView mToolbarView = findViewById(R.id.mMainToolbar);
        mToolbarView.setOnBackClickListener(this);
        mToolbarView.setTitle(getString(R.string.album_activity));
        mToolbarView.setTextMenu(getString(R.string.strSave));
        mToolbarView.setTextBack(getString(R.string.icon_back_md));
        mToolbarView.showBackButton();

        recyclerView = findViewById(R.id.recycler_view);

        loadBanner(R.id.admobBanner, AdSize.SMART_BANNER);

        // Started last, after recyclerView is assigned, because the handler's callbacks use
        // recyclerView.
        loadPhotos();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Photos are loaded once in onCreate; returning to this screen does not reload them.
        super.onResume();
    }
}
