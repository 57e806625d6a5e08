/*
 * Feeds a GridView or other AbsListView with one ImageView per drawable id from an int array,
 * recycling cells through convertView. The array must not be null, since getCount reads its
 * length.
 */
package com.JalnoLia.PhotoCollage.Editor.photosquare.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid of drawable ids, each shown in a square cell of cellWidth pixels.
 */
public class StickerGridAdapter extends BaseAdapter {

    private final Context context;
    private int[] items;
    private final int cellWidth;

    public StickerGridAdapter(Context context, int[] items, int cellWidth) {
        this.context = context;
        this.items = items;
        this.cellWidth = cellWidth;
    }

    /**
     * Swaps the ids shown; the caller then calls notifyDataSetChanged.
     */
    public void setItems(int[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable id boxed as an Integer.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // Only a fresh view gets its size and scale type, because a recycled one already has them;
        // FIT_CENTER keeps the drawable's aspect ratio inside the square.
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellWidth));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Set on every call, since a recycled view still shows the id from its previous position.
        imageView.setImageResource(items[position]);
        return imageView;
    }
}
