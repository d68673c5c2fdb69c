package com.zalnelix.phone.android.makeupsecond.view;

import android.widget.SectionIndexer;

/**
 * 分组索引：由各组名称和每组的行数算出每组的起始行，以及每行所在的组
 */
public class MySectionIndexer implements SectionIndexer {
	private final String[] mSections;
	private final int[] mCounts;
	private final int[] mPositions;
	private final int mCount;

	public MySectionIndexer(String[] sections, int[] counts) {
		mSections = sections;
		mCounts = counts;
		mPositions = new int[counts.length];
		int position = 0;
		for (int i = 0; i < counts.length; i++) {
			mPositions[i] = position;
			position += counts[i];
		}
		mCount = position;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	// 组号越界或该组没有行时返回-1
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mPositions.length || mCounts[section] == 0) {
			return -1;
		}
		return mPositions[section];
	}

	// 行号越界时返回-1；否则是起始行不大于该行的最后一组
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}
		int low = 0;
		int high = mPositions.length - 1;
		while (low < high) {
			int mid = (low + high + 1) / 2;
			if (mPositions[mid] <= position) {
				low = mid;
			} else {
				high = mid - 1;
			}
		}
		return low;
	}
}
