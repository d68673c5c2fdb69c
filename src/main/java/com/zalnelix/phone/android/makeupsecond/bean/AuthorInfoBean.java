package com.zalnelix.phone.android.makeupsecond.bean;

import java.util.ArrayList;

public class AuthorInfoBean extends com.zalnelix.phone.android.makeupsecond.ask.bean.AuthorInfoBean {
	public String signature;
	public String local_city_name;
	public String color_name;
	public String elf_color_seq;
	public String elf_grade_name;
	public String follow_flag;
	public String tag_name;
	public ArrayList<ArticalCateBean> user_title;

	public String getUid() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getDisplayName() {
		if (nickname != null && !"".equals(nickname)) {
			return nickname;
		}
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getFollow_flag() {
		return follow_flag;
	}
}
