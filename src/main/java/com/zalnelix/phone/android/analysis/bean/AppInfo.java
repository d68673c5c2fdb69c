/*
 * One recommended app that RecommendAppList shows and opens by its Android URL.
 */
package com.zalnelix.phone.android.analysis.bean;

/**
 * 推荐应用列表中的一条
 */
public class AppInfo {
	public String app_name;
	public String app_intro;
	public String app_url_android;
}
