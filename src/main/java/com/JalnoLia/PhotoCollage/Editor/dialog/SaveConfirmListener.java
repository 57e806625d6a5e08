package com.JalnoLia.PhotoCollage.Editor.dialog;

/**
 * The choices of SaveConfirmDialog.
 */
public interface SaveConfirmListener {
    /** Leave without saving. */
    void onSave();

    /** The dialog's main button: Exit in exit mode, Save otherwise (the caller saves or leaves). */
    void onExit();
}
