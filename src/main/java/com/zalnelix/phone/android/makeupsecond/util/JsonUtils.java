package com.zalnelix.phone.android.makeupsecond.util;

import org.json.JSONObject;

import java.util.HashMap;

public class JsonUtils {

	/**
	 * 把HashMap（可以嵌套Map和List）转成JSON文本
	 */
	public String fromHashMap(HashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}
}
