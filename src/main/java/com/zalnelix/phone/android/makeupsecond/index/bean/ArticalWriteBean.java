package com.zalnelix.phone.android.makeupsecond.index.bean;

import java.io.Serializable;

public class ArticalWriteBean implements Serializable {
	private String flag;
	private String imgPath;
	private String content;
	private String frontCover;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrontCover() {
		return frontCover;
	}

	public void setFrontCover(String frontCover) {
		this.frontCover = frontCover;
	}
}
