/*
 * Pager adapter that serves a supplied list of fragments with matching tab titles. setData must be
 * called before the pager asks for the page count. The count comes from the titles array, so
 * fragments needs at least that many entries.
 */
package com.melvivan.utman.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class OadFragmentPagerAdapter extends FragmentPagerAdapter{

    private List<Fragment> fragments;
    private String[] titles;

    public OadFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Stores both references as given, without notifying the pager.
     */
    public void setData(String[] titles, List<Fragment> fragments) {
        this.titles = titles;
        this.fragments = fragments;
    }
}
