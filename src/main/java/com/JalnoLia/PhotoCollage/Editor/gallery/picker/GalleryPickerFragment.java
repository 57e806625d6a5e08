/*
 * Shows device images in a grid, either as albums or as one photo list, and handles taps as
 * multi-selection or a single pick. onCreateView builds the config, the adapters and a presenter
 * attached to this fragment, then lays out the grid; onResume restarts loading, and onPhotosLoaded
 * shows albums or photos according to the config's album mode. Selection state lives in the photo
 * adapter, while the hosting PickImageActivity receives folder lists, toolbar titles and
 * selected-count refreshes. onDestroyView cancels loading and detaches, so late results are
 * dropped.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.picker;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.AppConstants;
import com.JalnoLia.PhotoCollage.Editor.MainActivity;
import com.JalnoLia.PhotoCollage.Editor.PhotoSquareActivity;
import com.JalnoLia.PhotoCollage.Editor.PickImageActivity;
import com.JalnoLia.PhotoCollage.Editor.R;
import com.JalnoLia.PhotoCollage.Editor.SnapPicActivity;
import com.JalnoLia.PhotoCollage.Editor.gallery.adapter.FolderAdapter;
import com.JalnoLia.PhotoCollage.Editor.gallery.adapter.ImageAdapter;
import com.JalnoLia.PhotoCollage.Editor.gallery.listener.AlbumClickListener;
import com.JalnoLia.PhotoCollage.Editor.gallery.listener.ItemClickListener;
import com.JalnoLia.PhotoCollage.Editor.gallery.model.Album;
import com.JalnoLia.PhotoCollage.Editor.gallery.model.MediaItem;
import com.JalnoLia.PhotoCollage.Editor.gallery.data.GalleryPresenter;
import com.JalnoLia.PhotoCollage.Editor.gallery.data.MediaStoreLoader;
import com.JalnoLia.PhotoCollage.Editor.gallery.data.PickerConfig;
import com.JalnoLia.PhotoCollage.Editor.gallerynew.ui.GalleryView;
import com.JalnoLia.PhotoCollage.Editor.gallerynew.ui.GridSpacingDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryPickerFragment extends Fragment implements GalleryView, ItemClickListener {
    public ImageAdapter photoAdapter;
    public PickerConfig config;
    public String source;
    RecyclerView recyclerView;
    boolean multiSelect = true;
    private GalleryPresenter presenter;
    private FolderAdapter albumAdapter;
    private GridLayoutManager layoutManager;
    private GridSpacingDecoration spacingDecoration;
    private Parcelable scrollState;
    private int photoSpan, albumSpan;
    private PickImageActivity host;
    private int portraitAlbumSpan = 3;
    private int portraitPhotoSpan = 4;

    /**
     * Only the snap and square sources open an editor, and any other source makes a tap do
     * nothing. The picked file path goes into the intent under PATH_KEY.
     */
    private void launchEditor(MediaItem item) {
        Intent intent = null;
        if (source.equals(MainActivity.MODE_SNAP)) {
            intent = new Intent(getActivity(), SnapPicActivity.class);
        } else if (source.equals(MainActivity.MODE_SQUARE)){
            intent = new Intent(getActivity(), PhotoSquareActivity.class);
        } else {
            return;
        }

        intent.putExtra(AppConstants.PATH_KEY, item.getPath());
        startActivity(intent);
    }

    /**
     * Matches by path rather than identity, so an item from a different album list still finds its
     * selected copy; returns -1 when the item is not selected.
     */
    private int indexOfPhoto(MediaItem item) {
        int index = -1;
        List<MediaItem> selectedItems = photoAdapter.getSelectedImages();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getPath().equals(item.getPath())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Switches the grid to the photo column count before setting the photo adapter.
     */
    private void showPhotos(List<MediaItem> images) {
        photoAdapter.setImages(images);
        updateSpanCount(photoSpan);
        recyclerView.setAdapter(photoAdapter);
    }

    private void toggleSelection(int position) {
        MediaItem selectedItem = photoAdapter.getImage(position);
        int idx = indexOfPhoto(selectedItem);
        File file = new File(selectedItem.getPath());
        // selection mode 2 = multiple selection
        if (config.getSelectionMode() == 2) {
                // Tapping an unselected photo adds it while fewer than maxCount are selected, and
                // tapping a selected one removes it. With maxCount 9 and 9 already selected, a
                // tenth tap only shows the limit message.
                if (idx == -1) {
                    if (photoAdapter.getSelectedImages().size() < config.getMaxCount()) {
                        // File.length returns 0 both for an empty file and for one that does not
                        // exist, so either case is refused.
                        if (file.length() != 0) {
                            photoAdapter.addSelected(selectedItem);
                        } else {
                            Toast.makeText(getActivity(), R.string.strImageNotAvailable, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), String.format(getString(R.string.strMaxPhotoCount), config.getMaxCount()), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    photoAdapter.removeSelectedAt(idx, position);
                }
        } else {
            // In single mode, any earlier selection is cleared and the tapped photo opens in the
            // editor at once.
            if (idx == -1) {
                if (photoAdapter.getSelectedImages().size() > 0) {
                    photoAdapter.clearSelected();
                }
                if (file.length() != 0) {
                    launchEditor(selectedItem);
                } else {
                    Toast.makeText(getActivity(), R.string.strImageNotAvailable, Toast.LENGTH_SHORT).show();
                }
            } else {
                photoAdapter.removeSelectedAt(idx, position);
            }
        }
        ((PickImageActivity) getActivity()).refreshSelectedCount();
    }

    /**
     * Landscape uses 5 photo columns and 4 album columns; portrait uses 4 and 3. Before any
     * adapter is set, isShowingAlbums is true in album mode, so the first layout uses the album
     * span.
     */
    private void setupGrid(int orientation) {
        photoSpan = orientation == Configuration.ORIENTATION_PORTRAIT ? portraitPhotoSpan : 5;
        albumSpan = orientation == Configuration.ORIENTATION_PORTRAIT ? portraitAlbumSpan : 4;

        int span = isShowingAlbums() ? albumSpan : photoSpan;

        layoutManager = new GridLayoutManager(getActivity(), span);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        updateSpanCount(span);
    }

    /**
     * Replaces the spacing decoration rather than adding another, since stacked decorations would
     * add up the 1dp gaps each time the span changes.
     */
    private void updateSpanCount(int spanCount) {
        layoutManager.setSpanCount(spanCount);
        if (spacingDecoration != null)
            recyclerView.removeItemDecoration(spacingDecoration);
        spacingDecoration = new GridSpacingDecoration(spanCount, getResources()
                .getDimensionPixelSize(R.dimen.padding_1dp), false);
        recyclerView.addItemDecoration(spacingDecoration);
    }

    /**
     * Cancelling first shuts the previous executor down, so the next load starts a fresh one.
     */
    private void reloadPhotos() {
        presenter.cancelLoading();
        presenter.loadPhotos(config.isAlbumMode());
    }

    /**
     * multiSelect drives both album mode and selection mode, so multi-select pickers start on
     * albums and single-pick ones on all photos; setMultiSelect must therefore run before
     * onCreateView.
     */
    private void setUpAdapters() {
        config = new PickerConfig(getActivity());
        config.setShowCamera(false);
        config.setAlbumMode(multiSelect);
        // 2 = multiple selection, 1 = single selection
        config.setSelectionMode(multiSelect ? 2 : 1);
        config.setMaxCount(9);

        ArrayList<MediaItem> images = new ArrayList<>();
        photoAdapter = new ImageAdapter(getActivity(), images, this);

        albumAdapter = new FolderAdapter(getActivity(), new AlbumClickListener() {
            @Override
            public void onAlbumClick(Album album) {
                openAlbum(album);
            }
        });
        // A new presenter and loader come with each created view, attached to this fragment until
        // onDestroyView detaches it.
        presenter = new GalleryPresenter(new MediaStoreLoader(getActivity()));
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling and detaching here keeps a query that finishes after the view is gone from
        // reaching it.
        if (presenter != null) {
            presenter.cancelLoading();
            presenter.detachView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time onResume runs, cancelling any earlier query.
        reloadPhotos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery_picker, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        setUpAdapters();
        setupGrid(getResources().getConfiguration().orientation);
        return v;
    }

    @Override
    public void onItemClick(View v, int position) {
        toggleSelection(position);
    }

    public void setHost(PickImageActivity host) {
        this.host = host;
    }

    public void openAlbum(Album album) {
        // Saves the album grid scroll position so showAlbums can restore it when the user returns.
        scrollState = recyclerView.getLayoutManager()
                .onSaveInstanceState();
        showPhotos(album.getImages());
        host.toolbar.setTitle(album.getName());
    }

    @Override
    public void showError(Throwable error) {
        String msg;
        // A NullPointerException is what the loader sends for a null cursor.
        if (error != null && error instanceof NullPointerException) {
            msg = "Images not exist";
        } else msg = "Unknown Error";

        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showAlbums(List<Album> albums) {
        // A null list keeps the adapter's previous folders.
        if (albums != null) {
            albumAdapter.setFolders(albums);
        }
        updateSpanCount(albumSpan);
        recyclerView.setAdapter(albumAdapter);
        // The span is set again before restoring, so the saved position maps onto the album grid.
        if (scrollState != null) {
            layoutManager.setSpanCount(albumSpan);
            recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
        }
    }

    @Override
    public void onPhotosLoaded(List<MediaItem> images, List<Album> albums) {
        // In photo mode the albums still go to the host as a copied list, and the grid shows every
        // image.
        if (config.isAlbumMode()) {
            showAlbums(albums);
        } else {
           host.setFolders(new ArrayList<Album>(albums));
            showPhotos(images);
            host.toolbar.setTitle("All photos");
        }
    }

    @Override
    public void setListHidden(boolean hidden) {
        recyclerView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }


    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void hideList() {
        recyclerView.setVisibility(View.GONE);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * True in album mode while the folder adapter is showing or no adapter is set yet; after
     * openAlbum it becomes false.
     */
    public boolean isShowingAlbums() {
        return config.isAlbumMode() &&
                (recyclerView.getAdapter() == null || recyclerView.getAdapter() instanceof FolderAdapter);
    }
}
