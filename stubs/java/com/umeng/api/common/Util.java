// Stand-in for the old Umeng SNS helpers: HTML to plain text through Android's own parser.
package com.umeng.api.common;

import android.text.Html;

public class Util {

	public static String FilterHtml(String html) {
		return Html.fromHtml(html).toString();
	}
}
