/*
 * Groups the article and user arrays that make up one ranking.
 */
package com.zalnelix.phone.android.makeupsecond.activity.entity;

/**
 * 排行榜单
 */
public class TopBean {
	public ArticalBean[] article;
	public UserBean[] user;
}
