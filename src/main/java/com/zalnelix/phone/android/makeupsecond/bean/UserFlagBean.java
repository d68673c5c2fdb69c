/*
 * Holds the viewer's flags for a post. is_favor and is_share arrive as ints and are exposed both
 * raw and as booleans, while is_like and is_unlike stay strings.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 用户标识bean
 * 
 */
public class UserFlagBean extends BaseModel {

	private static final long serialVersionUID = -8939995692053288260L;
	@SerializedName("is_favor")
	private int isFavor;			//是否赞
	@SerializedName("is_share")
	private int isShare;			//是否分享
	public String is_like;
	public String is_unlike;


	/**
	 * Stores true as 1 and false as 0, the encoding that isFavor reads back.
	 */
	public void setFavor(boolean isFavor)
	{
		this.isFavor = isFavor ? 1 : 0;
	}
	
	public void setShare(boolean isShare)
	{
		this.isShare = isShare ? 1 : 0;
	}
	
	/**
	 * Only exactly 1 counts as true; any other number, such as 2 or -1, reads as false.
	 */
	public boolean isFavor()
	{
		return this.isFavor == 1;
	}
	
	public boolean isShare()
	{
		return this.isShare == 1;
	}

	public int getIsFavor() {
		return isFavor;
	}
	
	public void setIsFavor(int isFavor) {
		this.isFavor = isFavor;
	}
	
	public int getIsShare() {
		return isShare;
	}
	
	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}
	
	
	
}
