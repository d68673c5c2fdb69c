/*
 * Wraps the app's user-account server calls: verification code, registration, login, profile read
 * and update, content and browse history, password reset, a winner list and mail. Each method
 * builds a request from a URL template in HttpURLString, sends it, and flattens the JSON reply
 * into string maps or lists of maps. GET calls go through HttpConnector.getStringFromUrl, with
 * arguments URL-encoded into MessageFormat placeholders. POST calls send a UTF-8 form through a
 * new DefaultHttpClient on each call. Exceptions are printed and swallowed, so callers see failure
 * only as null, an empty map or a partly filled map.
 */
package com.zalnelix.phone.android.makeupsecond.user.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zalnelix.phone.android.makeupsecond.user.bean.MailBean;
import com.zalnelix.phone.android.makeupsecond.user.bean.MyContentBean;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserInfoBean;
import com.zalnelix.phone.android.makeupsecond.user.bean.WinBean;
import com.zalnelix.phone.android.makeupsecond.util.HttpConnector;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the Context, which only getOtherUserInfo reads, to add a version to its
 * URL; every other method depends only on its arguments and the server reply.
 */
public class UserHttpRequest {

	private static UserHttpRequest agency = null;
	private Context context = null;
	private UserHttpRequest(Context context){
		this.context = context;
	}
	
	// The static field is never assigned, so a new instance is returned on each call
	public static UserHttpRequest getAgency(Context context) {
		if (agency == null) {
			return new UserHttpRequest(context);
		}
		return agency;
	}

	/**
	 * Appends the phone number to GETCODEURL as given, with no URL encoding, and returns the
	 * reply's "code" string. For example, a reply of {"code":"1234"} gives "1234". Returns null
	 * for a null or empty number, a null reply, a reply that trims to "noresult", or a reply
	 * without "code".
	 */
	public String getVerificationCode(String phonenum) {
		String url = HttpURLString.GETCODEURL;
		String code = null;
		if (phonenum == null || "".equals(phonenum)) {
			return code;
		}
		url = url + phonenum;
		String getresult = HttpConnector.getStringFromUrl(url.toString());
		if (getresult == null || getresult.trim().equals("noresult")) {
			return code;
		}
		try {
			JSONObject json = new JSONObject(getresult);
			code = json.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}
	
	/**
	 * POSTs username, password, birthday, sex and imie as a form to REGISTER_SIMPLE. The returned
	 * map is never null: it stays empty unless the status is 200 and the body parses.
	 */
	public HashMap<String, String> register(String username,
			String password,String nickname,String mobile,String birthday,
			String sex,String imie,String code){
		HashMap<String, String> data = new HashMap<String, String>();
		String url = HttpURLString.REGISTER_SIMPLE;
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("birthday", birthday));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("imie", imie));
		try {
			// The outer catch of Exception also covers failures of setEntity and any runtime
			// exception from the request, so this method never throws.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			try {
				HttpResponse response = client.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					String result1 = EntityUtils.toString(response.getEntity());
					try {
						JSONObject json = new JSONObject(result1);
						String code1 = json.getString("code");
						data.put("code", code1);
						// "code" is stored before "data" is read, so a reply without a "data"
						// object leaves a map holding only "code".
						JSONObject json1 = json.getJSONObject("data");
						data.put("uid", json1.getString("uid"));
						data.put("username", json1.getString("username"));
						data.put("nickname", json1.getString("nickname"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Fills placeholders {0} to {8} of EVENTREGISTERURL in this order: username, password,
	 * nickname, mobile, birthday, address, sex, code, imie. Each value is UTF-8 URL-encoded, and
	 * null becomes "". Returns null when the reply is null or "noresult". It returns a map with
	 * only "code" when that code is not "0". Otherwise the map also gets uid, username and
	 * nickname.
	 */
	public HashMap<String, String> eventregister(String username,
			String password,String nickname,String mobile,String birthday,String address,
			String sex,String code,String imie){
		String url = HttpURLString.EVENTREGISTERURL;
		try {
			url = MessageFormat.format(url, username == null ? "" : URLEncoder
					.encode(username, "UTF-8"), password == null ? ""
					: URLEncoder.encode(password, "UTF-8"), nickname == null ? ""
							: URLEncoder.encode(nickname, "UTF-8"), mobile == null ? ""
									: URLEncoder.encode(mobile, "UTF-8"), birthday == null ? ""
											: URLEncoder.encode(birthday, "UTF-8"), address == null ? ""
													: URLEncoder.encode(address, "UTF-8"), sex == null ? ""
															: URLEncoder.encode(sex, "UTF-8"), code == null ? ""
																	: URLEncoder.encode(code, "UTF-8"), imie == null ? ""
																			: URLEncoder.encode(imie, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> data = null;
		JSONObject json = null;
		JSONArray json1 = null;
		JSONObject json2 = null;
		// 带入参数，获取接口返回的信息
		String getresult = HttpConnector.getStringFromUrl(url.toString());
		// Unlike the other GET methods here, this one treats the literal reply "noresult" as no
		// answer, and it never checks for "-1".
		if (getresult != null && !getresult.trim().equals("noresult")) {
			data = new HashMap<String, String>();
			try {
				json = new JSONObject(getresult);
				String code1 = json.getString("code");
				data.put("code", code1);
				if(code1.equals("0")){
					json1 = json.getJSONArray("data");
				}else{
					// Any non-"0" code ends the call here, so the caller can read the failure code
					// without the user fields.
					return data;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if (json1 != null) {
					// getString renders the first array element as text, which is then parsed
					// again as an object. This works whether the server sends the element as an
					// object or as a JSON string.
					String temp = json1.getString(0);
					json2 = new JSONObject(temp);
					data.put("uid", json2.getString("uid"));
					data.put("username", json2.getString("username"));
					data.put("nickname", json2.getString("nickname"));

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * POSTs username and password to LOGINURL and always returns a map. The map is empty on a
	 * non-200 status or a network failure. It holds only "code" when "data" is missing or is not
	 * an array. It holds code, uid, username and nickname when the first array element has those
	 * fields.
	 */
	public HashMap<String, String> login(String username, String password) {
		HashMap<String, String> data_login = new HashMap<String, String>();
		String url = HttpURLString.LOGINURL;
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				String result1 = EntityUtils.toString(response.getEntity());
				try {
					JSONObject json = new JSONObject(result1);
					String code1 = json.getString("code");
					data_login.put("code", code1);
					JSONArray json1 = json.getJSONArray("data");
					if (json1 != null) {
						try {
							String temp = json1.getString(0);
							JSONObject json2 = new JSONObject(temp);
							if (json1 != null) {
								data_login.put("uid", json2.getString("uid"));
								data_login.put("username", json2.getString("username"));
								// Stores an empty nickname as "", so callers get the key even when
								// the server leaves the name blank.
								if (json2.getString("nickname") == null || json2.getString("nickname").equals("")) {
									data_login.put("nickname", "");
								} else {
									data_login.put("nickname", json2.getString("nickname"));
								}
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data_login;
	}

	/**
	 * Fetches one profile by uid. Returns null for a null reply, a code of "-1", an unparsable
	 * body or a missing "data" array. Otherwise it returns a map of nineteen fields taken from the
	 * first array element.
	 */
	public HashMap<String, String> getUserInfo(String uid) {
		HashMap<String, String> datamap = null;
		String url = HttpURLString.GETUSERINFOURL;
		try {
			url = MessageFormat.format(url, uid == null ? "" : URLEncoder.encode(uid, "UTF-8"));
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 带入参数，获取接口返回的信息
		String getresult = HttpConnector.getStringFromUrl(url.toString());
		if (getresult == null) {
			return null;
		} else {
			datamap = new HashMap<String, String>();
			JSONObject json = null;
			String json1 = null;
			try {
				json = new JSONObject(getresult);
				String code = json.getString("code");
				if (code.equals("-1")) {
					return null;
				}
				// The array is turned back into text so that Gson can bind it to UserInfoBean[];
				// the bean fields are then copied into the map by name.
				json1 = json.getJSONArray("data").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json == null || json1 == null) {
				return null;
			} else {
				Gson gson = new Gson();
				UserInfoBean[] temp = gson.fromJson(json1,
						UserInfoBean[].class);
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
				datamap.put("city", temp[0].city);
				datamap.put("count_following", temp[0].count_following);
				datamap.put("count_follower", temp[0].count_follower);
				datamap.put("address", temp[0].address);
				datamap.put("truename", temp[0].truename);
				datamap.put("province", temp[0].province);
			}
		}

		return datamap;
	}

	/**
	 * Fills the template with uid, then otheruid, adds the app version via
	 * StringUtil.addUrlVersion, and logs the final URL under the tag "tester". Unlike getUserInfo,
	 * "data" here is an object whose "user_info" object holds the fields. The sex value is stored
	 * as "sex", not "gender".
	 */
	public HashMap<String, String> getOtherUserInfo(String uid,String otheruid) {
		HashMap<String, String> datamap = null;
		String url = HttpURLString.GETOTHERUSERINFOURL;
		try {
			url = MessageFormat.format(url, uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),
							otheruid == null ? "" : URLEncoder.encode(otheruid, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = StringUtil.addUrlVersion(context, url); 
		Log.d("tester", "otherurl" +url);
		// 带入参数，获取接口返回的信息
		String getresult = HttpConnector.getStringFromUrl(url.toString());
		if (getresult == null) {
			return null;
		} else {
			datamap = new HashMap<String, String>();
			JSONObject json = null;
			JSONObject json1 = null;
			JSONObject json2 = null;
			try {
				json = new JSONObject(getresult);
				String code = json.getString("code");
				if (code.equals("-1")) {
					return null;
				}
				json1 = json.getJSONObject("data");
				json2 = json1.getJSONObject("user_info");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Any missing level (the top object, "data" or "user_info") makes the result null
			// rather than an empty map.
			if (json == null || json1 == null || json2 == null) {
				return null;
			} else {
				 // Keys are read one at a time in this order. The first missing key throws, so the
				 // map returned holds only the fields before it, with no sign that it is
				 // incomplete.
				 try {
					datamap.put("id", json2.getString("id"));
					datamap.put("username", json2.getString("username"));
					datamap.put("nickname", json2.getString("nickname"));
					datamap.put("avatar", json2.getString("avatar"));
					datamap.put("birthday", json2.getString("birthday"));
					datamap.put("mobile", json2.getString("mobile"));
					datamap.put("mobile_ver", json2.getString("mobile_ver"));
					datamap.put("sex", json2.getString("sex"));
					datamap.put("signature", json2.getString("signature"));
					datamap.put("skin", json2.getString("skin"));
					datamap.put("makeup", json2.getString("makeup"));
					datamap.put("hair", json2.getString("hair"));
					datamap.put("percentage", json2.getString("percentage"));
					datamap.put("city", json2.getString("city"));
					datamap.put("shop_id", json2.getString("shop_id"));
					datamap.put("tag_name", json2.getString("tag_name"));
					datamap.put("count_following", json2.getString("count_following"));
					datamap.put("count_follower", json2.getString("count_follower"));
					datamap.put("follow_flag", json2.getString("follow_flag"));
					datamap.put("count_img", json2.getString("count_img"));
					datamap.put("color_name", json2.getString("color_name"));
					datamap.put("elf_grade", json2.getString("elf_grade"));
					datamap.put("color_logo", json2.getString("color_logo"));
					datamap.put("color_hex", json2.getString("color_hex"));
					datamap.put("elf_score_max", json2.getString("elf_score_max"));
					datamap.put("elf_score", json2.getString("elf_score"));
					datamap.put("elf_grade_name", json2.getString("elf_grade_name"));
					datamap.put("elf_color_seq", json2.getString("elf_color_seq"));
					datamap.put("elf_coin", json2.getString("elf_coin"));
					datamap.put("elf_like", json2.getString("elf_like"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return datamap;
	}

	/**
	 * POSTs thirteen fields, read from the given map by the same names, to CHANGEINFO; a key
	 * absent from the map is sent with a null value. Returns the reply's "code" string, or null on
	 * a non-200 status, a network failure or an unparsable body.
	 */
	public String changeUserInfo(HashMap<String, String> data){
		String url = HttpURLString.CHANGEINFO;
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		String code1 = null;
		params.add(new BasicNameValuePair("user_id", data.get("user_id")));
		params.add(new BasicNameValuePair("nickname",data.get("nickname")));
		params.add(new BasicNameValuePair("birthday", data.get("birthday")));
		params.add(new BasicNameValuePair("mobile", data.get("mobile")));
		params.add(new BasicNameValuePair("gender", data.get("gender")));
		params.add(new BasicNameValuePair("signature", data.get("signature")));
		params.add(new BasicNameValuePair("skin", data.get("skin")));
		params.add(new BasicNameValuePair("makeup", data.get("makeup")));
		params.add(new BasicNameValuePair("hair", data.get("hair")));
		params.add(new BasicNameValuePair("province", data.get("province")));
		params.add(new BasicNameValuePair("city", data.get("city")));
		params.add(new BasicNameValuePair("address", data.get("address")));
		params.add(new BasicNameValuePair("truename", data.get("truename")));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			try {
				HttpResponse response = client.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					String result1 = EntityUtils.toString(response.getEntity());
					try {
						JSONObject json = new JSONObject(result1);
						code1 = json.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return code1;
	}
	
	/**
	 * Fills five placeholders with user_id, doit, start, rows and module, where start and rows
	 * page through the results. Returns null for a null reply, a code of "-1" or a missing "data"
	 * array. Otherwise it returns one map per MyContentBean, and the list may be empty.
	 */
	public ArrayList<HashMap<String, String>> getMyContent(String user_id, String doit, String start, String rows, String module){
		ArrayList<HashMap<String, String>> list = null;
		String url = HttpURLString.MYCONTENT; 
		try {
			url = MessageFormat.format(url, user_id == null ? "" : URLEncoder.encode(user_id, "UTF-8"),
					doit == null ? "" : URLEncoder.encode(doit, "UTF-8"),
							start == null ? "" : URLEncoder.encode(start, "UTF-8"),
									rows == null ? "" : URLEncoder.encode(rows, "UTF-8"),
											module == null ? "" : URLEncoder.encode(module, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 带入参数，获取接口返回的信息
		String getresult = HttpConnector.getStringFromUrl(url.toString());
		if (getresult == null) {
			return null;
		} else {
			list = new ArrayList<HashMap<String, String>>();
			JSONObject json = null;
			String json1 = null;
			try {
				json = new JSONObject(getresult);
				String code = json.getString("code");
				if (code.equals("-1")) {
					return null;
				}
				json1 = json.getJSONArray("data").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json == null || json1 == null) {
				return null;
			} else {
				Gson gson = new Gson();
				MyContentBean[] temp = gson.fromJson(json1,
						MyContentBean[].class);
				for(int i = 0; i < temp.length; i ++){
					// Entries with a null or empty title are dropped, so the list can be shorter
					// than the "data" array and shorter than rows.
					if(temp[i].title == null || "".equals(temp[i].title)){
						continue;
					}
					HashMap<String, String> datamap = new HashMap<String, String>();
					datamap.put("module", temp[i].module);
					datamap.put("aid", temp[i].aid);
					datamap.put("id", temp[i].img);
					datamap.put("title", temp[i].title);
					datamap.put("img", temp[i].img);
					datamap.put("content", temp[i].content);
					if(temp[i].times != null && !temp[i].times.equals("")){
						// times is in seconds
						Long time = Long.parseLong(temp[i].times + "000");
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(time);
						String year = String.valueOf(c.get(Calendar.YEAR));
						String month = String.valueOf(c.get(Calendar.MONTH) + 1);
						String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
						String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
						String minute = String.valueOf(c.get(Calendar.MINUTE));
						// Only month and day are kept, as "month.day" in the device's default time
						// zone. The +1 above is needed because Calendar.MONTH starts at 0, so 5
						// March gives "3.5".
						datamap.put("times", month + "." + day);
					}else{
						datamap.put("times","");
					}
					
					list.add(datamap);
				}
			}
		}
		return list;
	}
	
	/**
	 * Same flow as getMyContent, with four placeholders: user_id, start, rows, module. It also
	 * drops entries with an empty title, but it builds no "times" entry.
	 */
	public ArrayList<HashMap<String, String>> getMyBrowse(String user_id, String start, String rows, String module){
		ArrayList<HashMap<String, String>> list = null;
		String url = HttpURLString.MYBROWSE; 
		try {
			url = MessageFormat.format(url, user_id == null ? "" : URLEncoder.encode(user_id, "UTF-8"),
					start == null ? "" : URLEncoder.encode(start, "UTF-8"),
							rows == null ? "" : URLEncoder.encode(rows, "UTF-8"),
									module == null ? "" : URLEncoder.encode(module, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 带入参数，获取接口返回的信息
		
		String getresult = HttpConnector.getStringFromUrl(url.toString());
		if (getresult == null) {
			return null;
		} else {
			list = new ArrayList<HashMap<String, String>>();
			JSONObject json = null;
			String json1 = null;
			try {
				json = new JSONObject(getresult);
				String code = json.getString("code");
				if (code.equals("-1")) {
					return null;
				}
				json1 = json.getJSONArray("data").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json == null || json1 == null) {
				return null;
			} else {
				Gson gson = new Gson();
				MyContentBean[] temp = gson.fromJson(json1,
						MyContentBean[].class);
				for(int i = 0; i < temp.length; i ++){
					if(temp[i].title == null || "".equals(temp[i].title)){
						continue;
					}
					HashMap<String, String> datamap = new HashMap<String, String>();
					datamap.put("module", temp[i].module);
					datamap.put("aid", temp[i].aid);
					datamap.put("id", temp[i].img);
					datamap.put("title", temp[i].title);
					datamap.put("img", temp[i].img);
					datamap.put("content", temp[i].content);
					
					list.add(datamap);
				}
			}
		}
		return list;
	}
	
	/**
	 * Sends the name to FORGOTPASSWORD and uses the result only as a flag. It returns "" when the
	 * reply has any code other than "-1". It returns null for a null reply, a code of "-1" or an
	 * unparsable body.
	 */
	public String forgotPassword(String name){
		String url = HttpURLString.FORGOTPASSWORD;
		String result = null;
		try {
			url = MessageFormat.format(url, name == null ? "" : URLEncoder.encode(name, "UTF-8"));	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 带入参数，获取接口返回的信息
		String getresult = HttpConnector.getStringFromUrl(url.toString());
		if (getresult != null) {
			try {
				JSONObject jsonObject = new JSONObject(getresult);
				String code = jsonObject.getString("code");
				if(!code.equals("-1")){
					result = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Fetches the winner list for the given date, which is URL-encoded into the only placeholder.
	 * It keeps username, nickname and mobile from every WinBean with no filtering. It returns null
	 * on a null reply, a code of "-1" or a missing "data" array, and an empty list when "data" is
	 * empty.
	 */
	public ArrayList<HashMap<String, String>> getWinList(String date){
		ArrayList<HashMap<String, String>> list = null;
		String url = HttpURLString.WINLIST; 
		try {
			url = MessageFormat.format(url, date == null ? "" : URLEncoder.encode(date, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String getresult = HttpConnector.getStringFromUrl(url.toString());
		if (getresult == null) {
			return null;
		} else {
			list = new ArrayList<HashMap<String, String>>();
			JSONObject json = null;
			String json1 = null;
			try {
				json = new JSONObject(getresult);
				String code = json.getString("code");
				if (code.equals("-1")) {
					return null;
				}
				json1 = json.getJSONArray("data").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json == null || json1 == null) {
				return null;
			} else {
				Gson gson = new Gson();
				WinBean[] temp = gson.fromJson(json1,
						WinBean[].class);
				for(int i = 0; i < temp.length; i ++){
					HashMap<String, String> datamap = new HashMap<String, String>();
					datamap.put("username", temp[i].username);
					datamap.put("nickname", temp[i].nickname);
					datamap.put("mobile", temp[i].mobile);
					list.add(datamap);
				}
			}
		}
		return list;
	}
	
	/**
	 * Placeholders are filled in the order uid, the fixed value "1", start, rows, news. The null
	 * rules match the other list methods, and each MailBean becomes a map of id, uid, times, url,
	 * flag, content and title.
	 */
	public ArrayList<HashMap<String, String>> getMailList(String uid,String flag,String start,String rows,String news){
		ArrayList<HashMap<String, String>> list = null;
		String url = HttpURLString.MAILLIST;
		try {
			url = MessageFormat.format(url, uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),"1" ,start == null ? "" : URLEncoder.encode(start, "UTF-8"),rows == null ? "" : URLEncoder.encode(rows, "UTF-8"), news == null ? "" : URLEncoder.encode(news, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String getresult = HttpConnector.getStringFromUrl(url.toString());
		if (getresult == null) {
			return null;
		} else {
			list = new ArrayList<HashMap<String, String>>();
			JSONObject json = null;
			String json1 = null;
			try {
				json = new JSONObject(getresult);
				String code = json.getString("code");
				if (code.equals("-1")) {
					return null;
				}
				json1 = json.getJSONArray("data").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json == null || json1 == null) {
				return null;
			} else {
				Gson gson = new Gson();
				MailBean[] temp = gson.fromJson(json1,
						MailBean[].class);
						for(int i = 0; i < temp.length; i ++){
                        HashMap<String, String> datamap = new HashMap<String, String>();
                        datamap.put("id", temp[i].id);
                        datamap.put("uid", temp[i].uid);
                        datamap.put("times", temp[i].times);
                        datamap.put("url", temp[i].url);
                        datamap.put("flag", temp[i].flag);
                        datamap.put("content", temp[i].content);
                        datamap.put("title", temp[i].title);
                        list.add(datamap);
                         }
			}
					
		}
		return list;
	}
	
	/**
	 * Sends the mail id to MAIL_UPDATE and reads the reply code. Every path returns null, so the
	 * request itself is the only effect a caller can rely on.
	 */
	public ArrayList<HashMap<String, String>> updateMail(String id){
		String url = HttpURLString.MAIL_UPDATE;
		try {
			url = MessageFormat.format(url, id == null ? "" : URLEncoder.encode(id, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String getresult = HttpConnector.getStringFromUrl(url.toString());
		if (getresult == null) {
			return null;
		} else {
			JSONObject json = null;
			try {
				json = new JSONObject(getresult);
				String code = json.getString("code");
				if (code.equals("-1")) {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return null;
	}

}
