/*
 * Gson model of an article category read from cate_id and cate_name. all() builds one in code
 * rather than from JSON, with an empty id and the name 全部.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import com.google.gson.annotations.SerializedName;

public class ArticalCategoryBean {
	@SerializedName("cate_id")
	private String cateId;
	@SerializedName("cate_name")
	private String cateName;

	public static ArticalCategoryBean all() {
		ArticalCategoryBean bean = new ArticalCategoryBean();
		bean.cateId = "";
		bean.cateName = "全部";
		return bean;
	}

	public String getCateId() {
		return cateId;
	}

	public String getCateName() {
		return cateName;
	}
}
