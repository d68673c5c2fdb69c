/*
 * xUtils database entity for a group row: @Id marks id as the primary key, and the string fields
 * are stored as columns. Setters exist for gid, name and adamin, and isReceive can be both read
 * and written.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.bean;

import com.lidroid.xutils.db.annotation.Id;

public class GroupInfo {
	@Id
	private int id;
	private String uid;
	private String gid;
	private String name;
	private String adamin;
	private String isReceive;

	public int getId() {
		return id;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAdamin(String adamin) {
		this.adamin = adamin;
	}

	public String getIsReceive() {
		return isReceive;
	}

	public void setIsReceive(String isReceive) {
		this.isReceive = isReceive;
	}
}
