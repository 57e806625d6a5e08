/*
 * ArrayAdapter for the album list in the folder drawer. getView reuses or inflates an item_folder
 * cell and passes it to the static bind, which FolderAdapter also calls for its grid cells.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JalnoLia.PhotoCollage.Editor.R;
import com.JalnoLia.PhotoCollage.Editor.gallery.model.Album;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Album list of the folder drawer, in the same cells as the album grid.
 */
public class FolderArrayAdapter extends ArrayAdapter<Album> {

    public FolderArrayAdapter(Context context, ArrayList<Album> folders) {
        super(context, R.layout.item_folder, folders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in place, which is why bind sets every field, the cover
        // included.
        View v = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_folder, parent, false);
        bind(getContext(), v, getItem(position));
        return v;
    }

    /**
     * Fills an item_folder cell: cover (the album's first, newest photo), name and count.
     */
    static void bind(Context context, View v, Album album) {
        ((TextView) v.findViewById(R.id.tv_name)).setText(album.getName());
        ((TextView) v.findViewById(R.id.tv_count)).setText(String.valueOf(album.getImages().size()));
        // Glide loads the cover by path asynchronously and replaces any earlier request on this
        // ImageView, so a reused cell shows the right album. get(0) needs an album with at least
        // one image.
        Glide.with(context).load(album.getImages().get(0).getPath())
                .into((ImageView) v.findViewById(R.id.image));
    }
}
