/*
 * One carousel banner. Per the field comment, module selects its kind from "0" to "3", and img
 * holds the picture address.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

/**
 * 轮播图
 * 
 * 
 */
public class IndexImageBean implements Serializable {
	public String id;
	public String module;			//轮播图的类别：0美容1帖子2颜值3外链
	public String img;				//图片地址
	public String title;			//轮播图名称
}
