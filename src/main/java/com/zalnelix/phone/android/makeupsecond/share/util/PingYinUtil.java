/*
 * Forwards the call unchanged to the same-named class in the makeupsecond.util package.
 */
package com.zalnelix.phone.android.makeupsecond.share.util;

public class PingYinUtil {

	/**
	 * 汉字转成小写无声调的全拼，其他字符原样保留
	 */
	public static String getPingYin(String inputString) {
		return com.zalnelix.phone.android.makeupsecond.util.PingYinUtil.getPingYin(inputString);
	}
}
