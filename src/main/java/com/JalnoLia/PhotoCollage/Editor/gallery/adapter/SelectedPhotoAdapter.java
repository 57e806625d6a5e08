/*
 * Shows the current selection as a strip of thumbnails loaded with Glide from each item's path.
 * The host pushes a fresh list through setItems. A tap on a row's delete icon hands that row's
 * MediaItem back to the host activity. The strip never drops the item itself, so it only changes
 * when setItems runs again. The context given to the constructor must be a PickImageActivity,
 * because the click handler casts it.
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
import com.JalnoLia.PhotoCollage.Editor.gallery.model.MediaItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Strip of picked photos; each one's delete icon removes it through the PickImageActivity host.
 */
public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.Holder> {
    private Context context;
    /**
     * Drawable resource id put on every row's delete button when the row is created.
     */
    private int deleteIcon;
    private ArrayList<MediaItem> items = new ArrayList<>();

    public SelectedPhotoAdapter(Context context, int deleteIcon) {
        this.context = context;
        this.deleteIcon = deleteIcon;
    }

    /**
     * Keeps a copy, so the host's list can change before the strip is told.
     */
    public void setItems(ArrayList<MediaItem> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_selected_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Glide loads the file asynchronously and replaces any earlier request on the same
        // recycled ImageView.
        Glide.with(context).load(items.get(position).getPath()).into(holder.image);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        Holder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            ImageView delete = v.findViewById(R.id.btn_delete);
            delete.setImageResource(deleteIcon);
            delete.setOnClickListener(this);
        }

        /**
         * The position is read at click time rather than at bind time, so it follows the current
         * list even after rows above have shifted.
         */
        @Override
        public void onClick(View v) {
            ((PickImageActivity) context).removeSelectedPhoto(items.get(getAdapterPosition()));
        }
    }
}
