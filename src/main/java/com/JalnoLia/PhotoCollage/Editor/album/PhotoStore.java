/*
 * Orders album items in place, newest first, by each PhotoItem's last-modified time; every entry
 * must be a PhotoItem.
 */
package com.JalnoLia.PhotoCollage.Editor.album;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoStore {
    /** Sorts the album's PhotoItems newest first (by last modified time). */
    public static void sort(List<Object> items) {
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                // Comparing b before a gives descending order; Collections.sort is stable, so
                // items with equal times keep their order.
                return Long.compare(((PhotoItem) b).getLastModified(), ((PhotoItem) a).getLastModified());
            }
        });
    }
}
