/*
 * Adds a fixed gap in front of every item of a RecyclerView list except the first, on the left for
 * a horizontal list and on top otherwise. With spacing 8 and three items, items 1 and 2 each get 8
 * px, so the items are separated by 16 px in all.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap of spacing px between neighbouring items of a linear list, none before the first; the
 * orientation is the LinearLayoutManager's (0 = horizontal).
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int orientation;

    public SpacingDecoration(int spacing, int orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The first item keeps the rect as RecyclerView passed it, so nothing is added before the
        // start of the list.
        if (parent.getChildAdapterPosition(view) == 0)
            return;
        // Any orientation value other than HORIZONTAL is treated as vertical.
        if (orientation == LinearLayoutManager.HORIZONTAL)
            outRect.left = spacing;
        else outRect.top = spacing;
    }
}
