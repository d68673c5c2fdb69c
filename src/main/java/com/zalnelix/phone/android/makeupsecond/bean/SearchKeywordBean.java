package com.zalnelix.phone.android.makeupsecond.bean;

public class SearchKeywordBean {
	public String keyword;

	public String getKeyword() {
		return keyword;
	}
}
