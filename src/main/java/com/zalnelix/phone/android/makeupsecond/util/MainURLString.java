/*
 * Holds the makeup server's action URLs as MessageFormat templates. MainRequest fills their {n}
 * placeholders by index with URL-encoded values.
 */
package com.zalnelix.phone.android.makeupsecond.util;

public class MainURLString {
	
	public static String GETINDEXIMG = "http://mobile-api.example/makeupnew.php?action=index_bg_get";
	public static String GETINDEXBOTTOMIMG = "http://mobile-api.example/makeupnew.php?action=market_img_get";
	public static String SUBMITCOM = "http://mobile-api.example/makeupnew.php?action=comment_article_add&id={0}&module={1}&user_id={2}&content={3}";
	public static String GETCOM = "http://mobile-api.example/makeupnew.php?action=comment_article_get&id={0}&module={1}&start={2}&rows={3}";
	/**
	 * Paging is fixed in the text at start=0 and rows=5.
	 */
	public static String SEARCH = "http://mobile-api.example/makeupnew.php?action=global_search&keyword={0}&start=0&rows=5";
	public static String SEARCHTYPE = "http://mobile-api.example/makeupnew.php?action=global_search_by_cate&keyword={0}&module={1}&start={2}&rows={3}";
}
