package com.zalnelix.phone.android.makeupsecond.message.bean;

import com.lidroid.xutils.db.annotation.Id;

public class NotificationBean {
	@Id
	public String id;
	public int num;
	public String flag;
}
