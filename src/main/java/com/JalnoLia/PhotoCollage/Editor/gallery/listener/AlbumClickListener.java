/*
 * Callback told which album the user tapped, receiving the Album itself.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.listener;

import com.JalnoLia.PhotoCollage.Editor.gallery.model.Album;

public interface AlbumClickListener {
    void onAlbumClick(Album album);
}
