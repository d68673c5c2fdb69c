/*
 * Holds the request URLs for the outfit-matching module, all pointing at one PHP endpoint and told
 * apart by the action parameter. The list, search and detail templates carry numbered placeholders
 * such as {0} and {1}, which the caller fills in order with ids, keywords, paging start and row
 * counts.
 */
package com.zalnelix.phone.android.makeupsecond.custumematch.util;

/**服装搭配全部接口
 */
public class MatchURLString {
	/**
	 * Unlike the templates below, this one and the next have fixed query values and no
	 * placeholders to fill.
	 */
	public static final String GETURL = "http://service-a.example/makeupnew.php?action=texturl_get&module=服饰搭配";//获取要用到的地址
	public static final String INDEXAD = "http://service-a.example/makeupnew.php?action=second_avd_get&module=服饰搭配";//广告
	
	//一级分类列表
	public static final String MATCHFIRST = "http://service-a.example/makeupnew.php?action=clothe_one_list&module={0}&start={1}&rows={2}";
	//二级分类列表
	public static final String MATCHSECOND= "http://service-a.example/makeupnew.php?action=clothe_two_list&id={0}&start={1}&rows={2}";


	//一级分类搜索列表
	public static final String SEARCHFIRST= "http://service-a.example/makeupnew.php?action=clothe_search_one&id={0}&keyword={1}&start={2}&rows={3}";
	//二级分类搜索列表
	public static final String SEARCHSECOND = "http://service-a.example/makeupnew.php?action=clothe_search_two&id={0}&keyword={1}&start={2}&rows={3}";
	//详情
	public static final String LISTDETAIL = "http://service-a.example/makeupnew.php?action=clothe_detail&id={0}&user_id={1}";
	
}
