/*
 * Holds an album's display name and its images in a list the album owns; getImages hands back that
 * list itself, not a copy.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One MediaStore bucket; the loader fills getImages() in place, newest first.
 */
public class Album {
    private String name;
    /**
     * Created empty, so an album with no photos reports an empty list rather than null.
     */
    private List<MediaItem> images = new ArrayList<>();

    public Album(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MediaItem> getImages() {
        return images;
    }
}
