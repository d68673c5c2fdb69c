/*
 * Request URL templates for the men's section, with numbered placeholders for module or id,
 * keyword, start and rows that callers fill in. The list, detail and search entries follow the
 * same layout as the makeup-care set.
 */
package com.zalnelix.phone.android.makeupsecond.man.util;

public class ManURLString {
	public static final String INDEXAD = "http://app.example/makeupnew.php?action=second_avd_get&module=男士专区";
	public static final String MATCHFIRST = "http://app.example/makeupnew.php?action=man_one_list&module={0}&start={1}&rows={2}";
	public static final String MATCHSECOND = "http://app.example/makeupnew.php?action=man_two_list&id={0}&start={1}&rows={2}";
	public static final String LISTDETAIL = "http://app.example/makeupnew.php?action=man_detail&id={0}&user_id={1}";
	public static final String SEARCHFIRST = "http://app.example/makeupnew.php?action=man_search_one&module={0}&keyword={1}&start={2}&rows={3}";
	public static final String SEARCHSECOND = "http://app.example/makeupnew.php?action=man_search_two&id={0}&keyword={1}&start={2}&rows={3}";
	/**
	 * Unlike the other constants here, GETURL is not final and can be reassigned at runtime.
	 */
	public static String GETURL="http://app.example/makeupnew.php?action=texturl_get&module=男士专区";
}
