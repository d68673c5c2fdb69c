package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

/**
 * Holds one beauty article entry as public string fields, each null until set. Counts and flags
 * such as shoucang stay strings, so callers compare them as text.
 */
public class BeautyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = null;
	public String name = null;
	public String img = null;
	public String click_img = null;
	public String contents = null;
	public String content = null;
	public String url = null;
	public String times = null;
	public String zan = null;

	/*
		atitle 文章标题
		times 文章更新时间
		count 图片数量
		shoucang 是否收藏，0未收藏1已收藏
	 */
	public String atitle = null;
	public String count = null;
	/**
	 * Per the comment above, "0" means not collected and "1" means collected; it is a string, so
	 * compare it with equals.
	 */
	public String shoucang = null;
	public String comment_count = null;

	public String zan_count;
	public String fenxiang_count;
	public String shoucang_count;
	public String share_content;
}
