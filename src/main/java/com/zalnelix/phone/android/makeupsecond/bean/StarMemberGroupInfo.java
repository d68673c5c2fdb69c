package com.zalnelix.phone.android.makeupsecond.bean;

public class StarMemberGroupInfo {
	private String group_name;
	private String group_logo;

	public String getGroup_name() {
		return group_name;
	}

	public String getGroup_logo() {
		return group_logo;
	}
}
