/*
 * Log tags from class simple names, used for the LOGTAG constants.
 */
package com.zalnelix.phone.android.analysis.utils;

public class LogUtil {

	/**
	 * 日志标签：类的简单名
	 */
	public static String makeLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}
}
