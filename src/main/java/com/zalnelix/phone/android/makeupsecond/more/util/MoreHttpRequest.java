/*
 * Builds request URLs for the user account and profile service, sends them through HttpConnector
 * and turns the JSON replies into strings, maps or lists of maps. Each public method follows the
 * same path. Null arguments become empty strings and the rest are URL-encoded as UTF-8. The values
 * then fill the numbered {n} slots of a MoreURLString template in order through MessageFormat. The
 * reply text is parsed with org.json, and Gson maps the data array onto bean classes where needed.
 * Parse failures are printed and reported by returning null or a partly filled result.
 */
package com.zalnelix.phone.android.makeupsecond.more.util;

import android.content.Context;

import com.google.gson.Gson;
import com.zalnelix.phone.android.makeupsecond.user.bean.MyContentBean;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserInfoBean;
import com.zalnelix.phone.android.makeupsecond.util.HttpConnector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接网络工具类，与服务器交互接口
 */
public class MoreHttpRequest {
	/**
	 * Instance consulted by getAgency, which hands it back only when it is non-null.
	 */
	private static MoreHttpRequest agency = null;
	private Context context = null;

	/**
	 * Private, so instances come only from getAgency.
	 */
	private MoreHttpRequest(Context context) {
		this.context = context;
	}

	/**
	 * 生成对象
	 */
	public static MoreHttpRequest getAgency(Context context) {
		// Returns the stored instance when one is set; otherwise a fresh instance wrapping the
		// given context is returned.
		if (agency == null)
			return new MoreHttpRequest(context);
		return agency;
	}

	/**
	 * 获取验证码
	 * 
	 * @param phonenum
	 *            电话号码
	 * @return 验证码
	 */
	public String getVerificationCode(String phonenum) {
		String url = MoreURLString.GETCODEURL;
		// A null or empty number returns null before any request is made.
		if (phonenum == null || "".equals(phonenum)) {
			return null;
		}
		// The number is appended directly after the mobile= that ends GETCODEURL, with no encoding
		// step.
		url = url + phonenum;
		CharSequence urlchar = url.toString();
		String response = HttpConnector.getStringFromUrl(urlchar.toString());
		// The server's literal noresult reply, ignoring surrounding whitespace, counts the same as
		// no reply.
		if (response == null || response.trim().equals("noresult")) {
			return null;
		}
		String code = null;
		// A reply that is not JSON or lacks code leaves code null, so the caller sees null in that
		// case too.
		try {
			JSONObject jsons = new JSONObject(response);
			code = jsons.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 注册接口
	 * 
	 * @param username
	 *            电话号码
	 * @param password
	 *            密码
	 * @param nickname
	 *            昵称
	 * @param mobile
	 *            电话号码
	 * @param birthday
	 *            生日
	 * @return 返回HashMap类型数据
	 */
	public HashMap<String, String> register(String username, String password,
			String nickname, String mobile, String birthday) {
		String url = MoreURLString.REGISTERURL;
		// Each argument is handled the same way. Null becomes an empty parameter, and anything
		// else is percent-encoded as UTF-8 so spaces, ampersands, apostrophes and braces cannot
		// break the query string or the MessageFormat pattern. Java always supports UTF-8, so the
		// catch branch, which would keep the raw value, is not expected to run.
		if (username == null) {
			username = "";
		} else {
			try {
				username = URLEncoder.encode(username, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (password == null) {
			password = "";
		} else {
			try {
				password = URLEncoder.encode(password, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (nickname == null) {
			nickname = "";
		} else {
			try {
				nickname = URLEncoder.encode(nickname, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (mobile == null) {
			mobile = "";
		} else {
			try {
				mobile = URLEncoder.encode(mobile, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (birthday == null) {
			birthday = "";
		} else {
			try {
				birthday = URLEncoder.encode(birthday, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Array order must match the {0} to {4} slots of REGISTERURL: username, password,
		// nickname, mobile, birthday.
		Object[] objs = new Object[] { username, password, nickname, mobile,
				birthday };
		url = MessageFormat.format(url, objs);
		String response = HttpConnector.getStringFromUrl(url.toString());
		// A null map therefore means no usable reply, as opposed to a map carrying a server code.
		if (response == null || response.trim().equals("noresult")) {
			return null;
		}
		JSONArray jsonsdata = null;
		JSONObject jsonsresult = null;
		String temp = null;
		// The map is created before parsing, so a reply that is not JSON or lacks code yields an
		// empty map rather than null.
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			jsonsresult = new JSONObject(response);
			String code = jsonsresult.getString("code");
			data.put("code", code);
			// Any code other than 0 returns a map holding only code, for example {code=1}; callers
			// read the outcome from it.
			if (!code.equals("0")) {
				return data;
			} else {
				jsonsdata = jsonsresult.getJSONArray("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (jsonsdata != null) {
				// Only the first element of data is used; it is read as text and parsed again as
				// an object to pull out uid and username.
				temp = jsonsdata.getString(0);
				JSONObject jsons = new JSONObject(temp);
				data.put("uid", jsons.getString("uid"));
				data.put("username", jsons.getString("username"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;

	}

	/**
	 * 登陆接口
	 * 
	 * @param username
	 *            电话号码
	 * @param password
	 *            密码
	 * @return 返回HashMap类型数据
	 */
	public HashMap<String, String> login(String username, String password) {
		String url = MoreURLString.LOGINURL;
		if (username == null) {
			username = "";
		} else {
			try {
				username = URLEncoder.encode(username, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (password == null) {
			password = "";
		} else {
			try {
				password = URLEncoder.encode(password, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Slots {0} and {1} of LOGINURL take username and password in that order.
		Object[] objs = new Object[] { username, password };
		url = MessageFormat.format(url, objs);
		String response = HttpConnector.getStringFromUrl(url.toString());
		if (response == null || response.trim().equals("noresult")) {
			return null;
		}
		JSONArray jsonsdata = null;
		JSONObject jsonsresult = null;
		String temp = null;
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			jsonsresult = new JSONObject(response);
			String code = jsonsresult.getString("code");
			data.put("code", code);
			// Same outcome rule as register: a non-zero code returns a map holding only code.
			if (!code.equals("0")) {
				return data;
			} else {
				jsonsdata = jsonsresult.getJSONArray("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (jsonsdata != null) {
				temp = jsonsdata.getString(0);
				JSONObject jsons = new JSONObject(temp);
				data.put("uid", jsons.getString("uid"));
				data.put("username", jsons.getString("username"));
				// An empty nickname is stored as an empty string, so a successful login map
				// carries nickname alongside uid and username.
				if (jsons.getString("nickname") == null
						|| jsons.getString("nickname").equals("")) {
					data.put("nickname", "");
				} else {
					data.put("nickname", jsons.getString("nickname"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param uid
	 *            用户id
	 * @return 返回HashMap类型数据
	 */
	public HashMap<String, String> getUserInfo(String uid) {
		String url = MoreURLString.GETUSERINFOURL;
		if (uid == null) {
			uid = "";
		} else {
			try {
				uid = URLEncoder.encode(uid, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Object[] objs = new Object[] { uid };
		url = MessageFormat.format(url, objs);
		String response = HttpConnector.getStringFromUrl(url.toString());
		// Unlike register and login, the noresult reply is not checked here. It fails JSON
		// parsing, leaves jsons null and ends in the null return below.
		if (response == null) {
			return null;
		}
		HashMap<String, String> datamap = new HashMap<String, String>();
		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(response);
			String code1 = jsons.getString("code");
			// Only code -1 is treated as failure; any other code goes on to read the data array.
			if (code1.equals("-1")) {
				return null;
			}
			JSONArray arry = jsons.getJSONArray("data");
			data = arry.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// jsons stays null when the reply is not JSON, and data stays null when code or data is
		// missing.
		if (jsons == null || data == null) {
			return null;
		}
		Gson gson = new Gson();
		// Gson maps the array onto UserInfoBean. Only the first bean is used, and its fields are
		// copied one by one into the map under the same names.
		UserInfoBean[] temp = gson.fromJson(data, UserInfoBean[].class);
		datamap.put("id", temp[0].id);
		datamap.put("username", temp[0].username);
		datamap.put("nickname", temp[0].nickname);
		datamap.put("avatar", temp[0].avatar);
		datamap.put("birthday", temp[0].birthday);
		datamap.put("mobile", temp[0].mobile);
		datamap.put("mobile_ver", temp[0].mobile_ver);
		datamap.put("gender", temp[0].gender);
		datamap.put("signature", temp[0].signature);
		datamap.put("skin", temp[0].skin);
		datamap.put("makeup", temp[0].makeup);
		datamap.put("hair", temp[0].hair);
		datamap.put("percentage", temp[0].percentage);
		return datamap;
	}
	
	/**
	 * 修改个人信息
	 */
	public String changeUserInfo(HashMap<String, String> data) {
		// code stays null when the server gives no reply or a reply without code, and the caller
		// then gets null.
		String code = null;
		String url=MoreURLString.CHANGEINFO;
		// Values are read from the map under the keys user_id, nickname, birthday, mobile, gender,
		// signature, skin, makeup and hair; absent keys are sent as empty parameters.
		String userId = data.get("user_id");
		if (userId == null) {
			userId = "";
		} else {
			try {
				userId = URLEncoder.encode(userId, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String nickname = data.get("nickname");
		if (nickname == null) {
			nickname = "";
		} else {
			try {
				nickname = URLEncoder.encode(nickname, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String birthday = data.get("birthday");
		if (birthday == null) {
			birthday = "";
		} else {
			try {
				birthday = URLEncoder.encode(birthday, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String mobile = data.get("mobile");
		if (mobile == null) {
			mobile = "";
		} else {
			try {
				mobile = URLEncoder.encode(mobile, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String gender = data.get("gender");
		if (gender == null) {
			gender = "";
		} else {
			try {
				gender = URLEncoder.encode(gender, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String signature = data.get("signature");
		if (signature == null) {
			signature = "";
		} else {
			try {
				signature = URLEncoder.encode(signature, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String skin = data.get("skin");
		if (skin == null) {
			skin = "";
		} else {
			try {
				skin = URLEncoder.encode(skin, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String makeup = data.get("makeup");
		if (makeup == null) {
			makeup = "";
		} else {
			try {
				makeup = URLEncoder.encode(makeup, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String hair = data.get("hair");
		if (hair == null) {
			hair = "";
		} else {
			try {
				hair = URLEncoder.encode(hair, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Order matches the {0} to {8} slots of CHANGEINFO.
		Object[] objs = new Object[] { userId, nickname, birthday,
				mobile, gender, signature,
				skin, makeup, hair};
		url = MessageFormat.format(url, objs);
		String response = HttpConnector.getStringFromUrl(url);
		// The server's code string is returned as is, so the caller decides what counts as
		// success.
		if (response != null) {
			try {
				JSONObject jsons = new JSONObject(response);
				code = jsons.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println(code);
		}
		return code;
	}
	
	/**
	 * Sends user_id, doit, start, rows and module into the {0} to {4} slots of MYCONTENT, where
	 * doit fills the do parameter. Returns one map per element of the reply's data array.
	 */
	public ArrayList<HashMap<String, String>> getMyContent(String user_id,
			String doit, String start, String rows, String module) {
		String url = MoreURLString.MYCONTENT;
		if (user_id == null) {
			user_id = "";
		} else {
			try {
				user_id = URLEncoder.encode(user_id, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (doit == null) {
			doit = "";
		} else {
			try {
				doit = URLEncoder.encode(doit, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (start == null) {
			start = "";
		} else {
			try {
				start = URLEncoder.encode(start, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (rows == null) {
			rows = "";
		} else {
			try {
				rows = URLEncoder.encode(rows, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (module == null) {
			module = "";
		} else {
			try {
				module = URLEncoder.encode(module, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Object[] objs = new Object[] { user_id, doit, start, rows, module };
		url = MessageFormat.format(url, objs);
		String response = HttpConnector.getStringFromUrl(url.toString());
		if (response == null) {
			return null;
		}
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		JSONObject jsons = null;
		String code = null;
		String data = null;
		try {
			jsons = new JSONObject(response);
			code = jsons.getString("code");
			// A code of -1 returns null, while an empty data array gives an empty list.
			if (code.equals("-1")) {
				return null;
			}
			JSONArray arry = jsons.getJSONArray("data");
			data = arry.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons == null || data == null) {
			return null;
		}
		Gson gson = new Gson();
		MyContentBean[] temp = gson.fromJson(data, MyContentBean[].class);
		// Each map gets module, aid, id, title, img and content, plus times, which is always set,
		// possibly to an empty string.
		for (int i = 0; i < temp.length; i++) {
			HashMap<String, String> datamap = new HashMap<String, String>();
			datamap.put("module", temp[i].module);
			datamap.put("aid", temp[i].aid);
			datamap.put("id", temp[i].img);
			datamap.put("title", temp[i].title);
			datamap.put("img", temp[i].img);
			datamap.put("content", temp[i].content);
			if(temp[i].times!=null&&!temp[i].times.equals("")){
				// times is in seconds
				Long time=Long.parseLong(temp[i].times+"000");
				Calendar c=Calendar.getInstance();
				c.setTimeInMillis(time);
				// Calendar.MONTH counts from 0, hence the +1. The result reads month.day in the
				// device's default time zone with no zero padding, so month index 4 and day 7 give
				// 5.7.
				String months=String.valueOf(c.get(Calendar.MONTH)+1);
				String days=String.valueOf(c.get(Calendar.DAY_OF_MONTH));
				datamap.put("times", months+"."+days);
			}else{
				datamap.put("times", "");
			}
			list.add(datamap);
		}
		return list;
	}
	
	/**
	 * Same request and parsing path as getMyContent but against MYBROWSE, without the do
	 * parameter, and the maps carry no times key.
	 */
	public ArrayList<HashMap<String, String>> getMyBrowse(String user_id,
			 String start, String rows, String module) {
		String url = MoreURLString.MYBROWSE;
		if (user_id == null) {
			user_id = "";
		} else {
			try {
				user_id = URLEncoder.encode(user_id, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (start == null) {
			start = "";
		} else {
			try {
				start = URLEncoder.encode(start, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (rows == null) {
			rows = "";
		} else {
			try {
				rows = URLEncoder.encode(rows, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (module == null) {
			module = "";
		} else {
			try {
				module = URLEncoder.encode(module, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Order matches the {0} to {3} slots of MYBROWSE.
		Object[] objs = new Object[] { user_id, start, rows, module };
		url = MessageFormat.format(url, objs);
		String response = HttpConnector.getStringFromUrl(url.toString());
		if (response == null) {
			return null;
		}
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		JSONObject jsons = null;
		String data = null;
		String code = null;
		try {
			jsons = new JSONObject(response);
			code = jsons.getString("code");
			if (code.equals("-1")) {
				return null;
			}
			JSONArray arry = jsons.getJSONArray("data");
			data = arry.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons == null || data == null) {
			return null;
		}
		Gson gson = new Gson();
		MyContentBean[] temp = gson.fromJson(data, MyContentBean[].class);
		for (int i = 0; i < temp.length; i++) {
			HashMap<String, String> datamap = new HashMap<String, String>();
			datamap.put("module", temp[i].module);
			datamap.put("aid", temp[i].aid);
			datamap.put("id", temp[i].img);
			datamap.put("title", temp[i].title);
			datamap.put("img", temp[i].img);
			datamap.put("content", temp[i].content);
			list.add(datamap);
		}
		return list;
	}
	
	/**
	 * Sends a feedback entry and returns yes when the server's code is anything but -1, null
	 * otherwise.
	 */
	public String feedBackSend(String uid, String content, String age,
			String gender, String name, String contact) {
		String url = MoreURLString.FEED_BACK_SEND;
		if (uid == null) {
			uid = "";
		} else {
			try {
				uid = URLEncoder.encode(uid, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (age == null) {
			age = "";
		} else {
			try {
				age = URLEncoder.encode(age, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (gender == null) {
			gender = "";
		} else {
			try {
				gender = URLEncoder.encode(gender, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (content == null) {
			content = "";
		} else {
			try {
				content = URLEncoder.encode(content, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		try {
			name = URLEncoder.encode(name, "UTF-8");
			contact = URLEncoder.encode(contact, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Slot order differs from the parameter order: content moves to {3}, after age and gender,
		// to match FEED_BACK_SEND.
		Object[] objs = new Object[] { uid, age, gender, content, name, contact };
		url = MessageFormat.format(url, objs);
		String response = HttpConnector.getStringFromUrl(url.toString());
		if (response != null) {
			try {
				JSONObject jsons = new JSONObject(response);
				String code = jsons.getString("code");
				// Only -1 counts as failure; any other code, including unexpected ones, returns
				// yes.
				if(code.equals("-1")){
					return null;
				}else{
					return "yes";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached when there is no reply, or when the reply is not JSON or lacks code.
		return null;
	}

}
