/*
 * Serializable pairing of a MediaStore image _ID with a mutable selected flag; adapters load
 * thumbnails by the id and show a mark from the flag.
 */
package com.zalnelix.phone.android.makeupsecond.ask.bean;

import java.io.Serializable;

public class PhotoItem implements Serializable {
	private int photoID;
	private boolean select;

	public PhotoItem(int photoID, boolean select) {
		this.photoID = photoID;
		this.select = select;
	}

	public int getPhotoID() {
		return photoID;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
