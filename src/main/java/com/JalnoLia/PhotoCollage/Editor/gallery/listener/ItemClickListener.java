/*
 * Callback told of a tap on an item view, together with its list position.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int position);
}
