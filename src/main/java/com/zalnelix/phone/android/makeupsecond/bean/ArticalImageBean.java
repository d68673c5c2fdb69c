/*
 * One image of a user's post, with img_full, article_id and img_full_type mapped onto camelCase
 * fields by Gson.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 用户的帖子的图片
 * 
 */
public class ArticalImageBean extends BaseModel {

	@SerializedName("img_full")
	public String imgFull;
	@SerializedName("article_id")
	public String articalId;
	@SerializedName("img_full_type")
	public String imgFullType;

}
