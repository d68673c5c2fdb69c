package com.zalnelix.phone.android.makeupsecond.man.util;

import android.content.Context;

import com.zalnelix.phone.android.makeupsecond.util.StringUtil;

public class SystemUtils {

	/**
	 * 应用的版本名
	 */
	public static String getVersion(Context context) {
		return StringUtil.getVersion(context);
	}
}
