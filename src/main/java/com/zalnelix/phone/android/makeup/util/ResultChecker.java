/*
 * Static checks of server strings for a usable value, and the conversion of share status text from
 * HTML for the edit box and back to what is sent.
 */
package com.zalnelix.phone.android.makeup.util;

import android.text.Html;

/**
 * Checks of the strings the server answers, and the status text of the Kaixin share between its
 * HTML form and the text the user edits.
 */
public class ResultChecker {

	public static boolean isValid(String s) {
		return isValid(s, false);
	}

	/**
	 * False for null, "", and the text "null" the server sends for no value; with trim, blanks
	 * around it are ignored first, so " " and " null " fail too.
	 */
	public static boolean isValid(String s, boolean trim) {
		if (s == null) {
			return false;
		}
		String t = trim ? s.trim() : s;
		// The "null" check ignores case, so "NULL" fails too.
		return t.length() > 0 && !"null".equalsIgnoreCase(t);
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Status HTML as the edit box shows it: tags dropped, entities decoded.
	 */
	public static String toDisplayText(String html) {
		return html == null ? "" : Html.fromHtml(html).toString();
	}

	/**
	 * The edited text as it is sent: non-breaking-space entities as plain blanks, outer blanks
	 * trimmed.
	 */
	public static String toSendText(String text) {
		// Only the literal "&nbsp;" entity is replaced; other entities are sent as typed.
		return text == null ? "" : text.replace("&nbsp;", " ").trim();
	}
}
