/*
 * Orders followed contacts by the pinyin form of their screen names. Names whose pinyin starts
 * with a digit come before all others, and within each group pinyin strings compare
 * lexicographically.
 */
package com.zalnelix.phone.android.makeupsecond.share.util;

import com.zalnelix.phone.android.makeupsecond.share.entity.FollowingContact;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 
 * Title: PinyinComparator
 * 
 * Description: 拼音比较器
 * 
 */
public class PinyinComparator implements Comparator<FollowingContact> {
	/**
	 * Must stay in ascending order because Arrays.binarySearch uses it; a negative result means
	 * the first character is not a digit.
	 */
	char[] number = "0123456789".toCharArray();

	@Override
	public int compare(FollowingContact object1, FollowingContact object2) {
		String str1 = PingYinUtil.getPingYin(object1.getScreeName());
		// charAt(0) requires a non-empty pinyin string, so an empty screen name would throw here.
		char firstChar1 = str1.charAt(0);
		String str2 = PingYinUtil.getPingYin(object2.getScreeName());
		char firstChar2 = str2.charAt(0);
		int result;
		int index1 = Arrays.binarySearch(number, firstChar1);
		int index2 = Arrays.binarySearch(number, firstChar2);
		// 以数字开头的排在前面
		if (index1 < 0 && index2 < 0) {
			result = str1.compareTo(str2);
		} else if (index1 < 0 && index2 >= 0) {
			// Non-digit versus digit: for example, "abc" against "3abc" returns 1, so "3abc" sorts
			// first.
			return 1;
		} else if (index1 >= 0 && index2 < 0) {
			return -1;
		} else {
			result = str1.compareTo(str2);
		}
		return result;

	}
}
