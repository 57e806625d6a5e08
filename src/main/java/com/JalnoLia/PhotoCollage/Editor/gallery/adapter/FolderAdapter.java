/*
 * RecyclerView adapter over a list of albums. It hands cell filling to FolderArrayAdapter.bind, so
 * the grid and the drawer list look the same, and it reports a tapped album to the
 * AlbumClickListener given at construction.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoCollage.Editor.R;
import com.JalnoLia.PhotoCollage.Editor.gallery.listener.AlbumClickListener;
import com.JalnoLia.PhotoCollage.Editor.gallery.model.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * Album grid: each cell shows the album's newest photo, its name and its photo count.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.Holder> {
    private Context context;
    /**
     * Starts empty so getItemCount works before setFolders is first called.
     */
    private List<Album> folders = new ArrayList<>();
    private AlbumClickListener listener;

    public FolderAdapter(Context context, AlbumClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself and redraws every cell. Later edits to that list show only
     * after another notify.
     */
    public void setFolders(List<Album> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FolderArrayAdapter.bind(context, holder.itemView, folders.get(position));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Holder(View v) {
            super(v);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The album is looked up at tap time by the holder's current position, so it comes
            // from the list that was set last.
            listener.onAlbumClick(folders.get(getAdapterPosition()));
        }
    }
}
