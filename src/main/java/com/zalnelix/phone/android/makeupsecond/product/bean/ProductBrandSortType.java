/*
 * Selects whether BrandComparator sorts brands by enName or by pyName.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

public enum ProductBrandSortType {
	SORTBYEN, SORTBYZH
}
