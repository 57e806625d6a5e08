/*
 * Shows a fixed array of ratio labels as a RecyclerView strip. Each inflated item_ratio TextView
 * is forced to the bar's height and gets that height as its minimum width, so short labels make
 * square cells and longer ones widen the cell. Binding only sets the text for the position.
 */
package com.JalnoLia.PhotoCollage.Editor.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.R;

/**
 * The ratio strip: one label ("1:1", "16:9", ...) per item, each barHeight px tall and at least as
 * wide. The position is the index CollageActivity.applyRatio reads.
 */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioHolder> {
    private final LayoutInflater inflater;
    private final String[] labels;
    private final int barHeight;

    public RatioAdapter(Context context, String[] labels, int barHeight) {
        this.inflater = LayoutInflater.from(context);
        this.labels = labels;
        this.barHeight = barHeight;
    }

    @Override
    public RatioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = (TextView) this.inflater.inflate(R.layout.item_ratio, parent, false);
        // Sets the height in the inflated layout params before the holder is made, so every
        // recycled cell keeps the bar height. The cast assumes the root of item_ratio is a
        // TextView.
        view.getLayoutParams().height = this.barHeight;
        view.setMinWidth(this.barHeight);
        return new RatioHolder(view);
    }

    @Override
    public void onBindViewHolder(RatioHolder holder, int position) {
        holder.label.setText(this.labels[position]);
    }

    @Override
    public int getItemCount() {
        return this.labels.length;
    }

    static class RatioHolder extends RecyclerView.ViewHolder {
        final TextView label;

        RatioHolder(TextView view) {
            super(view);
            this.label = view;
        }
    }
}
