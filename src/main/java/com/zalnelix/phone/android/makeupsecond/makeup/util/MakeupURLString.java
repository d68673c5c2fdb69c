/*
 * Request URL templates for the makeup-care section. Callers substitute the numbered placeholders
 * with a module or id, optional keyword, and start and rows values. The fields are public static
 * and not final, so any code can reassign them.
 */
package com.zalnelix.phone.android.makeupsecond.makeup.util;

public class MakeupURLString {
	/**
	 * The module value is raw non-ASCII text, not percent-encoded.
	 */
	public static String INDEXAD = "http://app.example/makeupnew.php?action=second_avd_get&module=化妆护理";
	public static String FIRSTLIST = "http://app.example/makeupnew.php?action=nurse_one_get&module={0}&start={1}&rows={2}";
	public static String FIRSTLISTC = "http://app.example/makeupnew.php?action=nurse_one_article_list_get&id={0}&start={1}&rows={2}";
	public static String SECONDLIST = "http://app.example/makeupnew.php?action=nurse_two_get&id={0}&start={1}&rows={2}";
	public static String ThIRDLIST = "http://app.example/makeupnew.php?action=nurse_three_get&id={0}&start={1}&rows={2}";
	/**
	 * Detail lookup takes an item id and a user id instead of paging values.
	 */
	public static String LISTDETAIL = "http://app.example/makeupnew.php?action=nurse_four_get&id={0}&user_id={1}";
	/**
	 * The keyword is substituted as given, and nothing here encodes it.
	 */
	public static String SEARCHFIRST = "http://app.example/makeupnew.php?action=nurse_search_one&module={0}&keyword={1}&start={2}&rows={3}";
	public static String SEARCHSECOND = "http://app.example/makeupnew.php?action=nurse_search_two&id={0}&keyword={1}&start={2}&rows={3}";
	public static String SEARCHTHIRD="http://app.example/makeupnew.php?action=nurse_search_three&id={0}&keyword={1}&start={2}&rows={3}";
	public static String GETURL="http://app.example/makeupnew.php?action=texturl_get&module=化妆护理";
}
