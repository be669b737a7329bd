/*
 * Serves a replaceable list of Fragments to a ViewPager through FragmentPagerAdapter; the page
 * count is the list size. setFragments only swaps the reference and does not notify, so the caller
 * must call notifyDataSetChanged for the pager to see the change.
 */
package com.selnorex.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Fragment 分页
 */
public class ViewPageAdapter extends FragmentPagerAdapter {

	/**
	 * Starts empty, so getCount is zero until setFragments is called.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	public ViewPageAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setFragments(ArrayList<Fragment> fragments) {
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
