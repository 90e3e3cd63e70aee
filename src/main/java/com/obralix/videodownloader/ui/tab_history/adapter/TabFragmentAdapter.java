/*
 * Supplies the pages of a tab pager from a list of fragments, each paired with a tab title.
 * addFragment appends to two parallel lists, so index i in one always matches index i in the
 * other. Pages are meant to be added before the pager reads the count; adding later needs
 * notifyDataSetChanged.
 */
package com.obralix.videodownloader.ui.tab_history.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obralix.videodownloader.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter<T extends BaseFragment> extends FragmentStatePagerAdapter {

    private final List<T> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    /**
     * Same lookup as getFragmentAt, typed as BaseFragment.
     */
    public BaseFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(T fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Returns the live internal list, not a copy; changes to it alter the pages.
     */
    public List<T> getFragments() {
        return fragments;
    }

    public T getFragmentAt(int position){
        return fragments.get(position);
    }
}
