/*
 * Callback for a media query: onLoaded receives the image and album lists, and onError receives
 * the failure.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.data;

import com.JalnoLia.PhotoCollage.Editor.gallery.model.Album;
import com.JalnoLia.PhotoCollage.Editor.gallery.model.MediaItem;

import java.util.List;

public interface MediaLoadCallback {
    void onLoaded(List<MediaItem> images, List<Album> albums);

    void onError(Throwable e);
}
