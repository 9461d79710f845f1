/*
 * Supplies a fixed list of fragments to a ViewPager: getItem returns the fragment at the page
 * index and getCount is the list size, while page title, item position and item id fall back to
 * FragmentPagerAdapter's defaults.
 */
package com.ixvivik.qihua.soft.infoCollect.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class InfoCollectPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public InfoCollectPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        // Stores the caller's list itself, so later changes the caller makes to that list are seen
        // by getItem and getCount.
        this.fragments = list;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
