/*
 * Builds request URLs for a push-message, app-recommendation and analytics backend. It sends them
 * through GlobalUtil's httpGet or httpPost and turns the string replies into PushMessage objects,
 * an AppInfoAndNum page, a rule map or the raw reply. One lazily created instance loads the app
 * id, base URLs and install channel in init, and every request method reads those fields
 * afterwards. Failures are logged, and the method then returns null or an empty result instead of
 * throwing.
 */
package com.zalnelix.phone.android.analysis.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.zalnelix.phone.android.analysis.bean.AppInfo;
import com.zalnelix.phone.android.analysis.bean.AppInfoAndNum;
import com.zalnelix.phone.android.analysis.bean.EventMsg;
import com.zalnelix.phone.android.analysis.bean.PushMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryUtil
{
	public static final String TAG = "QueryUtil";
	private GlobalUtil globalutils = null;
	private String baseurl = null;
	private String analysisurl = null;
	/**
	 * Set only when the manifest metadata has BBDTEK_CHANNEL; otherwise it stays null, which
	 * queryAppList leaves out of its URL and getRule concatenates as the text "null".
	 */
	private String channle = null;	// 安装渠道标识
	private String version_check_url = null;	// 版本检测，更新提示
	private String splashscreen_image_url = null;	// 获取全屏背景图地址
	private String rule_baseurl = null;	// 获取规则网址
	private String app_id = null;	// 应用 id
	private Context context;
	
	/**
	 * 单例模式
	 */
	private static QueryUtil queryutil = null;
	/**
	 * Runs init at construction, so every URL field is filled before getInstance hands the object
	 * out.
	 */
	private QueryUtil(Context context)
	{
		this.context = context;
		globalutils = GlobalUtil.getInstance();
		init(context);
	}
	/**
	 * The context given on the first call is the one kept and used by later requests; context
	 * arguments on later calls are ignored.
	 */
	public static QueryUtil getInstance(Context context)
	{
		if(queryutil == null)
		{
			queryutil = new QueryUtil(context);
		}
		return queryutil;
	}
	/**
	 * Refuses copying so the single shared instance stays the only one.
	 */
	@Override
	protected Object clone()throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}
	/**
	 * Each URL is read from a string resource whose id is looked up by name. Calling init again
	 * reloads all the fields from the given context.
	 */
	public void init(Context context)
	{
		app_id = context.getString(globalutils.getResid(context, "string", "Pull_app_id"));
		baseurl = context.getString(globalutils.getResid(context,"string", "Pull_server_base_url"));
		analysisurl = context.getString(globalutils.getResid(context,"string", "Pull_server_analysis_url"));
		version_check_url = context.getString(globalutils.getResid(context,"string", "pull_version_check_url"));
		splashscreen_image_url = context.getString(globalutils.getResid(context,"string", "pull_splashscreen_image_url"));
		rule_baseurl = context.getString(globalutils.getResid(context,"string", "pull_phone_rule_url"));
		try
		{
			// GET_META_DATA is needed for ai.metaData to be filled; without the flag it is null
			// and no channel is read.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// 获取BBDTEK_CHANNEL的值
			if(bundle != null && bundle.containsKey("BBDTEK_CHANNEL"))
			{
				channle = (String) bundle.get("BBDTEK_CHANNEL");
				Log.i(TAG, "BBDTEK_CHANNEL: " + channle);
			}
		}
		catch(PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	/**
	 * 传入（app_id,msg_id）根据此两个参数获得该应用的推送消息，返回推送消息
	 */
	public PushMessage queryMsg(String app_id, int msg_id)
	{
		PushMessage pushmsg = null;
		String url = "";
		// The parameter app_id shadows the field here. For example, app_id "a1" and msg_id 7 give
		// baseurl + "?app_id=a1&msg_id=7&type=check_msg".
		url = baseurl + "?app_id=" + app_id + "&msg_id=" + msg_id + "&type=" + "check_msg";
		Log.i(TAG, "queryMsg.url："+(url!=null?url:"null"));
		String strResult = globalutils.httpGet(url);
		Log.i(TAG, "queryMsg.strResult："+(strResult!=null?strResult:"null"));
		try
		{
			if(strResult != null)
			{
				// "-1" (failure) and "0" (no message) both leave pushmsg null, so callers cannot
				// tell them apart from a null reply.
				if(strResult.equals("-1") || strResult.equals("0")) // 请求失败 ，没有消息
				{
				}
				else
				{
					// 消息内容提取
					Gson gson = new Gson();
					pushmsg = gson.fromJson(strResult, PushMessage.class);
				}
			}
			else
			{
				Log.e(TAG, "请求服务器错误!");
			}
		}
		catch(Exception pe)
		{
			// A reply that Gson cannot map to PushMessage ends here, and null is returned.
			Log.e(TAG,pe.getLocalizedMessage());
		}
		return pushmsg;
	}
	/**
	 * post 成功登记设备信息
	 * 
	 * @param device_info 设备信息
	 * @return 服务器返回结果
	 */
	public String PostMsg(String device_info)
	{
		String url = null;
		try
		{
			// device_info is URL-encoded because it travels in the query string. If encoding
			// throws, url stays null and is passed on to httpGet as is.
			url = baseurl + "?device_info=" + URLEncoder.encode(device_info, "UTF-8") + "&type=" + "post_msg";
		}
		catch(UnsupportedEncodingException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
		Log.i(TAG, "PostMsg.url："+(url!=null?url:"null"));
		String strResult = globalutils.httpGet(url);
		Log.i(TAG, "PostMsg.strResult："+(strResult!=null?strResult:"null"));
		return strResult;
	}
	/**
	 * 查询消息 参数 msg_id,app_id 返回推送消息 type=check_and_post_msg
	 */
	public PushMessage queryAndPostMsg(String app_id, int msg_id, String device_info)
	{
		PushMessage pushmsg = null;
		String url = null;
		String  filter = GlobalUtil.getInstance().getFilter(context);
		try
		{
			// Combines the check of queryMsg with the device registration of PostMsg in one
			// request. Only device_info is encoded; the filter from GlobalUtil is appended as it
			// is.
			url = baseurl + "?app_id=" + app_id + "&msg_id=" + msg_id + "&device_info=" + URLEncoder.encode(device_info, "UTF-8") + "&type=" + "check_and_post_msg" + "&filter=" +filter;
		}
		catch(UnsupportedEncodingException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
		Log.i(TAG, "queryAndPostMsg.url："+(url!=null?url:"null"));
		String strResult = globalutils.httpGet(url);
		Log.i(TAG, "queryAndPostMsg.strResult："+(strResult!=null?strResult:"null"));
		if(strResult != null)
		{
			// As in queryMsg, a Gson parse failure is logged and leaves pushmsg null.
			if(strResult.equals("-1") || strResult.equals("0")) // 请求失败 ，没有消息
			{
			}
			else
			{
				// 消息内容提取
				try
				{
					Gson gson = new Gson();
					pushmsg = gson.fromJson(strResult, PushMessage.class);
				}
				catch(Exception pe)
				{
					Log.e(TAG, pe.getLocalizedMessage());
				}
			}
		}
		else
		{
			Log.e(TAG, "请求服务器错误!");
		}
		return pushmsg;
	}
	/**
	 * 统计点击 ,统计类型type=click或者type=disp,以及该应用，该消息的消息id(msg_id) 向推送消息服务器发送点击或者显示的数目统计
	 * 注意，点击次数和显示次数的提交，均要加上应用的app_id以及该消息的消息id(msg_id)
	 */
	public String addNum(String type, String app_id, String msg_id)
	{
		String strResult = "";
		String url = "";
		// The caller's type becomes sub_type (for example "click" or "disp"), while type is always
		// add_num.
		url = baseurl + "?app_id=" + app_id + "&msg_id=" + msg_id + "&type=" + "add_num" + "&sub_type=" + type;
		Log.i(TAG, "addViewNum.url："+(url!=null?url:"null"));
		strResult = globalutils.httpGet(url);
		Log.i(TAG, "addViewNum.strResult："+(strResult!=null?strResult:"null"));
		return strResult;
	}
	/**
	 * 查询应用列表信息 根据start值以及返回记录条数
	 */
	public AppInfoAndNum queryAppList(int start, int rows)
	{
		AppInfoAndNum appinfonum = null;
		String url = "";
		// Uses a fixed host instead of baseurl. With start 0, rows 10 and no channel, the URL ends
		// "&start=0&rows=10&app_id=" plus the id.
		url = "http://phone.provider.example/phone.php?mod=recommend_app" +
				"&type=get_list" +
				"&start=" + start + "&rows=" + rows +
				(channle!=null?("&channle="+channle):"") + (app_id!=null?("&app_id="+app_id):"");
		Log.i(TAG, "queryAppList.url："+(url!=null?url:"null"));
		String strResult = globalutils.httpGet(url);
		Log.i(TAG, "queryAppList.strResult："+(strResult!=null?strResult:"null"));
		if(strResult != null)
		{
			// "-1" returns null, but "-2" returns an AppInfoAndNum with empty set, so callers can
			// tell "no data" from a failed request.
			if(strResult.equals("-1") || strResult.equals("-2")) // 请求失败 -2：无数据
			{
				if(strResult.equals("-2"))
				{
					appinfonum = new AppInfoAndNum();
					appinfonum.empty = true;
				}
			}
			else
			{
				int num = 0;
				String content = "";
				try
				{
					// The reply must be an object with response_num and a content array. The array
					// is turned back into a string so Gson can map it onto AppInfo[].
					JSONObject json = new JSONObject(strResult);
					num = json.getInt("response_num");// 返回的app条数
					content = json.getJSONArray("content").toString(); // 每条app信息在content中
				}
				catch(JSONException e)
				{
					Log.e(TAG, e.getMessage());
					// A malformed reply returns null, since appinfonum has not been created yet.
					return appinfonum;
				}
				Gson gson = new Gson();

				AppInfo[] msgs = gson.fromJson(content, AppInfo[].class);

				appinfonum = new AppInfoAndNum();
				appinfonum.applist = msgs;
				appinfonum.num = num;
				// Echoes the requested offset so the caller knows which page these rows belong to.
				appinfonum.start = start;
			}
		}
		else
		{
			Log.e(TAG, "请求服务器错误!");
		}
		return appinfonum;
	}
	/**
	 * 提交收集的信息
	 */
	public String postCollectedInfo(String collected_info)
	{
		// The action name is appended straight to analysisurl, and the GET methods below add
		// parameters starting with "&", so the resource value carries its own query prefix.
		String url = analysisurl + "get_collected_info";
		Log.i(TAG, "PostCollectedInfo.url："+(url!=null?url:"null"));
		HashMap<String, String> postdata = new HashMap<String, String>();
		// The server reads the payload from the single form field collected_info.
		postdata.put("collected_info", collected_info);
		Log.i(TAG, "PostCollectedInfo.postdata："+postdata.toString());
		String strResult = globalutils.httpPost(url, postdata);
		Log.i(TAG, "PostCollectedInfo.strResult："+(strResult!=null?strResult:"null"));
		return strResult;
	}
	/**
	 * 发送反馈信息
	 */
	public String postFeedbackMessage(String msg)
	{
		String url = analysisurl + "send_feedback";
		Log.i(TAG, "postFeedbackMessage.url："+(url!=null?url:"null"));
		HashMap<String, String> postdata = new HashMap<String, String>();
		postdata.put("msg", msg);
		Log.i(TAG, "postFeedbackMessage.postdata："+postdata.toString());
		String strResult = globalutils.httpPost(url, postdata);
		Log.i(TAG, "postFeedbackMessage.strResult："+(strResult!=null?strResult:"null"));
		return strResult;
	}
	/**
	 * 获取反馈信息
	 */
	public String getFeedbackMessage(String uid)
	{
		// Unlike the other requests, the reply is returned without being logged.
		String url = analysisurl + "get_feedback" + "&device_uid=" + uid + "&msg_type=" + "devReply" + "&app_id=" + app_id;
		Log.i(TAG, "getFeedbackMessage.url："+(url!=null?url:"null"));
		String strResult = globalutils.httpGet(url);
		return strResult;
	}
	/**
	 * 版本检测，更新提示
	 */
	public String versionNameCheck()
	{
		// The installed version from GlobalUtil is sent so the server can decide whether to offer
		// an update.
		String url = version_check_url + "&os=android" + "&type=check" + "&app_id=" + app_id + "&version=" + globalutils.getAppVersion(context);
		Log.i(TAG, "versionNameCheck.url："+(url!=null?url:"null"));
		String strResult = globalutils.httpGet(url);
		Log.i(TAG, "versionNameCheck.strResult："+(strResult!=null?strResult:"null"));
		return strResult;
	}
	/**
	 * 获取全屏背景图地址
	 */
	public String getSplashScreenImageUrl()
	{
		// app_id is appended with no separator, so the resource URL must end exactly where the id
		// belongs.
		String url = splashscreen_image_url + app_id;
		Log.i(TAG, "getSplashScreenImageUrl.url："+(url!=null?url:"null"));
		String strResult = globalutils.httpGet(url);
		Log.i(TAG, "getSplashScreenImageUrl.strResult："+(strResult!=null?strResult:"null"));
		return strResult;
	}
	/**
	 * 发送用户行为事件
	 */
	public String postEventMsg(EventMsg event_msg, String type)
	{
		String url = analysisurl + "post_event_msg" + "&type=" + type;
		Log.i(TAG, "postEventMsg.url："+(url!=null?url:"null"));
		HashMap<String, String> postdata = new HashMap<String, String>();
		// The whole event is serialized with Gson into the event_info form field.
		postdata.put("event_info", new Gson().toJson(event_msg));
		Log.i(TAG, "postEventMsg.postdata："+postdata.toString());
		String strResult = globalutils.httpPost(url, postdata);
		Log.i(TAG, "postEventMsg.strResult："+(strResult!=null?strResult:"null"));
		return strResult;
	}
	/**
	 * 获取应用自定义规则列表
	 */
	public HashMap<String, String> getRule()
	{
		String url = rule_baseurl + app_id + "&channel_name=" + channle;
		Log.i(TAG, "getRule.url："+(url!=null?url:"null"));
		String strResult = globalutils.httpGet(url);
		Log.i(TAG, "getRule.strResult："+(strResult!=null?strResult:"null"));
		HashMap<String, String> rule = new HashMap<String, String>();
		// Only this exact text is skipped as "no rules". Any other reply goes to the parser.
		if(strResult != null && !strResult.equals("{\"rule_list\":[]}"))
		{
			try
			{
				// rule_list is read as an object of key/value pairs. If it arrives as an array in
				// another form, getJSONObject throws and is handled below.
				JSONObject josn_arr = new JSONObject(strResult).getJSONObject("rule_list");
				
				Iterator<String> iter = josn_arr.keys();
				while(iter.hasNext())
				{
					String key = iter.next();
					// getString also accepts numbers and booleans and stores their string form.
					String value = josn_arr.getString(key);
					rule.put(key, value);
				}
			}
			catch(JSONException e)
			{
				Log.e(TAG, e.getMessage(), e);
				// Clearing drops pairs already copied, so a bad reply yields an empty map rather
				// than a partial one. The method never returns null.
				rule.clear();
			}
		}
		return rule;
	}
}
