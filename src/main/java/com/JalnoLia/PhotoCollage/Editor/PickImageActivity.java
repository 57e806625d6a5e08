/*
 * Lets the user pick photos from the device gallery and hands their ids and orientations to
 * CollageActivity. onCreate reads the mode extra and calls initViews. initViews puts one
 * GalleryPickerFragment into a ViewPager, then either enables a folder drawer for single-photo
 * picking (snap and square modes) or locks the drawer and relies on a horizontal strip of selected
 * photos. selectedPhotos is the list shared by the strip adapter, the public add and remove
 * methods and the Next action. Those public methods, and setFolders, all depend on the fields that
 * initViews assigns.
 */
package com.JalnoLia.PhotoCollage.Editor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.JalnoLia.PhotoCollage.Editor.base.BaseActivity;
import com.JalnoLia.PhotoCollage.Editor.gallery.adapter.FolderArrayAdapter;
import com.JalnoLia.PhotoCollage.Editor.gallery.adapter.FragmentListAdapter;
import com.JalnoLia.PhotoCollage.Editor.gallery.adapter.SelectedPhotoAdapter;
import com.JalnoLia.PhotoCollage.Editor.gallery.adapter.SpacingDecoration;
import com.JalnoLia.PhotoCollage.Editor.gallery.media.MediaKind;
import com.JalnoLia.PhotoCollage.Editor.gallery.model.Album;
import com.JalnoLia.PhotoCollage.Editor.gallery.model.MediaItem;
import com.JalnoLia.PhotoCollage.Editor.gallery.picker.GalleryPickerFragment;
import com.JalnoLia.PhotoCollage.Editor.ui.ToolbarView;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.HashSet;

public class PickImageActivity extends BaseActivity implements ToolbarView.ToolbarActionListener, ToolbarView.OnBackClickListener, DrawerLayout.DrawerListener {
    private SelectedPhotoAdapter selectedAdapter;
    public ToolbarView toolbar;
    TextView selectedTitle, emptyText;
    Button clearButton;
    RecyclerView selectedList;
    ViewPager viewPager;

    private GalleryPickerFragment galleryFragment;


    /**
     * Sources the picker may show; onCreate adds three kinds, but getEnabledFragments turns only
     * Gallery into a page.
     */
    private HashSet<MediaKind> mediaKinds = new HashSet<>();
    /**
     * Photos chosen so far, in pick order; the same list is handed to selectedAdapter, and its
     * order becomes the order of ids sent to the collage.
     */
    public ArrayList<MediaItem> selectedPhotos = new ArrayList<>();
    /**
     * Mode extra from the launching intent; snap or square selects the drawer layout, and the
     * value is also passed to the gallery fragment in that case.
     */
    public String sourceMode;
    /**
     * Forwarded unchanged to CollageActivity when Next is pressed.
     */
    public boolean isScrapBook;

    /**
     * Maps mediaKinds to pager pages; only Gallery has a fragment, so with the set built in
     * onCreate the pager has a single page.
     */
    private ArrayList<Fragment> getEnabledFragments() {
        ArrayList<Fragment> enabledFragments = new ArrayList<>();
        if (mediaKinds.contains(MediaKind.Gallery)) {
            enabledFragments.add(galleryFragment);
        }

        return enabledFragments;
    }

    /**
     * Clears the local list and the fragment adapter's selection together so the strip, the grid
     * and the title agree; refreshSelectedCount reads the fragment adapter, so that adapter is
     * cleared before the count is refreshed.
     */
    private void clearSelection() {
        selectedPhotos.clear();
        selectedAdapter.setItems(selectedPhotos);
        galleryFragment.photoAdapter.clearSelected();
        emptyText.setVisibility(View.VISIBLE);
        refreshSelectedCount();
    }

    /**
     * Sends two parallel arrays, where entry i of the orientation array belongs to the photo id at
     * entry i.
     */
    private void openCollage(long[] selectedPhotoIds, int[] orientation, boolean isScrapBook) {
        Intent intent = new Intent(PickImageActivity.this, com.JalnoLia.PhotoCollage.Editor.CollageActivity.class);
        intent.putExtra("photo_id_list", selectedPhotoIds);
        intent.putExtra("photo_orientation_list", orientation);
        intent.putExtra("is_scrap_book", isScrapBook);
        startActivity(intent);
    }

    /**
     * true gives single-select browsing with the drawer and hides the action button container;
     * false locks the drawer closed so Next goes to the collage. The flag is kept in drawerMode
     * for onNextClicked.
     */
    private void initViews(boolean shouldCheckedGallery) {
        drawerMode = shouldCheckedGallery;
        ToolbarView toolbar = (ToolbarView) findViewById(R.id.mMainToolbar);
        // The local variable is also stored in the field because the drawer callbacks and
        // onBackPressed read this.toolbar.
        this.toolbar = toolbar;
        toolbar.setOnBackClickListener(this);
        toolbar.setToolbarActionListener(this);
        toolbar.setTitle(getString(R.string.pick_images_activity));
        toolbar.setTextBack(getString(R.string.icon_back_md));
        toolbar.showNextIcon();
        folderList = (ListView) findViewById(R.id.lvFolder);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(this);
        // Snap and square modes browse folders in the drawer and pick a single photo
        if (shouldCheckedGallery) {
            galleryFragment = new GalleryPickerFragment();
            galleryFragment.setMultiSelect(false);
            galleryFragment.setSource(sourceMode);
            findViewById(R.id.action_btn_contianer).setVisibility(View.GONE);
            toolbar.setNextIcon(R.drawable.ic_drawer_on);
        } else {
            galleryFragment = new GalleryPickerFragment();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // Both branches create a fresh fragment, so the host is set once after the branch and
        // applies in either mode.
        galleryFragment.setHost(this);


        emptyText = (TextView) findViewById(R.id.selected_photos_empty);
        selectedTitle = (TextView) findViewById(R.id.tv_selected_title);
        // The title starts at a count of zero before anything is picked.
        setSelectedTitle(0);
        selectedList = (RecyclerView) findViewById(R.id.rc_selected_photos);
        viewPager = (ViewPager) findViewById(R.id.mMainViewPager);
        clearButton = (Button) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearSelection();
            }
        });
        // getEnabledFragments reads galleryFragment, so the fragment has to be created above
        // before this adapter is built.
        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(getSupportFragmentManager(), getEnabledFragments());
        viewPager.setAdapter(fragmentListAdapter);
        viewPager.setCurrentItem(0);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedList.setLayoutManager(linearLayoutManager);
        selectedList.addItemDecoration(new SpacingDecoration(dpToPx(5), 0));
        selectedList.setHasFixedSize(true);
        selectedAdapter = new SelectedPhotoAdapter(this,R.mipmap.icon_delete);
        selectedAdapter.setItems(selectedPhotos);
        selectedList.setAdapter(selectedAdapter);
        loadBanner(R.id.admobBanner, AdSize.SMART_BANNER);
    }

    private void setSelectedTitle(int countSelected) {
        // Each colour is masked with 0xFFFFFF to drop the alpha byte, so %06X yields a six-digit
        // #RRGGBB string for the font tag; for example 0xFF212121 becomes #212121.
        String mainColor = String.format("#%06X", (ContextCompat.getColor(this, R.color.textColorMain) & 0xFFFFFF));
        String text = "<font color='" + mainColor + "'>Selected </font><b><font color='"
                + String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(this, R.color.colorAccent))) + "'>"
                + countSelected + "</font></b><font color='" + mainColor + "'> image(s)</font>";
        // The overload that takes flags exists from API 24; older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= 24) {
            selectedTitle.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            selectedTitle.setText(Html.fromHtml(text));
        }
    }

    /**
     * Chooses what onNextClicked does: toggle the drawer, or start the collage.
     */
    boolean drawerMode = false;
    public DrawerLayout drawerLayout;

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    /**
     * The open and closed callbacks keep the toolbar icon in step with the drawer: the off icon
     * while it is open, the on icon once it is closed.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        toolbar.setNextIcon(R.drawable.ic_drawer_off);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        toolbar.setNextIcon(R.drawable.ic_drawer_on);
    }

    /**
     * Closes whichever side drawer is open; setFolders calls it after an album is chosen.
     */
    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        }
    }
    /**
     * The count comes from the fragment adapter's selection, not from selectedPhotos; an empty
     * selection shows 0.
     */
    public void refreshSelectedCount() {
        setSelectedTitle(
                galleryFragment.photoAdapter.getSelectedImages().isEmpty() ? 0 :
                        galleryFragment.photoAdapter.getSelectedImages().size()
        );
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * The item is added on the calling thread, but the view updates are posted to the UI thread.
     * The strip then scrolls to the newest item at getItemCount() - 1, for example position 3 when
     * four photos are picked.
     */
    public void addSelectedPhoto(MediaItem mediaItem) {
        selectedPhotos.add(mediaItem);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectedPhotos.size() >= 1) {
                    emptyText.setVisibility(View.GONE);
                }
                selectedAdapter.setItems(selectedPhotos);
                selectedList.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
            }
        });
    }

    private ListView folderList;

    /**
     * Fills the drawer folder list; tapping a row at a given position opens folders.get(position)
     * in the gallery fragment, so the rows follow the order of folders.
     */
    public void setFolders(final ArrayList<Album> folders) {
        FolderArrayAdapter albumGridAdapter = new FolderArrayAdapter(this, folders);
        folderList.setAdapter(albumGridAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                galleryFragment.openAlbum(folders.get(position));
                closeDrawer();
            }
        });
    }

    /**
     * Removes by object equality and refreshes the strip. The fragment adapter's selection is
     * updated only for items whose id is not -1, and then the title count is recomputed.
     */
    public void removeSelectedPhoto(MediaItem mediaItem) {
        selectedPhotos.remove(mediaItem);
        selectedAdapter.setItems(selectedPhotos);
        if (selectedPhotos.size() == 0)
            emptyText.setVisibility(View.VISIBLE);
        if (mediaItem.getId() != -1) {
            galleryFragment.photoAdapter.removeSelected(mediaItem);
        }
        refreshSelectedCount();
    }

    /**
     * Unlike removeSelectedPhoto, this updates only the strip and the empty text; neither the
     * fragment adapter's selection nor the title count is touched here.
     */
    public void removeSelectedAt(int index) {
        selectedPhotos.remove(index);
        selectedAdapter.setItems(selectedPhotos);
        if (selectedPhotos.size() == 0)
            emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * In drawer mode Next toggles the end-side drawer. Otherwise it copies ids and orientations
     * from selectedPhotos into arrays and opens the collage, or shows a toast when nothing is
     * selected.
     */
    @Override
    public void onNextClicked() {
        if (drawerMode) {
            if (drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(Gravity.END);
            }
        } else {
            int size = selectedPhotos.size();
            if (size > 0) {
                long[] selectedPhotoIds = new long[size];
                for (int i = 0; i < size; i++) {
                    selectedPhotoIds[i] = selectedPhotos.get(i).getId();
                }
                int[] orientation = new int[size];
                for (int i = 0; i < size; i++) {
                    orientation[i] = selectedPhotos.get(i).getOrientation();
                }
                openCollage(selectedPhotoIds, orientation, isScrapBook);
            } else {
                showToast(getString(R.string.strMinPhotoCount));
            }
        }
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Back is handled in layers. An open drawer is closed first; a pager not on page 0 returns to
     * page 0; in album mode, a view other than the album list goes back to the albums and resets
     * the title. Only when none of these applies does the activity finish through super.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        } else {
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
                return;
            }
            if (galleryFragment.config.isAlbumMode()) {
                if (!galleryFragment.isShowingAlbums()) {
                    galleryFragment.showAlbums(null);
                    toolbar.setTitle(getString(R.string.pick_images_activity));
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);

        getResources().getString(R.string.tab_gallery);
        mediaKinds.add(MediaKind.Gallery);
        mediaKinds.add(MediaKind.Photo);
        mediaKinds.add(MediaKind.Video);
        Intent intent = getIntent();
        if (intent != null) {
            sourceMode = intent.getStringExtra(MainActivity.EXTRA_MODE_KEY);
            if (sourceMode != null) {
                // Snap and square modes use single-pick drawer browsing; any other non-null mode
                // uses the multi-select strip.
                if (sourceMode.equals(MainActivity.MODE_SNAP) || sourceMode.equals(MainActivity.MODE_SQUARE)) {
                    initViews(true);
                } else {
                    initViews(false);
                }
            }
            // Read after initViews; only openCollage uses it, when Next is pressed.
            isScrapBook = intent.getBooleanExtra("is_scrap_book", false);
        }
    }
}
