package com.zalnelix.phone.android.makeupsecond.index.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TagBean implements Serializable {
	@SerializedName("tag_id")
	private String tagId;
	@SerializedName("tag_name")
	private String tagName;
	private boolean tagbool;

	public String getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public boolean isTagbool() {
		return tagbool;
	}

	public void setTagbool(boolean tagbool) {
		this.tagbool = tagbool;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TagBean)) {
			return false;
		}
		String other = ((TagBean) o).tagId;
		return tagId == null ? other == null : tagId.equals(other);
	}

	@Override
	public int hashCode() {
		return tagId == null ? 0 : tagId.hashCode();
	}
}
