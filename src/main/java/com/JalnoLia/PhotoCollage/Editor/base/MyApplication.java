/*
 * Keeps one list of promoted AdItem records for the whole process, shared by reference through
 * getAds.
 */
package com.JalnoLia.PhotoCollage.Editor.base;

import android.app.Application;

import lib.ads.core.data.AdItem;

import java.util.ArrayList;

/**
 * The application; holds the ad list SplashActivity loads for the other screens.
 */
public class MyApplication extends Application {
    /**
     * Starts empty, and setAds never stores null, so getAds never returns null.
     */
    private ArrayList<AdItem> ads = new ArrayList<>();

    public ArrayList<AdItem> getAds() {
        return ads;
    }

    /** A null list (cached JSON that did not parse) leaves the app with no ads. */
    public void setAds(ArrayList<AdItem> ads) {
        this.ads = ads != null ? ads : new ArrayList<AdItem>();
    }
}
