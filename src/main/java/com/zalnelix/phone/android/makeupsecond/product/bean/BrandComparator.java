/*
 * Orders ProductBrandBean objects by name for a brand list. It takes either enName or pyName
 * depending on the sort type, passes the name through PingYinUtil.getPingYin and upper-cases it. A
 * missing or empty name becomes "#", and names that start with a letter are forced ahead of all
 * others.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import com.zalnelix.phone.android.makeupsecond.util.PingYinUtil;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrandComparator implements Comparator {
	/**
	 * Anything other than SORTBYEN selects the pyName branch, including null when setSortType was
	 * never called.
	 */
	ProductBrandSortType sortType;

	public void setSortType(ProductBrandSortType sortType) {
		this.sortType = sortType;
	}

	@Override
	public int compare(Object o1, Object o2) {
		String str1;
		String str2;
		if (sortType == ProductBrandSortType.SORTBYEN) {
			if (((ProductBrandBean) o1).enName != null && !"".equals(((ProductBrandBean) o1).enName)) {
				str1 = PingYinUtil.getPingYin(((ProductBrandBean) o1).enName).toUpperCase();
			} else {
				str1 = "#";
			}
			if (((ProductBrandBean) o2).enName != null && !"".equals(((ProductBrandBean) o2).enName)) {
				str2 = PingYinUtil.getPingYin(((ProductBrandBean) o2).enName).toUpperCase();
			} else {
				str2 = "#";
			}
		} else {
			if (((ProductBrandBean) o1).pyName != null && !"".equals(((ProductBrandBean) o1).pyName)) {
				str1 = PingYinUtil.getPingYin(((ProductBrandBean) o1).pyName).toUpperCase();
			} else {
				str1 = "#";
			}
			if (((ProductBrandBean) o2).pyName != null && !"".equals(((ProductBrandBean) o2).pyName)) {
				str2 = PingYinUtil.getPingYin(((ProductBrandBean) o2).pyName).toUpperCase();
			} else {
				str2 = "#";
			}
		}

		int icompare = str1.compareTo(str2);

		String firstStr1 = str1.substring(0, 1);
		String firstStr2 = str2.substring(0, 1);
		Pattern p = Pattern.compile("[a-zA-Z]");
		Matcher m = p.matcher(firstStr1);
		boolean isStr1 = m.matches();

		p = Pattern.compile("[a-zA-Z]");
		m = p.matcher(firstStr2);
		boolean isStr2 = m.matches();

		// When exactly one first character is a letter, the sign is forced so the letter side
		// sorts first; for example "SONY" against "#" gives 'S' minus '#' = 83 - 35 = 48, which
		// becomes -48.
		if (isStr1 && isStr2) {
			// 当都为A-Z时，按字母排序，与ASCII码表一致
		} else if (isStr1 && !isStr2) {
			// A-Z排在#前面
			if (icompare > 0) {
				icompare = -icompare;
			}
		} else if (!isStr1 && isStr2) {
			// A-Z排在#前面
			if (icompare < 0) {
				icompare = -icompare;
			}
		} else {
			// 当都为#时，按字母排序，与ASCII码表一致
		}
		return icompare;

	}

}
