/*
 * Callbacks a gallery presenter uses to give the view the loaded photos and albums, report a load
 * failure, and show or hide the list.
 */
package com.JalnoLia.PhotoCollage.Editor.gallerynew.ui;

import com.JalnoLia.PhotoCollage.Editor.gallery.model.Album;
import com.JalnoLia.PhotoCollage.Editor.gallery.model.MediaItem;

import java.util.List;

/**
 * What GalleryPresenter drives; every call comes on the main thread.
 */
public interface GalleryView extends BaseView {
    void onPhotosLoaded(List<MediaItem> images, List<Album> albums);

    void showError(Throwable error);

    void setListHidden(boolean hidden);

    void hideList();
}
