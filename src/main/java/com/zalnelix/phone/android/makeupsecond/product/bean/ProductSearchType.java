/*
 * Lists four search types and maps an index to one of them.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

public enum ProductSearchType {
	TYPE_BRAND, TYPE_CATEGORY, TYPE_FUNCTION, TYPE_KEYWORD;

	public static ProductSearchType getValueAtIndex(int index) {
		switch (index) {
		case 0:
			return TYPE_BRAND;
		case 1:
			return TYPE_CATEGORY;
		case 2:
			return TYPE_FUNCTION;
		case 3:
			return TYPE_KEYWORD;
		// Any index outside 0 to 3, such as -1 or 4, falls back to TYPE_KEYWORD.
		default:
			return TYPE_KEYWORD;
		}
	}

}
