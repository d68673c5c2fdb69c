/*
 * Mutable holder of a uid, a screen name and an icon. FollowingListAdapter groups rows by the
 * pinyin of getScreeName and loads getIcon through ImageLoader.
 */
package com.zalnelix.phone.android.makeupsecond.share.entity;

public class FollowingContact {
	private String uid;
	private String screeName;
	private String icon;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getScreeName() {
		return screeName;
	}

	public void setScreeName(String screeName) {
		this.screeName = screeName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
