/*
 * Feeds a ViewPager from a fixed list of fragments held by reference. A position past the end
 * falls back to the first fragment, and page titles come from the optional array only when it has
 * entries, otherwise null.
 */
package com.norrebex.cloudvideo.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CallFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragmentList = null;
    private String[] titles = null;

    public CallFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentArrayList) {
        super(fm);
        mFragmentList = fragmentArrayList;
    }

    public CallFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentArrayList, String[] titles) {
        super(fm);
        mFragmentList = fragmentArrayList;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // With three fragments, position 3 returns fragment 0 rather than throwing. An empty list
        // still fails here.
        return position < mFragmentList.size() ? mFragmentList.get(position) : mFragmentList.get(0);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null && titles.length > 0) {
            // Titles are indexed by the same position, so the array needs at least as many entries
            // as there are fragments.
            return titles[position];
        }
        return null;
    }
}
