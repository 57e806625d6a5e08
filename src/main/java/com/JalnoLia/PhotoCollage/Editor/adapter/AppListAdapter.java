/*
 * Binds a list of AdItem records to rows for a list or a dialog. Each row shows the item's name
 * and an image that Glide loads from AdsHelper.imageBaseUrl plus the item's image path. A tap
 * hands the package name to the hosting BaseActivity, which opens the store. The adapter keeps the
 * caller's list rather than a copy, and each position doubles as its item id.
 */
package com.JalnoLia.PhotoCollage.Editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JalnoLia.PhotoCollage.Editor.R;
import com.JalnoLia.PhotoCollage.Editor.base.BaseActivity;
import com.bumptech.glide.Glide;

import lib.ads.core.AdsHelper;
import lib.ads.core.data.AdItem;

import java.util.ArrayList;

/**
 * Rows of promoted apps (image and name); a tap opens the app in the store.
 */
public class AppListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list itself, so a change to it shows once the adapter is notified.
     */
    private final ArrayList<AdItem> items;

    public AppListAdapter(Context context, ArrayList<AdItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes when rows are inserted or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the text, image and click listener are all reset
        // below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        final AdItem item = items.get(position);
        ((TextView) view.findViewById(R.id.tvAppName)).setText(item.getName());
        Glide.with(context).load(AdsHelper.imageBaseUrl + item.getImage())
                .into((ImageView) view.findViewById(R.id.imgAppIcon));
        // The listener is set on every bind so a recycled row opens the app of its current item;
        // the cast needs the adapter's context to be a BaseActivity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).openAppInStore(item.getPackageName());
            }
        });
        return view;
    }
}
