/*
 * Converts org.json values into plain Java maps and lists, and parses strings into JSONObject or
 * JSONArray. Parse failures are printed with printStackTrace and turned into null results instead
 * of thrown exceptions. json2map recurses into nested objects, toMap flattens one level into
 * String values, and the two list methods apply toMap to each array element. strToJson and
 * strToJsonAry check the text with StringUtil.valid before parsing.
 */
package com.zalnelix.phone.android.makeupsecond.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：JSON工具类 
 *
 */
public class JSONUtil {

	/**
	 * Fills the caller's map in place. Nested JSONObjects become nested HashMaps by recursion.
	 * Every other value, arrays included, is stored as its toString text after passing through
	 * StringUtil.escapeNull.
	 */
	public static void json2map(JSONObject json, Map<String, Object> map){
		Iterator<String> it = json.keys();
		while(it.hasNext()){
			String key = it.next();
			Object value = null;
			try {
				value = json.get(key);
				if(value instanceof JSONObject) {
					Map<String, Object> nj = new HashMap<String, Object>();
					json2map((JSONObject)value, nj);
					value = nj;
				} else {
					value = StringUtil.escapeNull(value.toString());
				}
			} catch (JSONException e) {
				// The key is still put after a JSONException, with its value left null.
				e.printStackTrace();
			}
			map.put(key, value);
		}
	}
	
	/**
	 * 
	 * @param json
	 * @return 返回的是String Map
	 */
	public static HashMap<String, String> toMap(JSONObject json) {
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<?> keys = json.keys();
		while(keys.hasNext()){
			String key = keys.next().toString();
			// opt never throws, and String.valueOf stores a nested object or array as its JSON
			// text rather than as a map.
			map.put(key, StringUtil.escapeNull(String.valueOf(json.opt(key))));
		}
		return map;
	}
	
	/**
	 * 
	 * @param jsonAry 
	 * @return HashMap<String, String> in ArrayList
	 */
	public static ArrayList<HashMap<String, String>> jsonAryToListMap(JSONArray jsonAry){
		ArrayList<HashMap<String, String>> listMap = null;
		// A null or empty array yields null, not an empty list, so callers must check for null.
		if(null == jsonAry || jsonAry.length() == 0) return listMap;
		listMap = new ArrayList<HashMap<String, String>>();
		int length = jsonAry.length();
		JSONObject json = null;
		for (int i = 0; i < length; i++) {
			try {
				json = jsonAry.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(null != json){
				HashMap<String, String> map = toMap(json);
				if(null != map){
					listMap.add(map);
				}
			}
		}
		return listMap;
	}
	
	/**
	 * Same steps as jsonAryToListMap, but the result is typed as a List of Map.
	 */
	public static List<Map<String, String>> jsonAryToListMap2(JSONArray jsonAry){
		List<Map<String, String>> listMap = null;
		if(null == jsonAry || jsonAry.length() == 0) return listMap;
		listMap = new ArrayList<Map<String, String>>();
		int length = jsonAry.length();
		JSONObject json = null;
		for (int i = 0; i < length; i++) {
			try {
				json = jsonAry.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(null != json){
				HashMap<String, String> map = toMap(json);
				if(null != map){
					listMap.add(map);
				}
			}
		}
		return listMap;
	}
		
	public static JSONObject strToJson(String str) {
		JSONObject obj = null;
		// Null is returned both when StringUtil.valid rejects the text and when parsing fails, so
		// callers cannot tell these cases apart.
		if(!StringUtil.valid(str, true)) return obj;
		try {
			obj = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONArray strToJsonAry(String str) {
		JSONArray ary = null;
		if(!StringUtil.valid(str, true)) return ary;
		try {
			ary = new JSONArray(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ary;
	}

}
