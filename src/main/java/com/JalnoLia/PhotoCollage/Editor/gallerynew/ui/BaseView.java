package com.JalnoLia.PhotoCollage.Editor.gallerynew.ui;

/**
 * Marker for views a BasePresenter can attach to.
 */
public interface BaseView {
}
