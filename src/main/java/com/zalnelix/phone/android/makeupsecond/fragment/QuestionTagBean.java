package com.zalnelix.phone.android.makeupsecond.fragment;

public class QuestionTagBean {
	private String tag_id;
	private String tag_name;

	public String getTag_id() {
		return tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}
}
