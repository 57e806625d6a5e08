/*
 * Shows an int array of drawable resource ids as square image cells. onCreateViewHolder sizes each
 * inflated cell to size by size px, and onBindViewHolder sets the drawable for the position. The
 * array is held by reference and can be swapped with setItems.
 */
package com.JalnoLia.PhotoCollage.Editor.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.R;

/**
 * A horizontal strip of drawable ids (layouts, sticker packs, filters, patterns). Each item is a
 * size by size px square. Clicks are taken by ItemClickSupport on the RecyclerView.
 */
public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconHolder> {
    private final LayoutInflater inflater;
    /**
     * May be null, which shows an empty strip.
     */
    private int[] icons;
    private final int size;

    public IconAdapter(Context context, int[] icons, int size) {
        this.inflater = LayoutInflater.from(context);
        this.icons = icons;
        this.size = size;
    }

    /**
     * Swaps the shown ids. The caller notifies the change.
     */
    public void setItems(int[] icons) {
        this.icons = icons;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.item_icon, parent, false);
        // Set on the inflated view's params before layout, so every cell, new or recycled, is the
        // same square.
        view.getLayoutParams().width = this.size;
        view.getLayoutParams().height = this.size;
        return new IconHolder(view);
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        // The position is always below getItemCount, so it lies within the array.
        holder.icon.setImageResource(this.icons[position]);
    }

    @Override
    public int getItemCount() {
        return this.icons == null ? 0 : this.icons.length;
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        IconHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.imgIcon);
        }
    }
}
