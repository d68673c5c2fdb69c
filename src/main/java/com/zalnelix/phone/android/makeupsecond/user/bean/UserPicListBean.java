/*
 * Serializable group of one date and that date's pictures.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

/**
 * 包含用户信息中指定日期的信息.
 *
 */
public class UserPicListBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String date;
    /**
     * Array of UserPicBean entries; it is null when none were set.
     */
    public UserPicBean[] photos;
}
