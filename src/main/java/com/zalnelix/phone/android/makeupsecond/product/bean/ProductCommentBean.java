/*
 * Holds one product comment as public fields: its text, pictures, star rating and count_favor as
 * strings, plus the author's AuthorInfoBean and UserFlagBean.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import com.zalnelix.phone.android.makeupsecond.ask.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.ask.bean.UserFlagBean;

import java.io.Serializable;

public class ProductCommentBean implements Serializable {
	public String comment_id;
	public String uid;
	public String prod_id;
	public String comment_content;
	public String attach_pics;
	public String add_time;
	public String star;
	public String count_favor;
	public AuthorInfoBean author_info;
	public UserFlagBean user_flag;
}
