package com.zalnelix.phone.android.makeupsecond.user.bean;

public class UserBadgeBean {
	private String medal_name;
	private String medal_logo;
	private String reward_flag;
	private String relate_activity_id;

	public String getMedal_name() {
		return medal_name;
	}

	public String getMedal_logo() {
		return medal_logo;
	}

	public String getReward_flag() {
		return reward_flag;
	}

	public String getRelate_activity_id() {
		return relate_activity_id;
	}
}
