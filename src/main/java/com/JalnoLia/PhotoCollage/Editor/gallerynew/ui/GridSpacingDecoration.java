/*
 * Splits a fixed spacing among the columns of a grid so that every column's left and right offsets
 * add up to the same width and every gap between neighbours totals spacing. The column is the
 * adapter position modulo spanCount, and the first row is recognised by position alone. The layout
 * must therefore fill rows left to right with every item one span wide.
 */
package com.JalnoLia.PhotoCollage.Editor.gallerynew.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * With one column and includeEdge, every item gets spacing on the left, right and bottom, and
 * the first item also gets it on top.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount;

        if (includeEdge) {
            // Spreads spacing so every gap totals spacing. With spanCount 3 and spacing 15,
            // left/right per column are 15/5, 10/10 and 5/15.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges, outer sides get 0 and each gap between neighbours still totals
            // spacing.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // Only rows after the first get a top gap, which spaces the rows apart; nothing is
            // added below the last row.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
