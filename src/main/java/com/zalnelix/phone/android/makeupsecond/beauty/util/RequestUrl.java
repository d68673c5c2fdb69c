/*
 * Holds the base query URLs that MakeupRequest calls. Each already ends in an action parameter, so
 * callers append further "&key=value" pairs directly. The fields are public static and not final,
 * so any code can swap an endpoint at run time and later requests will use it.
 */
package com.zalnelix.phone.android.makeupsecond.beauty.util;

public class RequestUrl {

	public static String secondAvdGet = "http://mobile.cosmetics.example/makeupnew.php?action=second_avd_get";
	
	public static String beautyTwoCate = "http://mobile.cosmetics.example/makeupnew.php?action=beauty_two_cate";

	public static String beautyListGet = "http://mobile.cosmetics.example/makeupnew.php?action=beauty_two_list_get";
	
	public static String beautySecondGet = "http://mobile.cosmetics.example/makeupnew.php?action=beauty_one_list_get";

	public static String beautyListSearch = "http://mobile.cosmetics.example/makeupnew.php?action=beauty_search";

	public static String beautyDetailGet = "http://mobile.cosmetics.example/makeupnew.php?action=beauty_detail_get";
	public static String BrowseHistorySave = "http://mobile.cosmetics.example/makeupnew.php?action=browse_history_add";
	public static String likeAction = "http://mobile.cosmetics.example/makeupnew.php?action=article_user_action";
}
