/*
 * Serves one fragment and one tab title per pager position from the two lists given to the
 * constructor. The count comes from tabNames, so fragments must have at least as many entries, or
 * getItem throws. Returning POSITION_NONE makes the pager rebuild every page whenever
 * notifyDataSetChanged is called.
 */
package com.ixvivik.qihua.fragmentTab.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> tabNames = new ArrayList<String>();

	public TabPageIndicatorAdapter(FragmentManager fm, List<Fragment> fragments, ArrayList<String> tabNames) {
		super(fm);

		this.fragments = fragments;
		this.tabNames = tabNames;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabNames.get(position);
	} 
	
	@Override
	public int getCount() {
		return tabNames.size();
	}
	
	@Override
	public int getItemPosition(Object object)
	{
	    return POSITION_NONE;
	}

}
