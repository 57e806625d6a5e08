/*
 * Holds picker settings and passes them between components as a Parcelable. The parcel constructor
 * must read fields in exactly the order writeToParcel writes them: selected photos, three strings,
 * two ints, then three booleans as bytes.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.JalnoLia.PhotoCollage.Editor.gallery.model.MediaItem;

import java.util.ArrayList;

public class PickerConfig implements Parcelable {
    public static final Creator<PickerConfig> CREATOR = new Creator<PickerConfig>() {
        @Override
        public PickerConfig createFromParcel(Parcel in) {
            return new PickerConfig(in);
        }

        @Override
        public PickerConfig[] newArray(int size) {
            return new PickerConfig[size];
        }
    };
    // 2 = multiple selection, 1 = single selection
    private int selectionMode = 2;
    /**
     * Upper bound on selected photos; GalleryPickerFragment sets it to 9.
     */
    private int maxCount = 50;

    private boolean showPhotos = true;
    private String tag = "";
    private String resultKey = "";
    private ArrayList<MediaItem> selectedPhotos = new ArrayList<>();
    private boolean albumMode = false;
    private String sourceName = "";
    private boolean showCamera = true;
    /**
     * The context is not used, so every field keeps its default.
     */
    public PickerConfig(Context context) {


    }

    protected PickerConfig(Parcel in) {
        selectedPhotos = in.createTypedArrayList(MediaItem.CREATOR);
        tag = in.readString();
        resultKey = in.readString();
        sourceName = in.readString();
        selectionMode = in.readInt();
        maxCount = in.readInt();
        // Each boolean travels as one byte, and any nonzero value means true.
        albumMode = in.readByte() != 0;
        showPhotos = in.readByte() != 0;
        showCamera = in.readByte() != 0;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setAlbumMode(boolean albumMode) {
        this.albumMode = albumMode;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isAlbumMode() {
        return albumMode;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order, or adding a field, needs the same change in the Parcel constructor,
        // or reads will shift into the wrong fields.
        dest.writeTypedList(selectedPhotos);
        dest.writeString(tag);
        dest.writeString(resultKey);
        dest.writeString(sourceName);
        dest.writeInt(selectionMode);
        dest.writeInt(maxCount);
        dest.writeByte((byte) (albumMode ? 1 : 0));
        dest.writeByte((byte) (showPhotos ? 1 : 0));
        dest.writeByte((byte) (showCamera ? 1 : 0));
    }
}
