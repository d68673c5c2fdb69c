/*
 * Pager adapter over a caller-supplied list of fragments: getItem returns the fragment at a page
 * index, and getCount follows the list size. The list is kept by reference, so changing it later
 * changes what the pager sees.
 */
package com.zalnelix.phone.android.makeupsecond.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager中按顺序显示一组Fragment
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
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
