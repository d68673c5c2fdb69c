/*
 * Calls the makeup server's action endpoints and turns their JSON replies into lists of string
 * maps. Each method fills a MessageFormat URL template from MainURLString, or from HttpURLString
 * for mail, with UTF-8 URL-encoded arguments. It then fetches the body through
 * HttpConnector.getStringFromUrl and rejects a null body, the text "noresult" or a code of "-1".
 * Otherwise Gson reads the "data" array into bean arrays, and each bean is copied field by field
 * into a HashMap under fixed keys. Every failure path returns null rather than throwing, so null
 * means no data to the caller.
 */
package com.zalnelix.phone.android.makeupsecond.util;

import android.content.Context;

import com.google.gson.Gson;
import com.zalnelix.phone.android.makeupsecond.bean.CommentBean;
import com.zalnelix.phone.android.makeupsecond.bean.GlobalTypeBean;
import com.zalnelix.phone.android.makeupsecond.bean.IndexImageBean;
import com.zalnelix.phone.android.makeupsecond.user.bean.MailBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainRequest {

	private static MainRequest agency = null;

	private Context context = null;

	private MainRequest(Context c){
		this.context = c;
	}
	
	public static MainRequest getAgency(Context con){
		return agency == null ? new MainRequest(con) : agency;
	}
		
	public ArrayList<HashMap<String, String>> getIndexImg(){
		
		ArrayList<HashMap<String, String>> am = null;
		
		StringBuilder url = new StringBuilder(MainURLString.GETINDEXIMG);
		
		String response = HttpConnector.getStringFromUrl(url.toString());
		
		// A null body, or the text noresult with surrounding whitespace ignored, ends in a null
		// return.
		if (response != null && !response.trim().equals("noresult"))
		{
			am= new ArrayList<HashMap<String,String>>();
			
			JSONObject jsons = null;
			String data = null;
			try
			{
				jsons = new JSONObject(response);
				// getString throws when "code" is missing; the catch then leaves data null, and
				// the check below returns null. Any code other than "-1" goes on to read "data".
				String codestr = jsons.getString("code");
				if(codestr.equals("-1")){
					am = null;
					return am;
				}	
				JSONArray jsona = jsons.getJSONArray("data");
				data = jsona.toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();				
			}
			// Both must be set. jsons is null when the body was not JSON, and data is null when
			// "code" or "data" was missing or "data" was not an array.
			if(jsons != null && data != null)
			{
				Gson gson = new Gson();
				// Gson matches array elements to IndexImageBean fields by name. A field absent
				// from the JSON keeps the bean's default and is copied into the map as is.
				IndexImageBean[] temp = gson.fromJson(data, IndexImageBean[].class);
				IndexImageBean tempbean;
				for(int i = 0; i < temp.length;i ++)
				{
					HashMap<String, String> m = new HashMap<String, String>();					
					tempbean = temp[i];
					m.put("id", tempbean.id);
					m.put("module", tempbean.module);
					m.put("img", tempbean.img);
					m.put("title", tempbean.title);
					am.add(m);
				}
			}
			else
			{
				am = null;
			}
		}
		else
		{
			am = null;
		}
		return am;		
	}
	
	/**
	 * Same flow as getIndexImg against the GETINDEXBOTTOMIMG endpoint, with the same four keys per
	 * entry.
	 */
	public ArrayList<HashMap<String, String>> getIndexBottomImg(){
		
		ArrayList<HashMap<String, String>> am = null;
		
		StringBuilder url = new StringBuilder(MainURLString.GETINDEXBOTTOMIMG);
		
		String response = HttpConnector.getStringFromUrl(url.toString());
		
		if (response != null && !response.trim().equals("noresult"))
		{
			am= new ArrayList<HashMap<String,String>>();
			
			JSONObject jsons = null;
			String data = null;
			try
			{
				jsons = new JSONObject(response);
				String codestr = jsons.getString("code");
				if(codestr.equals("-1")){
					am = null;
					return am;
				}	
				JSONArray jsona = jsons.getJSONArray("data");
				data = jsona.toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();				
			}
			if(jsons != null && data != null)
			{
				Gson gson = new Gson();
				IndexImageBean[] temp = gson.fromJson(data, IndexImageBean[].class);
				IndexImageBean tempbean;
				for(int i = 0; i < temp.length;i ++)
				{
					HashMap<String, String> m = new HashMap<String, String>();					
					tempbean = temp[i];
					m.put("id", tempbean.id);
					m.put("module", tempbean.module);
					m.put("img", tempbean.img);
					m.put("title", tempbean.title);
					am.add(m);
				}
			}
			else
			{
				am = null;
			}
		}
		else
		{
			am = null;
		}
		return am;		
	}
	
	public String submitComment(String id,String module,String user_id,String content){
		
		StringBuilder url = new StringBuilder(MainURLString.SUBMITCOM);

		try {
			// Null arguments become empty strings, and the rest are URL-encoded before filling {0}
			// to {3}. Encoding keeps spaces or ampersands in content from splitting the query: "a
			// b&c" becomes "a+b%26c".
			url = new StringBuilder(MessageFormat.format(url.toString(), 
					(id == null) ? "" : URLEncoder.encode(id, "UTF-8"),
					(module == null) ? "" : URLEncoder.encode(module, "UTF-8"),
					(user_id == null) ? "" : URLEncoder.encode(user_id, "UTF-8"),
					(content == null) ? "" : URLEncoder.encode(content, "UTF-8")
			));
		} catch (UnsupportedEncodingException e) {
			// If this ever ran, url would keep the raw template with its {n} placeholders
			// unfilled.
			e.printStackTrace();
		}
		
		String response = HttpConnector.getStringFromUrl(url.toString());
		String code = null;
		
		if (response != null && !response.trim().equals("noresult"))
		{
			try
			{
				JSONObject json = new JSONObject(response);
				// The server's code string is returned unchanged. Null means no reply, noresult,
				// or a body without a readable code.
				code = json.getString("code");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}else{
			code = null;
		}

		return code;
	}
	
	public ArrayList<HashMap<String, String>> getComment(String id,String module,String start,String rows){
		
		ArrayList<HashMap<String, String>> am = null;
		
		StringBuilder url = new StringBuilder(MainURLString.GETCOM);

		try {
			// Arguments fill SUBMITCOM-style placeholders in the order id, module, start, rows, so
			// start and rows reach the server exactly as passed.
			url = new StringBuilder(MessageFormat.format(url.toString(), 
					(id == null) ? "" : URLEncoder.encode(id, "UTF-8"),
					(module == null) ? "" : URLEncoder.encode(module, "UTF-8"),
					(start == null) ? "" : URLEncoder.encode(start, "UTF-8"),					
					(rows == null) ? "" : URLEncoder.encode(rows, "UTF-8")
			));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String response = HttpConnector.getStringFromUrl(url.toString());
		
		if (response != null && !response.trim().equals("noresult"))
		{
			am= new ArrayList<HashMap<String,String>>();
			
			JSONObject jsons = null;
			String data = null;
			try
			{
				jsons = new JSONObject(response);
				String codestr = jsons.getString("code");
				if(codestr.equals("-1")){
					am = null;
					return am;
				}
				JSONArray jsona = jsons.getJSONArray("data");
				data = jsona.toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();				
			}
			if(jsons != null && data != null)
			{
				Gson gson = new Gson();
				CommentBean[] temp = gson.fromJson(data, CommentBean[].class);
				CommentBean tempbean;
				for(int i = 0; i < temp.length;i ++)
				{
					HashMap<String, String> m = new HashMap<String, String>();					
					tempbean = temp[i];
					m.put("id", tempbean.id);
					m.put("module", tempbean.module);
					m.put("content", tempbean.content);
					m.put("uid", tempbean.uid);
					m.put("aid", tempbean.aid);
					
					// times is treated as seconds; appending "000" multiplies by 1000 to get
					// milliseconds, so "1234" becomes 1234000.
					Long time = Long.parseLong(tempbean.times+"000");
					// Calendar.getInstance uses the device's default time zone, so the same
					// comment can show different hours on different devices.
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(time);
					
					String year = String.valueOf(c.get(Calendar.YEAR));
					// Calendar.MONTH counts from 0, hence the +1.
					String month = String.valueOf(c.get(Calendar.MONTH) + 1);
					String day = String.valueOf(c.get(Calendar.DATE));
					String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
					String minute = String.valueOf(c.get(Calendar.MINUTE));
					
					// No zero padding is applied, so hour 9 and minute 5 give "9:5".
					m.put("times", year+"-"+month+"-"+day+" "+hour+":"+minute);
					m.put("username", tempbean.username);
					m.put("avatar", tempbean.avatar);
					am.add(m);
				}
			}
			else
			{
				am = null;
			}
		}
		else
		{
			am = null;
		}
		return am;		
	}	
			
	/**
	 * 资讯全局搜索
	 * @param keyword
	 * @return
	 */
	public HashMap<String, String> getIndexSearchData(String keyword) {
		
		HashMap<String, String> respMap = null;
		
		// Null is returned when keyword fails StringUtil.valid, when the reply fails
		// StringUtil.valid(resp, true), or when the reply is not JSON. Otherwise the map holds the
		// raw "code" and "data" strings.
		if (!StringUtil.valid(keyword)) return respMap;
		
		StringBuilder url = new StringBuilder(MainURLString.SEARCH);
		
		try {
			// Only {0} is filled; the SEARCH template itself fixes start=0 and rows=5.
			url = new StringBuilder(MessageFormat.format(url.toString(), 
					(keyword == null) ? "" : URLEncoder.encode(keyword, "UTF-8"))
			);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String resp = HttpConnector.getStringFromUrl(url.toString());
		
		if (!StringUtil.valid(resp, true)) return respMap;
		
		JSONObject resp_json = null;
		
		respMap = new HashMap<String, String>();
		
		try {
			resp_json = new JSONObject(resp);
			if(null == resp_json) return null;
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		
		respMap.put("code", resp_json.optString("code", ""));
		// optString hands back an array or object as its JSON text, leaving the caller to parse
		// it; a missing key gives "".
		respMap.put("data", resp_json.optString("data", ""));
		
		return respMap;
	}
	
	
	/**
	 * Same flow as getComment against SEARCHTYPE. It reads GlobalTypeBean entries and stores an
	 * extra content key instead of comment fields.
	 */
	public ArrayList<HashMap<String,String>> searchtype(String keyword,String module,String start,String rows){
		ArrayList<HashMap<String, String>> am = null;
		
		StringBuilder url = new StringBuilder(MainURLString.SEARCHTYPE);

		try {
			url = new StringBuilder(MessageFormat.format(url.toString(), 
					(keyword == null) ? "" : URLEncoder.encode(keyword, "UTF-8"),
					(module == null) ? "" : URLEncoder.encode(module, "UTF-8"),
					(start == null) ? "" : URLEncoder.encode(start, "UTF-8"),					
					(rows == null) ? "" : URLEncoder.encode(rows, "UTF-8")
			));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String response = HttpConnector.getStringFromUrl(url.toString());
		
		if (response != null && !response.trim().equals("noresult"))
		{
			am= new ArrayList<HashMap<String,String>>();
			
			JSONObject jsons = null;
			String data = null;
			try
			{
				jsons = new JSONObject(response);
				String codestr = jsons.getString("code");
				if(codestr.equals("-1")){
					am = null;
					return am;
				}
				JSONArray jsona = jsons.getJSONArray("data");
				data = jsona.toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();				
			}
			if(jsons != null && data != null)
			{
				Gson gson = new Gson();
				GlobalTypeBean[] temp = gson.fromJson(data, GlobalTypeBean[].class);
				GlobalTypeBean tempbean;
				for(int i = 0; i < temp.length;i ++)
				{
					HashMap<String, String> m = new HashMap<String, String>();					
					tempbean = temp[i];
					m.put("id", tempbean.id);
					m.put("module", tempbean.module);
					m.put("img", tempbean.img);
					m.put("title", tempbean.title);
					m.put("content", tempbean.content);
					am.add(m);
				}
			}
			else
			{
				am = null;
			}
		}
		else
		{
			am = null;
		}
		return am;	
	}
	
	public ArrayList<HashMap<String, String>> getMailList(String uid,String flag,String start,String rows,String news){
		ArrayList<HashMap<String, String>> list = null;
		
		StringBuilder url = new StringBuilder(HttpURLString.MAILLIST);

		try {
			// The five values fill {0} to {4} of HttpURLString.MAILLIST in the order uid, flag,
			// start, rows, news.
			url = new StringBuilder(MessageFormat.format(url.toString(), 
					(uid == null) ? "" : URLEncoder.encode(uid, "UTF-8"),
					"1",// flag is always sent as 1
					(start == null) ? "" : URLEncoder.encode(start, "UTF-8"),					
					(rows == null) ? "" : URLEncoder.encode(rows, "UTF-8"),
					(news == null) ? "" : URLEncoder.encode(news, "UTF-8")
			));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String response = HttpConnector.getStringFromUrl(url.toString());
		
		// Only null is checked here, not "noresult". A noresult body fails JSON parsing, which
		// leaves data null and still returns null.
		if (response != null)
		{
			list = new ArrayList<HashMap<String,String>>();
			
			JSONObject jsons = null;
			String data = null;
			try
			{
				jsons = new JSONObject(response);
				String codestr = jsons.getString("code");
				if(codestr.equals("-1")){
					list = null;
					return list;
				}
				JSONArray jsona = jsons.getJSONArray("data");
				data = jsona.toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();				
			}
			if(jsons != null && data != null)
			{
				Gson gson = new Gson();
				MailBean[] temp = gson.fromJson(data, MailBean[].class);
				MailBean tempbean;
				for(int i = 0; i < temp.length;i ++)
				{
					HashMap<String, String> datamap = new HashMap<String, String>();					
					tempbean = temp[i];
					datamap.put("id", tempbean.id);
					datamap.put("uid", tempbean.uid);
					// times is copied as the raw string, not formatted the way getComment formats
					// it.
					datamap.put("times", tempbean.times);
					datamap.put("url", tempbean.url);
					datamap.put("flag", tempbean.flag);
					datamap.put("content", tempbean.content);
					datamap.put("title", tempbean.title);
					list.add(datamap);
				}
			}
			else
			{
				list = null;
			}
		}
		else
		{
			list = null;
		}
		return list;
	}
	
}
