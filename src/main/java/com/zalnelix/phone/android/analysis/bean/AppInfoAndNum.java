/*
 * A page of recommended apps, as QueryUtil.queryAppList returns it to RecommendAppList.
 */
package com.zalnelix.phone.android.analysis.bean;

/**
 * 推荐应用列表的一页
 */
public class AppInfoAndNum {
	public AppInfo[] applist;
	public int num;
	public int start;
	public boolean empty;
}
