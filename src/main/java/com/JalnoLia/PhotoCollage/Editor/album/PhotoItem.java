/*
 * Plain holder for one album image: its file path for loading, its name for the caption and its
 * modification time for ordering.
 */
package com.JalnoLia.PhotoCollage.Editor.album;

/**
 * One saved image of My Album.
 */
public class PhotoItem {
    private int id;
    /**
     * Sort key of PhotoStore; larger values are placed first.
     */
    private long lastModified;
    private String path;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
