/*
 * A category record carrying both a cate_id/cate_name pair and an app_cate_id/app_cate_name pair.
 * Only the app_ pair has accessors.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

public class ArticalCateBean implements Serializable{
	public String cate_id;
	public String cate_name;
	public String app_cate_id;
	public String app_cate_name;
	public String getApp_cate_id() {
		return app_cate_id;
	}
	public void setApp_cate_id(String app_cate_id) {
		this.app_cate_id = app_cate_id;
	}
	public String getApp_cate_name() {
		return app_cate_name;
	}
	public void setApp_cate_name(String app_cate_name) {
		this.app_cate_name = app_cate_name;
	}

}
