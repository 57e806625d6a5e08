/*
 * Backs the picker's photo grid. setImages swaps the shown album while the selection list
 * survives, so picks from several albums accumulate, and binding shows the check mark for any
 * image in that list. Grid taps go only to the ItemClickListener, which calls addSelected or
 * removeSelectedAt. Those methods update the list, redraw, and then mirror the change on the host,
 * so the context passed in must be the PickImageActivity.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.PickImageActivity;
import com.JalnoLia.PhotoCollage.Editor.R;
import com.JalnoLia.PhotoCollage.Editor.gallery.listener.ItemClickListener;
import com.JalnoLia.PhotoCollage.Editor.gallery.model.MediaItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid of the picker. It keeps the selection in pick order; picks and removals made in the
 * grid are passed on to the PickImageActivity it runs in, whose strip holds the same order.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {
    private Context context;
    private List<MediaItem> images;
    /**
     * Pick order is list order. addSelected does not check for an existing entry, so a photo added
     * twice is listed twice.
     */
    private List<MediaItem> selected = new ArrayList<>();
    private ItemClickListener listener;

    public ImageAdapter(Context context, ArrayList<MediaItem> images, ItemClickListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    public void setImages(List<MediaItem> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public MediaItem getImage(int position) {
        return images.get(position);
    }

    public List<MediaItem> getSelectedImages() {
        return selected;
    }

    public void addSelected(MediaItem image) {
        selected.add(image);
        notifyDataSetChanged();
        ((PickImageActivity) context).addSelectedPhoto(image);
    }

    /**
     * idx indexes the selection (and the host's strip), position the grid.
     */
    public void removeSelectedAt(int idx, int position) {
        // Removes by index, so if a photo is listed twice only the chosen entry goes. Only the
        // tapped grid cell is redrawn.
        selected.remove(idx);
        notifyItemChanged(position);
        ((PickImageActivity) context).removeSelectedAt(idx);
    }

    /**
     * Called by the host after it removed the item itself, so the host is not called back.
     */
    public void removeSelected(MediaItem image) {
        // List.remove(Object) drops the first entry equal to image under MediaItem.equals. Every
        // cell is redrawn because the grid position is not known here.
        selected.remove(image);
        notifyDataSetChanged();
    }

    public void clearSelected() {
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MediaItem image = images.get(position);
        Glide.with(context).load(image.getPath()).into(holder.image);
        // contains compares with MediaItem.equals and scans the whole selection for every bound
        // cell.
        holder.mark.setVisibility(selected.contains(image) ? View.VISIBLE : View.GONE);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        View mark;

        Holder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            mark = v.findViewById(R.id.selected_mark);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position indexes images, not the selection, so the listener can resolve it with
            // getImage.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
