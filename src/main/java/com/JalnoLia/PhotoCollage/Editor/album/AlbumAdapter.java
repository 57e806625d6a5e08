/*
 * Shows saved album images in a RecyclerView. Each cell's image view is sized once, when its
 * holder is created: widthPx wide, and either widthPx tall or wrapped to its content. Each bind
 * sets the file name and loads the file from its path with Glide. Items are typed as plain
 * Objects, but every one must be a PhotoItem.
 */
package com.JalnoLia.PhotoCollage.Editor.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The saved images of My Album, each widthPx wide with its file name; square cells when asked,
 * otherwise each image keeps its own aspect.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {
    private final Context context;
    private final List<Object> items;
    private final boolean square;
    private final int widthPx;

    public AlbumAdapter(Context context, List<Object> items, boolean square, int widthPx) {
        this.context = context;
        this.items = items;
        this.square = square;
        this.widthPx = widthPx;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View v) {
            super(v);
            image = v.findViewById(R.id.imgPhoto);
            name = v.findViewById(R.id.tvPhotoName);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_album, parent, false));
        // Sizing once per holder works because every cell shares one width and one mode; the
        // params are changed before the view is first laid out.
        ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
        lp.width = widthPx;
        lp.height = square ? widthPx : ViewGroup.LayoutParams.WRAP_CONTENT;
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // An entry that is not a PhotoItem throws ClassCastException here.
        PhotoItem item = (PhotoItem) items.get(position);
        holder.name.setText(item.getName());
        Glide.with(context).load(item.getPath()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
