package com.zalnelix.phone.android.makeupsecond.appreconmmend.bean;

import java.io.Serializable;

/**
 * 应用详情；
 *APP应用ID app_id;
 *APP应用名称 app_name;
 *APP应用介绍 app_intro;
 *APP应用 logo app_logo
 *APP应用url android app_url_android;
 *APP应用url ios app_url_ios；
 *
 */
public class AppListBean implements Serializable {
	public String app_id;
	public String app_name;
	public String app_intro;
	public String app_logo;
	public String app_url_android;
	public String app_url_ios;
	
}
