package com.zalnelix.phone.android.makeupsecond.gridview;

/**
 * 网格中的一项：图片地址
 */
public class IndexGridItemEntity {

	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
