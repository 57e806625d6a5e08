/*
 * Enumerates three media kinds: gallery, photo and video.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.media;

public enum MediaKind {
    Gallery,

    Photo,

    Video
}
