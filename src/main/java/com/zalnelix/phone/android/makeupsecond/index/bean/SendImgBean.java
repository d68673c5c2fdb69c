package com.zalnelix.phone.android.makeupsecond.index.bean;

public class SendImgBean {
	private int postion;
	private String path;

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
