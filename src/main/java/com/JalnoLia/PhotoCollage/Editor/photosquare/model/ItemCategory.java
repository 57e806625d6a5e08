/*
 * Plain holder built once per set. prefix is public and mutable, and getItems returns the stored
 * array itself, so changes to it show to every reader.
 */
package com.JalnoLia.PhotoCollage.Editor.photosquare.model;

/**
 * One sticker or pattern set: the asset name prefix of its members, the icon shown for the set and
 * the drawable ids of its members.
 */
public class ItemCategory {

    public String prefix;
    private int icon;
    private int[] items;

    public ItemCategory(String prefix, int icon, int[] items) {
        this.prefix = prefix;
        this.icon = icon;
        this.items = items;
    }

    public int getIcon() {
        return icon;
    }

    public int[] getItems() {
        return items;
    }
}
