/*
 * Serializable list of PhotoItem, so a whole album can travel in an Intent extra; getBitList
 * returns the live list for callers to fill or change.
 */
package com.zalnelix.phone.android.makeupsecond.ask.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoAibum implements Serializable {
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
