package com.zalnelix.phone.android.makeupsecond.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 相对时间的显示：刚刚、N分钟前、N小时前、N天前，更早显示日期
 */
public class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static String getFormattedTimeInterval(Date date) {
		return getFormattedTimeInterval(date, false);
	}

	/**
	 * withTime为true时，超过7天的日期带上时分
	 */
	public static String getFormattedTimeInterval(Date date, boolean withTime) {
		String interval = getInterval(date, 7 * DAY);
		if (interval != null) {
			return interval;
		}
		return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format(date);
	}

	/**
	 * 一天之内显示相对时间，更早显示月日时分
	 */
	public static String getFormattedTimeInterval2(Date date) {
		String interval = getInterval(date, DAY);
		if (interval != null) {
			return interval;
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(date);
	}

	private static String getInterval(Date date, long limit) {
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 0 || diff >= limit) {
			return null;
		}
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		return diff / DAY + "天前";
	}
}
