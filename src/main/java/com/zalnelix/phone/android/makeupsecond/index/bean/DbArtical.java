package com.zalnelix.phone.android.makeupsecond.index.bean;

import com.lidroid.xutils.db.annotation.Id;

public class DbArtical {
	@Id
	private int id;
	private String title;
	private String uid;
	private String imgStr;
	private String imgFull;
	private String content;
	private String addTime;

	public void setId(int id) {
		this.id = id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setImgStr(String imgStr) {
		this.imgStr = imgStr;
	}

	public void setImgFull(String imgFull) {
		this.imgFull = imgFull;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
