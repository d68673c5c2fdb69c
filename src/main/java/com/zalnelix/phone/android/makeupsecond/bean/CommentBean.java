package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

/**
 * A simpler comment record keyed by aid and module. It holds the poster's avatar and username
 * directly rather than in a nested author.
 */
public class CommentBean implements Serializable {
	public String id;
	public String uid;
	public String aid;
	public String module;			// 分类
	public String content;
	public String times;
	public String avatar;
	public String username;

}
