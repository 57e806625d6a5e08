/*
 * Builds the editors' save path by joining the external storage root and the folder constant; it
 * neither creates nor checks the folder.
 */
package com.JalnoLia.PhotoCollage.Editor.stickers;

import android.os.Environment;

import com.JalnoLia.PhotoCollage.Editor.AppConstants;

public class StorageUtil {
    /** The folder the editors save into: external storage + AppConstants.FOLDER_PATH. */
    public static String getSaveDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.FOLDER_PATH;
    }
}
