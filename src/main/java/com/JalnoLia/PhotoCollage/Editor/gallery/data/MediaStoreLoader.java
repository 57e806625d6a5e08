/*
 * Queries the device's external image store on a background thread and groups the results into
 * albums by bucket. load submits a QueryTask to a lazily created single-thread executor, so
 * queries run one at a time in submission order. release shuts that executor down, and the next
 * load creates a new one. Each task reads rows newest first, skips rows whose file path is null or
 * absent on disk, and passes both lists to the callback on the executor thread.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.JalnoLia.PhotoCollage.Editor.gallery.model.Album;
import com.JalnoLia.PhotoCollage.Editor.gallery.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaStoreLoader {
    private Context context;
    private ExecutorService executor;

    /**
     * QueryTask reads this projection by index: 0 id, 1 display name, 2 file path, 3 bucket id, 4
     * bucket name, 5 orientation.
     */
    private final String[] columns = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.ORIENTATION};

    public MediaStoreLoader(Context context) {
        this.context = context;
    }

    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * shutdown lets already submitted tasks finish; clearing the field makes the next getExecutor
     * create a fresh executor.
     */
    public void release() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public void load(boolean albumMode, MediaLoadCallback callback) {
        getExecutor().execute(new QueryTask(albumMode, callback));
    }


    private class QueryTask implements Runnable {
        private MediaLoadCallback callback;

        /**
         * albumMode is not kept, so every query builds both the image list and the album list.
         */
        public QueryTask(boolean albumMode, MediaLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {

            String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media
                    .EXTERNAL_CONTENT_URI, columns, null, null, orderBy);

            // A null cursor is reported as a NullPointerException, which
            // GalleryPickerFragment.showError turns into its "Images not exist" message.
            if (cursor == null) {
                callback.onError(new NullPointerException());
                return;
            }

            List<MediaItem> images = new ArrayList<>(cursor.getCount());
            List<Album> albums = new ArrayList<>();
            // bucket ids in the same order as the albums list
            List<Integer> bucketIds = new ArrayList<>();

            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(columns[0]));
                String name = cursor.getString(cursor.getColumnIndex(columns[1]));
                String path = cursor.getString(cursor.getColumnIndex(columns[2]));
                int bucketId = cursor.getInt(cursor.getColumnIndex(columns[3]));
                 String bucketName = cursor.getString(cursor.getColumnIndex(columns[4]));
                int orientation = cursor.getInt(cursor.getColumnIndex(columns[5]));

                /* check if image exists */
                File file = path == null ? null : new File(path);
                // Rows pointing at missing files, or at none, are dropped from both images and albums.
                if (file == null || !file.exists())
                    continue;

                MediaItem image = new MediaItem(id, name, path, orientation, false);
                images.add(image);

                // bucketIds mirrors albums by index, so an image from a bucket already seen joins
                // that album. For example, buckets 7, 3, 7 give albums [7 with two images, 3 with
                // one].
                if (bucketIds.contains(bucketId)) {
                    albums.get(bucketIds.indexOf(bucketId)).getImages().add(image);
                } else {
                    bucketIds.add(bucketId);
                    Album album = new Album(bucketName);
                    album.setName(bucketName);
                    album.getImages().add(image);
                     albums.add(album);
                }

            }

            cursor.close();

            callback.onLoaded(images, albums);

        }
    }
}
