/*
 * Serializable article draft holding a full-image string, an add time and the list of written
 * parts. It exposes them both as public fields and through plain getters and setters.
 */
package com.zalnelix.phone.android.makeupsecond.index.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticalDraftBean implements Serializable {
	public String imgFull;
	public String addTime;
	public ArrayList<ArticalWriteBean> articalList;
	public String getImgFull() {
		return imgFull;
	}
	public void setImgFull(String imgFull) {
		this.imgFull = imgFull;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public ArrayList<ArticalWriteBean> getArticalList() {
		return articalList;
	}
	/**
	 * The list reference is stored as passed, so later changes the caller makes to that list show
	 * in the draft.
	 */
	public void setArticalList(ArrayList<ArticalWriteBean> articalList) {
		this.articalList = articalList;
	}

}
