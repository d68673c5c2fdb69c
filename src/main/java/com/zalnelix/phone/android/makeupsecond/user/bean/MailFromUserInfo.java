/*
 * Public-field holder for a user's id, username, nickname, signature, avatar and valid, all set
 * together by the constructor; only avatar has a getter.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

public class MailFromUserInfo {
	public String id;
	public String username;
	public String nickname;
	public String signature;
	public String avatar;
	public String valid;

	public MailFromUserInfo(String id, String username, String nickname, String signature, String avatar, String valid) {
		this.id = id;
		this.username = username;
		this.nickname = nickname;
		this.signature = signature;
		this.avatar = avatar;
		this.valid = valid;
	}

	public String getAvatar() {
		return avatar;
	}
}
