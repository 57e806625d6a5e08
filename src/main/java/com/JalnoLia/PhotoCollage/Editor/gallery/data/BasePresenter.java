/*
 * Holds one view reference for a presenter: attachView sets it, detachView clears it, and
 * isAttached tells callers whether getView may return null.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.data;

import com.JalnoLia.PhotoCollage.Editor.gallerynew.ui.BaseView;

public class BasePresenter<T extends BaseView> {

    private T view;

    public void attachView(T view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    protected boolean isAttached() {
        return view != null;
    }

    public T getView() {
        return view;
    }

}
