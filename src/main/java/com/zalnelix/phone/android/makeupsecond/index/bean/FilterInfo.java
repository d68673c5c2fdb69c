/*
 * Pairs an image filter with a numeric id, a display name and a selection flag. The single
 * constructor sets all of them, and every field stays public and mutable.
 */
package com.zalnelix.phone.android.makeupsecond.index.bean;

import HaoRan.ImageFilter.IImageFilter;

public class FilterInfo {

	public int filterID;
	public IImageFilter filter;

	public boolean isSelect;

	public String name;

	public FilterInfo(int filterID, IImageFilter filter, boolean isSelect, String name) {
		this.filterID = filterID;
		this.filter = filter;
		this.isSelect = isSelect;
		this.name = name;
	}

}
