/*
 * Serves a fixed list of fragments to a ViewPager by position. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed state while
 * the others stay started.
 */
package com.JalnoLia.PhotoCollage.Editor.gallery.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One ViewPager page per fragment, in list order.
 */
public class FragmentListAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
