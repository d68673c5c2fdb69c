/*
 * Wraps the server's query endpoints. Each public method builds a GET URL from a RequestUrl or
 * MakeupURLString base plus encoded parameters, waits for HttpConnector.getStringFromUrl to return
 * the body, and parses a JSON envelope. In that envelope, a "code" of "-1" signals failure and a
 * "data" array is mapped by Gson onto Beauty or SecondAvd objects. Results come back either as the
 * beans themselves or with their fields copied into HashMaps keyed by field name. A null body or
 * the text "noresult" skips parsing. Beyond the Context kept per instance, calls share no state,
 * so they can run in any order.
 */
package com.zalnelix.phone.android.makeupsecond.beauty.util;

import android.content.Context;

import com.google.gson.Gson;
import com.zalnelix.phone.android.makeupsecond.beauty.bean.Beauty;
import com.zalnelix.phone.android.makeupsecond.beauty.bean.SecondAvd;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MakeupURLString;
import com.zalnelix.phone.android.makeupsecond.util.HttpConnector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeupRequest {

	private static final String TAG = "MakeupRequest-";
	private Context context = null;
	private static MakeupRequest agency = null;

	private MakeupRequest(Context context) {
		this.context = context;
	}
	// The instance is never stored, so every call without a preset agency gets a new one.
	public static MakeupRequest getAgency(Context context) {
		if (agency == null)
			return new MakeupRequest(context);
		return agency;
	}

	/**
	 * Encodes a query value as UTF-8 form data, so "red lip" becomes "red+lip". String.valueOf
	 * turns a null argument into the text "null", so null is sent as that word rather than left
	 * out. If the charset is refused, the raw value is appended unencoded.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return String.valueOf(value);
		}
	}

	/**
	 * Fetches the promotion records for a module and copies only the first element of the data
	 * array into a map with id, avd_img, bg_img, is_open and url keys; module is not copied.
	 * Returns null when there is no body, "noresult", code "-1", a JSON error or an empty array.
	 */
	public HashMap<String, String> secondAvdGet(String module) {
		HashMap<String, String> m = null;
		String url = RequestUrl.secondAvdGet
				+ "&module="+encodeParam(module);
		String response = HttpConnector.getStringFromUrl(url);
		if (response != null && !response.trim().equals("noresult")) {
			JSONObject jsons = null;
			String data = null;
			try {
				jsons = new JSONObject(response);
				// A missing "code" key makes getString throw, which lands in the catch with data
				// still null, so no map is built.
				if (jsons.getString("code").equals("-1")) {
					return null;
				}
				data = jsons.getJSONArray("data").toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsons != null && data != null) {
				Gson gson = new Gson();
				SecondAvd[] temp = gson.fromJson(data, SecondAvd[].class);
				// Guards the temp[0] reads below: an empty data array yields null instead of an
				// index error.
				if (temp == null || temp.length == 0) {
					return null;
				}
				m = new HashMap<String, String>();
				m.put("id", temp[0].id);
				m.put("avd_img", temp[0].avd_img);
				m.put("bg_img", temp[0].bg_img);
				m.put("is_open", temp[0].is_open);
				m.put("url", temp[0].url);
			}
		}
		return m;
	}
	/**
	 * Loads the entries under one top-level name, keeping id, img, name, atitle, content, times
	 * and count for each entry.
	 */
	public ArrayList<HashMap<String, Object>> getBeautySecond(String name) {
		ArrayList<HashMap<String, Object>> contents = null;
		HashMap<String, Object> m;

		String url = RequestUrl.beautySecondGet
				+ "&name="+encodeParam(name);

		String response = HttpConnector.getStringFromUrl(url);
		if (response != null && !response.trim().equals("noresult")) {
			// The list exists before parsing, so a JSON error returns an empty list while code
			// "-1" returns null; callers must handle both.
			contents = new ArrayList<HashMap<String, Object>>();

			JSONObject jsons = null;
			String data = null;
			try {
				jsons = new JSONObject(response);
				if (jsons.getString("code").equals("-1")) {
					return null;
				}
				data = jsons.getJSONArray("data").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsons != null && data != null) {
				Gson gson = new Gson();
				Beauty[] temp = gson.fromJson(data, Beauty[].class);

				// Server order is kept. Because matching entries are dropped, the list can be
				// shorter than the data array: five items with one match give four maps.
				for (int i = 0; i < temp.length; i++) {
					// skip the "all" catch-all entry
					if(!"全部".equals(temp[i].name)){
						m = new HashMap<String, Object>();
						m.put("id", temp[i].id);
						m.put("img", temp[i].img);
						m.put("name", temp[i].name);
						m.put("atitle", temp[i].atitle);
						m.put("content", temp[i].content);
						m.put("times", temp[i].times);
						m.put("count", temp[i].count);
						contents.add(m);
					}
				}
			}
		}
		return contents;
	}
	/**
	 * Fetches the second-level list with id sent as cate_two_id, and builds one map per entry
	 * holding id, img, name and times. As in getBeautySecond, a JSON error gives an empty list and
	 * code "-1" gives null.
	 */
	public ArrayList<HashMap<String, Object>> getBeautyList(String name,String id,int start,int rows) {
		ArrayList<HashMap<String, Object>> contents = null;
		HashMap<String, Object> m;

		// start and rows are appended as decimal integers without encoding, since they can hold no
		// reserved characters.
		String url = RequestUrl.beautyListGet
				+ "&name="+encodeParam(name)+"&start="+start+"&rows="+rows+"&cate_two_id="+encodeParam(id);

		String response = HttpConnector.getStringFromUrl(url);
		if (response != null && !response.trim().equals("noresult")) {
			contents = new ArrayList<HashMap<String, Object>>();

			JSONObject jsons = null;
			String data = null;
			try {
				jsons = new JSONObject(response);
				if (jsons.getString("code").equals("-1")) {
					return null;
				}
				data = jsons.getJSONArray("data").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsons != null && data != null) {
				Gson gson = new Gson();
				Beauty[] temp = gson.fromJson(data, Beauty[].class);

				for (int i = 0; i < temp.length; i++) {
					m = new HashMap<String, Object>();
					m.put("id", temp[i].id);
					m.put("img", temp[i].img);
					m.put("name", temp[i].name);
					m.put("times", temp[i].times);
					contents.add(m);
				}
			}
		}
		return contents;
	}

	/**
	 * Same request flow and map shape as getBeautyList, but name goes out as cate_one_name and
	 * keyword carries the search text. A null keyword is sent as the text "null" through
	 * encodeParam.
	 */
	public ArrayList<HashMap<String, Object>> BeautyListSearch(String name,String cartTwoId,String keyword,int start,int rows) {
		ArrayList<HashMap<String, Object>> contents = null;
		HashMap<String, Object> m;

		String url = RequestUrl.beautyListSearch
				+"&cate_one_name="+encodeParam(name)+"&cate_two_id="+encodeParam(cartTwoId)+"&keyword="+encodeParam(keyword)+"&start="+start+"&rows="+rows;

		String response = HttpConnector.getStringFromUrl(url);
		if (response != null && !response.trim().equals("noresult")) {
			contents = new ArrayList<HashMap<String, Object>>();

			JSONObject jsons = null;
			String data = null;
			try {
				jsons = new JSONObject(response);
				if (jsons.getString("code").equals("-1")) {
					return null;
				}
				data = jsons.getJSONArray("data").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsons != null && data != null) {
				Gson gson = new Gson();
				Beauty[] temp = gson.fromJson(data, Beauty[].class);

				for (int i = 0; i < temp.length; i++) {
					m = new HashMap<String, Object>();
					m.put("id", temp[i].id);
					m.put("img", temp[i].img);
					m.put("name", temp[i].name);
				    m.put("times", temp[i].times);
					contents.add(m);
				}
			}
		}
		return contents;
	}

	/**
	 * Fetches one detail record. A data array with zero or several entries yields null, the same
	 * as a failure, so a result is returned only when there is exactly one match.
	 */
	public Beauty getBeautyDetail(String id, String uid) {
		Beauty beauty=null;
		String url = RequestUrl.beautyDetailGet+"&id="+encodeParam(id)+"&user_id="+encodeParam(uid);
		String response = HttpConnector.getStringFromUrl(url);
		if (response != null && !response.trim().equals("noresult")) {
			System.out.println(response);
			JSONObject jsons = null;
			String data = null;
			try {
				jsons = new JSONObject(response);
				if (jsons.getString("code").equals("-1")) {
					return beauty;
				}
				data = jsons.getJSONArray("data").toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsons != null && data != null) {
				Gson gson = new Gson();
				Beauty[] temp = gson.fromJson(data, Beauty[].class);
				if(temp != null && temp.length == 1) {
					beauty = temp[0];
				}
			}
		}
		return beauty;
	}

	/**
	 * Returns the parsed category array as is, without converting it to maps. It is null on any
	 * failure and an empty array when the server sends "[]".
	 */
	public Beauty[] beautyTwoCate() {
		Beauty[] beautys = null;
		String url = RequestUrl.beautyTwoCate;
		String response = HttpConnector.getStringFromUrl(url);
		if (response != null && !response.trim().equals("noresult")) {
			JSONObject jsons = null;
			String data = null;
			try {
				jsons = new JSONObject(response);
				if (jsons.getString("code").equals("-1")) {
					return beautys;
				}
				data = jsons.getJSONArray("data").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsons != null && data != null) {
				Gson gson = new Gson();
				beautys = gson.fromJson(data, Beauty[].class);
			}
		}
		return beautys;
	}


	/**
	 * Detail lookup through the MakeupURLString.LISTDETAIL template, whose {0} and {1}
	 * placeholders MessageFormat fills with the encoded id and uid.
	 */
	public Beauty getMakeupDetail(String id, String uid) {
		String url = MakeupURLString.LISTDETAIL;
		Beauty beauty = null;
		// Here a null id or uid becomes an empty parameter, unlike encodeParam's "null" text. If
		// encoding throws, url keeps the raw template with its placeholders.
		try{
			url =  MessageFormat.format(url,id == null ? "":URLEncoder.encode(id,"UTF-8"),
					uid == null ? "" :URLEncoder.encode(uid,"UTF-8"));
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		String response = HttpConnector.getStringFromUrl(url);
		if (response != null && !response.trim().equals("noresult")) {
			JSONObject jsons = null;
			String data = null;
			try {
				jsons = new JSONObject(response);
				if (jsons.getString("code").equals("-1")) {
					return null;
				}
				data = jsons.getJSONArray("data").toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsons != null && data != null) {
				Gson gson = new Gson();
				Beauty[] temp = gson.fromJson(data, Beauty[].class);
				if (temp != null && temp.length == 1) {
					// Copies content into contents, so callers that read contents get the body
					// text from this endpoint too.
					temp[0].contents = temp[0].content;
					beauty = temp[0];
				}
			}
		}
		return beauty;

	}


	/**
	 * Same flow as getMakeupDetail, but against the clothe_detail action, with the template
	 * written inline rather than taken from a constants class.
	 */
	public Beauty getMatchDetail(String id, String uid) {
		Beauty beauty = null;
		String url = "http://mobile.cosmetics.example/makeupnew.php?action=clothe_detail&id={0}&user_id={1}";
		try{

			url =  MessageFormat.format(url,id == null ? "":URLEncoder.encode(id,"UTF-8"),
					uid == null ? "" :URLEncoder.encode(uid,"UTF-8"));
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}

		String response = HttpConnector.getStringFromUrl(url);
		if (response != null && !response.trim().equals("noresult")) {
			JSONObject jsons = null;
			String data = null;
			try {
				jsons = new JSONObject(response);
				if (jsons.getString("code").equals("-1")) {
					return null;
				}
				data = jsons.getJSONArray("data").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsons != null && data != null) {
				Gson gson = new Gson();
				Beauty[] temp = gson.fromJson(data, Beauty[].class);
				if (temp != null && temp.length == 1) {
					temp[0].contents = temp[0].content;
					beauty = temp[0];
				}
			}
		}
		return beauty;

	}

	/**
	 * Same flow again for the man_detail action; only the action in the template differs.
	 */
	public Beauty getManDetail(String id, String uid) {
		Beauty beauty = null;
		String url = "http://mobile.cosmetics.example/makeupnew.php?action=man_detail&id={0}&user_id={1}";
		try{

			url =  MessageFormat.format(url,id == null ? "":URLEncoder.encode(id,"UTF-8"),
					uid == null ? "" :URLEncoder.encode(uid,"UTF-8"));
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}

		String response = HttpConnector.getStringFromUrl(url);
		if (response != null && !response.trim().equals("noresult")) {
			JSONObject jsons = null;
			String data = null;
			try {
				jsons = new JSONObject(response);
				if (jsons.getString("code").equals("-1")) {
					return null;
				}
				data = jsons.getJSONArray("data").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsons != null && data != null) {
				Gson gson = new Gson();
				Beauty[] temp = gson.fromJson(data, Beauty[].class);
				if (temp != null && temp.length == 1) {
					temp[0].contents = temp[0].content;
					beauty = temp[0];
				}
			}
		}
		return beauty;

	}


	/**
	 * Records a view and reports the outcome as a boolean: code "0" returns true and code "-1"
	 * returns false.
	 */
	public boolean BrowseHistorySave(String module, String uid, String aid) {
		boolean flag = false;
		String url = RequestUrl.BrowseHistorySave
				+ "&module="+encodeParam(module) + "&user_id="+encodeParam(uid)+"&id="+encodeParam(aid);
		String response = HttpConnector.getStringFromUrl(url);
		if (response != null && !response.trim().equals("noresult")) {

			JSONObject jsons = null;
			try {
				jsons = new JSONObject(response);
				String code=jsons.getString("code");
				if (code.equals("-1")) {
					return flag;
				}else if(code.equals("0")){
					return true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached for any other code and after a JSON error, so those cases also return true;
			// only a null body, "noresult" or code "-1" gives false.
			flag = true;
		}

		return flag;
	}

	/**
	 * Sends the given do action for an article and returns a pair whose second element echoes
	 * action. The first element is "0" only when code is "0" and data is "0". Every other outcome
	 * gives "-1", including data "1", no body or a parse error, so the result is never null.
	 */
	public String[] articleAction(String module, String uid, String aid,String action) {
		String[] result=null;
		String url = RequestUrl.likeAction
				+ "&module="+encodeParam(module) + "&user_id="+encodeParam(uid)+"&id="+encodeParam(aid)+"&do="+encodeParam(action);
		String response = HttpConnector.getStringFromUrl(url);
		if (response != null && !response.trim().equals("noresult")) {
			JSONObject jsons = null;
			try {
				jsons = new JSONObject(response);
				String code=jsons.getString("code");
				if (code.equals("-1")) {
					result = new String[]{"-1",action};
					return result;
				}else if(code.equals("0")){
					code=jsons.getString("data");
					if("1".equals(code)){
						return new String[]{"-1",action};
					}else if("0".equals(code)){
						return new String[]{"0",action};
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = new String[]{"-1",action};
		}else{
			result = new String[]{"-1",action};
		}

		return result;
	}


}
