/*
 * xUtils database entity that links a gid to a uid, with id as the primary key marked by @Id.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.bean;

import com.lidroid.xutils.db.annotation.Id;

public class GroupMembInfo {
	@Id
	private int id;
	private String gid;
	private String uid;

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
