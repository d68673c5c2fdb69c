package com.zalnelix.phone.android.makeupsecond.util;

/**
 * 应用内共享的状态
 */
public class ActivityUtil {

	/** 表情代码的正则，如[a00] */
	public static String biaoqing_zhengze = "\\[[a-f][0-9]{2}\\]";

	/** 分享链接的前缀，后面接文章id；由服务端设置更新 */
	public static String makeupDownloadUrl = "";

	/** 相册最多可选的张数 */
	public static int photoSelectNum = 9;

	/** 当前定位的城市id、城市名和经纬度 */
	public static String location_code = null;
	public static String location_adr = null;
	public static String location_longitude = null;
	public static String location_latitude = null;

	/** 产品列表页的标题 */
	public static String prod_show_name = null;

	/** 文章草稿的数据库名 */
	public static String articleDbName = "artical_draft.db";
}
