package com.zalnelix.phone.android.makeupsecond.message.util;

import com.google.gson.Gson;
import com.zalnelix.phone.android.makeupsecond.ask.bean.AskMentionBean;
import com.zalnelix.phone.android.makeupsecond.message.bean.AboutMeBean;
import com.zalnelix.phone.android.makeupsecond.message.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static List<MessageBean> parseMessage(String result) {
		List<MessageBean> list = null;
		if (null != result && !result.trim().equals("noresult")) {
			JSONObject jsons = null;
			String data = null;
			try {
				jsons = new JSONObject(result);
				if (jsons.getString("code").equals("-1")) {
					return list;
				} else {
					data = jsons.getJSONArray("data").toString();

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			if (null != jsons && null != data) {
				Gson gson = new Gson();
				MessageBean[] bean = gson.fromJson(data, MessageBean[].class);
				list = new ArrayList<MessageBean>();
				for (MessageBean r : bean) {					
					list.add(r);
				}
			}
		}
		return list;
	}
	
	public static List<AboutMeBean> parseAtMe(String result) {
		List<AboutMeBean> list = null;
		if (null != result && !result.trim().equals("noresult")) {
			JSONObject jsons = null;
			String data = null;
			try {
				jsons = new JSONObject(result);
				if (jsons.getString("code").equals("-1")) {
					return list;
				} else {
					data = jsons.getJSONArray("data").toString();

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			if (null != jsons && null != data) {
				Gson gson = new Gson();
				AboutMeBean[] bean = gson.fromJson(data, AboutMeBean[].class);
				list = new ArrayList<AboutMeBean>();
				for (AboutMeBean r : bean) {					
					list.add(r);
				}
			}
		}
		return list;
	}
	public static List<AskMentionBean> askParseAtMe(String result) {
		List<AskMentionBean> list = null;
		if (null != result && !result.trim().equals("noresult")) {
			JSONObject jsons = null;
			String data = null;
			try {
				jsons = new JSONObject(result);
				if (jsons.getString("code").equals("-1")) {
					return list;
				} else {
					data = jsons.getJSONArray("data").toString();

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			if (null != jsons && null != data) {
				Gson gson = new Gson();
				AskMentionBean[] bean = gson.fromJson(data, AskMentionBean[].class);
				list = new ArrayList<AskMentionBean>();
				for (AskMentionBean r : bean) {					
					list.add(r);
				}
			}
		}
		return list;
	}
}
