/*
 * Builds and shows an AlertDialog on each call to show, using the current mode and listener, so
 * setExitMode and setListener come first. The positive button reports onExit in both modes. Only
 * save mode adds a neutral button, which reports onSave, and the negative button just dismisses
 * the dialog.
 */
package com.JalnoLia.PhotoCollage.Editor.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.JalnoLia.PhotoCollage.Editor.R;

/**
 * Asks before a screen is left. In exit mode (nothing unsaved) it offers Exit; otherwise it offers
 * Save and Don't save. Cancel, or back, keeps the screen.
 */
public class SaveConfirmDialog {
    private final Context context;
    private boolean exitMode;
    private SaveConfirmListener listener;

    public SaveConfirmDialog(Context context) {
        this.context = context;
    }

    public void setExitMode(boolean exitMode) {
        this.exitMode = exitMode;
    }

    public void setListener(SaveConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(exitMode ? R.string.strExitMessage : R.string.strSaveMessage)
                .setPositiveButton(exitMode ? R.string.strExit : R.string.strSave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A listener must be set by the time a button is tapped. The mode changes
                        // only the text here, not which callback fires.
                        listener.onExit();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        if (!exitMode) {
            builder.setNeutralButton(R.string.strDontSave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onSave();
                }
            });
        }
        // A new dialog is built on every call, so a mode change shows on the next show.
        builder.show();
    }
}
