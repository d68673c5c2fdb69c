package com.zalnelix.phone.android.makeupsecond.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One user entry of a city listing. Gson maps the server keys id, avatar, relate_flag and elf_like
 * onto differently named fields, and maps article_arr onto an array of ArticalImageBean for that
 * user's post images. Accessors cover four of the fields; faverCount and articalImgs are read
 * directly.
 */
public class CityWideBean extends BaseModel{
	@SerializedName("id")
	public String authorId;
	@SerializedName("nickname")
	public String nickname;
	@SerializedName("avatar")
	public String userAva;
	@SerializedName("relate_flag")
	public String attFlag;
	@SerializedName("elf_like")
	public String faverCount;
	@SerializedName("article_arr")
	public ArticalImageBean[] articalImgs;
	public String getAuthorId() {
		return authorId;
	}
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getUserAva() {
		return userAva;
	}
	public void setUserAva(String userAva) {
		this.userAva = userAva;
	}
	public String getAttFlag() {
		return attFlag;
	}
	public void setAttFlag(String attFlag) {
		this.attFlag = attFlag;
	}
}
