package com.zalnelix.phone.android.makeupsecond.user.bean;

public class NewMailBean {
	public String from_uid;
	public String nickname;
	public String avatar;
	public String title;
	public String content;
	public String times;
	public String cnt_unread;
	public boolean isSelect = false;

	public String getFrom_uid() {
		return from_uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setCnt_unread(String cnt_unread) {
		this.cnt_unread = cnt_unread;
	}
}
