/*
 * Runs a media query through the loader and delivers its result or error to the attached gallery
 * view on the main thread. loadPhotos hides the list first. Each callback posts to a main-looper
 * handler and checks attachment again, because the view may be detached while the background query
 * runs.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.data;

import android.os.Handler;
import android.os.Looper;

import com.JalnoLia.PhotoCollage.Editor.gallery.model.Album;
import com.JalnoLia.PhotoCollage.Editor.gallery.model.MediaItem;
import com.JalnoLia.PhotoCollage.Editor.gallerynew.ui.GalleryView;

import java.util.List;

public class GalleryPresenter extends BasePresenter<GalleryView> {

    private Handler mainHandler;

    private MediaStoreLoader loader;

    public GalleryPresenter(MediaStoreLoader loader) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.loader = loader;
    }

    public void loadPhotos(boolean albumMode) {
        if (!isAttached())
            return;

        getView().setListHidden(true);

            loader.load(albumMode, new MediaLoadCallback() {
                @Override
                public void onLoaded(final List<MediaItem> images, final List<Album> albums) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAttached()) {
                                    getView().onPhotosLoaded(images, albums);

                                    // With a non-null album list, emptiness is judged by the
                                    // albums; only when albums is null are the images checked.
                                    if (albums != null ? albums.isEmpty() : images.isEmpty())
                                        getView().hideList();
                                    else getView().setListHidden(false);
                                }
                            }
                        });

                }

                @Override
                public void onError(final Throwable error) {
                   mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAttached()) {
                                getView().showError(error);
                            }
                        }
                    });
                }
            });

    }

    /**
     * Shuts down the loader's executor, but tasks already submitted still run and call back, and
     * the attachment check in each callback then drops them.
     */
    public void cancelLoading() {
        loader.release();
    }
}
