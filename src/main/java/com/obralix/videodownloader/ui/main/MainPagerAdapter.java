/*
 * Serves a caller-supplied list of fragments to a pager by position. FragmentStatePagerAdapter
 * creates, saves and drops the page fragments as the user pages, and every page has an empty
 * title.
 */
package com.obralix.videodownloader.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obralix.videodownloader.ui.base.BaseFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragments;

    public MainPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        // The list is kept by reference, so getCount and getItem read its current contents on each
        // call.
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

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
