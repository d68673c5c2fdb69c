/*
 * Read-only holder for an id, a nickname and an avatar string; nothing in this class sets them.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

public class HairCuterBean {
	private String id;
	private String nickname;
	private String avatar;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}
}
