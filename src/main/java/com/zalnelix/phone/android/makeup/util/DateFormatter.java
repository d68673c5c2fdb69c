/*
 * Static helpers that turn the server's seconds-since-1970 strings into formatted dates and pull
 * the first image URL out of an HTML piece with a case-insensitive regex.
 */
package com.zalnelix.phone.android.makeup.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date and HTML-piece helpers for the posts the server sends: their time in seconds since 1970, and
 * their content split at "<p>" into text pieces and "<img src=...>" pieces.
 */
public class DateFormatter {

	/**
	 * Group 1 is the src value up to a quote, blank or ">": for <IMG SRC='a.jpg'> it is a.jpg, and
	 * an unquoted src=b.png gives b.png.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * seconds as the server sends them, e.g. "1325376000" with "yyyy-MM-dd" gives "2012-01-01" (in
	 * the device's zone); a value that isn't a number is shown as it came.
	 */
	public static String format(String seconds, String pattern) {
		if (isEmpty(seconds)) {
			return "";
		}
		try {
			// Seconds are multiplied by 1000 because Date takes milliseconds; blanks around the
			// number are trimmed first.
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds.trim()) * 1000));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	/**
	 * The src of the piece's first img tag, or "" when it has none.
	 */
	public static String extractImageSrc(String html) {
		if (html == null) {
			return "";
		}
		Matcher m = IMG_SRC.matcher(html);
		return m.find() ? m.group(1) : "";
	}
}
