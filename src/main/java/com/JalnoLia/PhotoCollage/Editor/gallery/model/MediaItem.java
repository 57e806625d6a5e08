/*
 * Value object for one image, carried between screens as a Parcelable. The Parcel constructor and
 * writeToParcel must keep the same field order. Equality and hashing both use only the path, so
 * sets and list lookups treat two items with the same file as one, whatever their id, orientation
 * or selected flag.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One MediaStore image. Two items are equal when they point at the same file, so an item from a
 * reloaded list still matches the one kept in a selection.
 */
public class MediaItem implements Parcelable {
    /**
     * Android looks up this public static field to rebuild items from a Parcel, for example from
     * Intent extras.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    private long id;
    private String name;
    private String path;
    private int orientation;
    private boolean selected;

    public MediaItem(long id, String name, String path, int orientation, boolean selected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.orientation = orientation;
        this.selected = selected;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected MediaItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
        orientation = in.readInt();
        selected = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public boolean equals(Object o) {
        // Needs a non-null path on this item; with a null path it returns false for every
        // argument.
        return o instanceof MediaItem && path != null && path.equals(((MediaItem) o).path);
    }

    @Override
    public int hashCode() {
        // Uses the same path as equals, so equal items always hash alike; a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor; the boolean travels as one
        // byte, 1 or 0, and is read back as not zero.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(orientation);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
