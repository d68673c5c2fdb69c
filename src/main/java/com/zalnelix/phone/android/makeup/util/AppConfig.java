/*
 * Holds the menu keys HomeNew works from: a fixed list, a working copy that init resets, and a
 * page count.
 */
package com.zalnelix.phone.android.makeup.util;

import android.content.Context;

/**
 * HomeNew's menu: the keys of its categories, in order, and how many pages they fill.
 */
public class AppConfig {

	public static final String[] MENU_KEYS = { "分享", "化妆分享", "周边", "书架", "团购", "试用", "专题", "化妆",
			"服饰", "点评", "男士", "收藏", "意见", "更多" };
	public static String[] menuKeys = MENU_KEYS;
	public static int pageCount = 1;

	/**
	 * Starts from the configured keys again; HomeNew then orders and filters them.
	 */
	public static void init(Context context) {
		// The clone means reordering or filtering menuKeys never changes MENU_KEYS itself.
		menuKeys = MENU_KEYS.clone();
	}
}
