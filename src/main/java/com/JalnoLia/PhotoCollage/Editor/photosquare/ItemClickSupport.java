/*
 * Routes clicks on a RecyclerView's item views to one callback with the clicked adapter position.
 * A single shared OnClickListener is put on the children already laid out and on every child as it
 * is attached, and is taken off again on detach. The callback may be set later; until then clicks
 * are ignored.
 */
package com.JalnoLia.PhotoCollage.Editor.photosquare;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item clicks for a RecyclerView: each attached item view reports its adapter position.
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private ItemClickCallback callback;

    public interface ItemClickCallback {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // NO_POSITION comes back for a view that is being removed or whose adapter position is
            // not yet known; such clicks are dropped.
            int position = recyclerView.getChildAdapterPosition(v);
            if (callback != null && position != RecyclerView.NO_POSITION) {
                callback.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The attach listener only sees future attachments, so children already on screen are
        // wired here.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(onClickListener);
        }
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public ItemClickSupport setOnItemClickListener(ItemClickCallback callback) {
        this.callback = callback;
        // Returns this, so addTo(list).setOnItemClickListener(...) can be chained.
        return this;
    }
}
