/*
 * Builds request URLs for a set of server endpoints, fetches them, and turns the JSON replies into
 * app beans or string lists. A single shared instance reads every endpoint base URL from string
 * resources once, in its constructor. Each query method appends paging and filter parameters to
 * one of those bases, fetches the URL through GlobalUtil.httpGet (or, in queryDistsAndTypes and
 * queryOnCate, through Apache HttpClient directly with 5-second timeouts), and parses the body
 * with org.json and Gson. The category lookups all read a "universityList" object and flatten each
 * pair to "key--value". Failures mostly surface as a null return rather than an exception.
 */
package com.zalnelix.phone.android.makeup.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.makeup.bean.PostInfo;
import com.zalnelix.phone.android.makeup.bean.PostInfoAndNum;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUtil {
    public static final String TAG = "QueryUtil";
    private Context context = null;
    private GlobalUtil globalutils = null;
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static QueryUtil queryutil = null;
    /**
     * Base URLs filled once by the constructor. Methods append either "&key=value" pairs or a bare
     * value straight onto them, so each resource string has to be shaped for the way its method
     * appends to it.
     */
    private String search_baseurl = null;
    private String view_baseurl = null;
	private String colonel_post_baseurl = null;
	private String colonel_baseurl = null;
	private String favorite_baseurl = null;
	private String city_cate_baseurl = null;
	private String get_school_by_city_baseurl = null;
	private String get_school_by_cate_baseurl   = null;
	private String search_school_baseurl = null;
	private String search_school_score_baseurl = null;
	/**
	 * Filled from the get_list22 resource, not from a resource named get_list2.
	 */
	private String get_list2 = null;
	private String get_cate2 = null;
	private String comment_one_cate = null;
	private String get_comment_cate2 = null;
	private String get_comment_product_lis = null;
	private String get_comment_list = null;
	private String search_comment_product_list = null;
	private String clothe_search_url = null;
	private String clothe_one_class_url = null;
	private String clothe_two_list_url = null;
	private String try_list = null;
	private String topicArticleList = null;
	private String topic_cate = null;
	private String groupByList = null;
	private String getCityList = null;
	private String doGroupCount = null;
	private String getTryBrandList = null;
	private String doTryCount = null;
	
    /**
     * Timeouts in milliseconds. Only queryDistsAndTypes and queryOnCate use them; the
     * httpGet-based methods do not.
     */
    private final int CONNECTIONTIMEOUT = 5000;
    private final int SOTIMEOUT = 5000;
    /**
     * The context must be non-null because getString is called on it at once; a missing resource
     * id throws Resources.NotFoundException.
     */
    private QueryUtil(Context context){
        this.context = context;
        this.search_baseurl = this.context.getString(R.string.search_baseurl);
        this.view_baseurl = this.context.getString(R.string.view_baseurl);
        this.colonel_baseurl = this.context.getString(R.string.colonel_baseurl);
        this.colonel_post_baseurl = this.context.getString(R.string.colonel_post_baseurl);
        this.favorite_baseurl = this.context.getString(R.string.favorite_baseurl);
        this.city_cate_baseurl = this.context.getString(R.string.city_cate_baseurl);
        this.get_school_by_city_baseurl = this.context.getString(R.string.get_school_by_city_baseurl);
        this.get_school_by_cate_baseurl = this.context.getString(R.string.get_school_by_cate_baseurl);
        this.search_school_baseurl = this.context.getString(R.string.search_school_baseurl);
        this.search_school_score_baseurl = this.context.getString(R.string.search_school_score_baseurl);
        this.get_cate2 = this.context.getString(R.string.get_cate2);
        this.get_list2 = this.context.getString(R.string.get_list22);
        this.comment_one_cate = this.context.getString(R.string.comment_one_cate);
        this.get_comment_cate2 = this.context.getString(R.string.get_comment_cate2);
        this.get_comment_product_lis = this.context.getString(R.string.get_comment_product_lis);
        this.get_comment_list = this.context.getString(R.string.get_comment_list);
        this.search_comment_product_list = this.context.getString(R.string.search_comment_product_list);
        this.clothe_one_class_url = this.context.getString(R.string.clothe_one_class_url);
        this.clothe_two_list_url = this.context.getString(R.string.clothe_two_list_url);
        this.clothe_search_url = this.context.getString(R.string.clothe_search_url);
        this.topic_cate = this.context.getString(R.string.topic_cate);
        this.topicArticleList = this.context.getString(R.string.topicArticleList);
        this.groupByList = this.context.getString(R.string.groupByList);
        this.getCityList = this.context.getString(R.string.getCityList);
        this.doGroupCount = this.context.getString(R.string.doGroupCount);
        this.try_list = this.context.getString(R.string.try_list);
        this.doTryCount = this.context.getString(R.string.doTryCount);
        this.getTryBrandList = this.context.getString(R.string.getTryBrandList);
        // One GlobalUtil instance is fetched here and used for every httpGet call below.
        globalutils = GlobalUtil.getInstance();
    }
    
    /**
     * Lazily creates the instance. The Context passed on later calls is ignored, so the first
     * caller's context is the one held from then on.
     */
    public static QueryUtil getInstance(Context context){
        if(queryutil == null){
            queryutil = new QueryUtil(context);
        }
        return queryutil;
    }
    
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException(); 
    }

	/**
	 * The type string picks the endpoint and decides which of cateName, name2, name3 and name4 go
	 * into the URL; any unknown type falls through to get_school_by_cate_baseurl. For example,
	 * type "tryList" with start 0, rows 20, name2 "1" and cateName "x" gives try_list +
	 * "&start=0&rows=20&doing=1&brand=x". Only the search branches URL-encode their text, and
	 * "topic" and "getCityList" send no paging. type must be non-null because equals is called on
	 * it.
	 */
	public ColonelInfoAndNum queryColonelList(int start,int rows,String type,String cateName,String name2,String name3,String name4) {
		ColonelInfoAndNum infos = null;
		String url = "";
		if(type.equals("SearchList")){ //搜索执行
			url = search_school_baseurl + "&start="+start+"&rows="+rows+"&name="+URLEncoder.encode(cateName);
		}else if(type.equals("commentSearch")){ //搜索执行
			url = search_comment_product_list + URLEncoder.encode(cateName) + "&start="+start+"&rows="+rows;
		}else if(type.equals("select")){
			url = get_list2 + "&name1="+ cateName +"&name2=" + name2 + "&start="+start+"&rows="+rows;
		}else if(type.equals("commentProductList")){ //评论列表
			url = get_comment_product_lis + "&name1="+ cateName +"&name2=" + name2 + "&start="+start+"&rows="+rows;
		}else if(type.equals("commentList")){
			// Removes every "com" in name2 before appending it, so "com123" becomes "123". A null
			// name2 would throw here.
			name2 = name2.replace("com", "");
			url = get_comment_list + name2 + "&start="+start+"&rows="+rows;
		}else if(type.equals("clotheTwoListGet")){
			url = clothe_two_list_url  + cateName + "&start="+start+"&rows="+rows; //搭配
		}else if(type.equals("ClotheSearch")){ //衣橱搜索
			url = clothe_search_url  + URLEncoder.encode(cateName) + "&start="+start+"&rows="+rows; //搭配搜索
		}else if(type.equals("topic")){ //话题分类
			url = topic_cate;
		}else if(type.equals("topicArticleList")){ //话题文章列表
			url = topicArticleList  + name2 + "&start="+start+"&rows="+rows; 
		}else if(type.equals("groupByList")){ //团购列表
			url = groupByList + "&start="+start+"&rows="+rows + "&city=" + cateName + "&doing=" + name2 + "&brand=" + name4;
		}else if(type.equals("getCityList")){ //获取城市列表
			url = getCityList;
		}else if(type.equals("groupBuySearch")){
			url = groupByList + "&start="+start+"&rows="+rows + "&city=" + cateName + "&doing=" + name2+ "&groupBuySearch=" + URLEncoder.encode(name3) + "&brand=" + name4;
		}else if(type.equals("tryList")){
			url = try_list + "&start="+start+"&rows="+rows+"&doing="+name2+"&brand="+cateName;
		}else if(type.equals("tryListSearch")){
			url = try_list + "&start="+start+"&rows="+rows+"&doing="+name2+"&trySearch="+URLEncoder.encode(name3)+"&brand="+cateName;
		}else if(type.equals("getBrandList")){
			url = getTryBrandList+name3;
		}else{
			url = get_school_by_cate_baseurl + cateName + "&start="+start+"&rows="+rows;
		}
		Log.i("a", "vvvvvv:"+url);
		// A null reply skips parsing, and the method returns null.
		String strResult = globalutils.httpGet(url);
		if(strResult!=null) {
			try {
				JSONObject json = new JSONObject(strResult);
				// getJSONArray throws JSONException when "content" is missing or is not an array.
				// That exception is caught below, and the method then returns null.
				String list = json.getJSONArray("content").toString();
				if(list==null)
					return null;
				Gson gson = new Gson();
				ColonelInfo[] msgs = gson.fromJson(list, ColonelInfo[].class);
				infos = new ColonelInfoAndNum();
				infos.colonellist = msgs;
				// num here is the length of this page, unlike queryPostList, where num comes from
				// the server's response_num.
				infos.num = msgs.length;
				// Echoes the requested offset so the caller can tell which page this result
				// belongs to.
				infos.start = start;
			} catch (JSONException e) {
			}
		}
		// Only JSONException is caught, so a Gson parse error (JsonSyntaxException) propagates to
		// the caller.
		return infos;
	}
	
	/**
	 * Parses a reply shaped like queryColonelList's, a "content" array of ColonelInfo, into
	 * ColonelInfoAndNum. It sets the list and start but not num.
	 */
	public ColonelInfoAndNum queryCommentlList(int start, int rows, String type,String cateName, String name2) {
		ColonelInfoAndNum infos = null;
		name2 = name2.replace("com", "");
		String url = null;
		Log.i("a", "vvvvvv:"+url);
		String strResult = globalutils.httpGet(url);
		if(strResult!=null) {
			try {
				JSONObject json = new JSONObject(strResult);
				String list = json.getJSONArray("content").toString();
				Gson gson = new Gson();
				ColonelInfo[] msgs = gson.fromJson(list, ColonelInfo[].class);
				infos = new ColonelInfoAndNum();
				infos.colonellist = msgs;
				infos.start = start;
			} catch (JSONException e) {
			}
		}
		return infos;
	}
	
	/**
	 * Three types are handled. Any other type returns null without a request. This endpoint pages
	 * with "num=" rather than "rows=", and q goes into the URL unencoded. For example, type
	 * "classify" with post_type "3", start 10 and rows 20 appends
	 * "&type=classify&post_type=3&time_limit=0&order_type=0&topic_type=0&start=10&num=20"; for
	 * "colonepost", q is sent as the id.
	 */
	public PostInfoAndNum queryPostList(String type,String searchtype,String q,String post_type,int start,int rows){
		PostInfoAndNum infos = null;
		String url = "";
		
        if(type.equals("search")){ //搜索执行
			url = search_baseurl ;
			url+="&type=search&search_type="+searchtype+"&q="+q+"&time_limit=0&order_type=0&topic_type=0&post_type=0&start="+start+"&num="+rows;
		}else if(type.equals("classify")){ //分类列表数据
			url = search_baseurl ;
			url+="&type=classify&post_type="+post_type+"&time_limit=0&order_type=0&topic_type=0&start="+start+"&num="+rows;
		}else if(type.equals("colonepost")){
			url = colonel_post_baseurl ;
			url+="&id="+q+"&start="+start+"&num="+rows;
		}else{
			return infos;
		}
        
        Log.i("QueryUtil", "queryPostList.url"+
				(url!=null?url:"null"));
        
		String strResult = globalutils.httpGet(url);
		
		Log.i("QueryUtil", "queryPostList.strResult"+
				(strResult!=null?strResult:"null"));
		if(strResult!=null) {
			// The server answers with one of two sentinels instead of JSON. "-1" gives null, while
			// "-2" gives a non-null result with empty set to true and no list, so callers can tell
			// an empty result from a failure.
			if(strResult.equals("-1")||strResult.equals("-2")){
				if(strResult.equals("-2")){
					infos = new PostInfoAndNum();
					infos.empty = true;
				}
				return infos;
			}
			int tmpnum = 0;
			try {
				JSONObject json = new JSONObject(strResult);
				// getInt throws if response_num is absent, and that leaves infos null.
				tmpnum = json.getInt("response_num");
				String list = json.getJSONArray("content").toString();
				Gson gson = new Gson();
				PostInfo[] msgs = gson.fromJson(list, PostInfo[].class);
				infos = new PostInfoAndNum();
				infos.postlist = msgs;
				infos.num = tmpnum;
				infos.start = start;
			} catch (JSONException e) {
				
			}
		}
		return infos;
	}
	
	/**
	 * Sends a GET and discards the reply; this method returns null on every path. groupsite is
	 * appended straight after the base and item_url is not encoded.
	 */
	public ColonelInfoAndNum doGroupBuyCount(String groupsite,String item_url){
		String url = "";
		url = doGroupCount+groupsite+"&item_url="+item_url;
		Log.i("d", "ggggggggggggggggg:"+url);
		globalutils.httpGet(url);
		return null;
	}
	
	/**
	 * The URL is the base followed by item_url as given. The reply is ignored, and the method
	 * returns null on every path.
	 */
	public ColonelInfoAndNum doTryCount(String groupsite,String item_url){
		String url = "";
		url = doTryCount+item_url;
		Log.i("d", "dddddddddddddddd:"+url);
		globalutils.httpGet(url);
		return null;
	}
	
	
	/**
	 * Appends into the caller's list and returns that same list on success. On a JSON error or a
	 * null reply it returns null, but any entries added before the error stay in the caller's
	 * list. A reply of {"universityList":{"12":"Tops"}} adds "12--Tops".
	 */
	public ArrayList<String> getClotheOneClass(ArrayList<String> clotheList) {
		String url = null;
		url = clothe_one_class_url;                                                                        
		String strResult = globalutils.httpGet(url);
		if(strResult!=null){
			try {
				JSONObject json = new JSONObject(strResult);
				JSONObject province_arr = json.getJSONObject("universityList");
				Iterator<String> oneclass = province_arr.keys() ;
				while((oneclass.hasNext()))      
				{         
				    String key = oneclass.next();         
				    String value = province_arr.getString(key);  
				    clotheList.add(key+"--"+value); 
				}  
			} catch (JSONException e) {
				clotheList = null;
			}
		}else
			clotheList = null;
		
		return clotheList;
	}

	/**
	 * Same parsing as getClotheOneClass against city_cate_baseurl, but it fills a new list, so the
	 * caller never gets back a half-filled list.
	 */
	public ArrayList<String> getOneClass() {

		ArrayList<String> province_list = new ArrayList<String>();
		String url = null;
		url = city_cate_baseurl;
		String strResult = globalutils.httpGet(url);
		if(strResult!=null){
			try {
				JSONObject json = new JSONObject(strResult);
				JSONObject province_arr = json.getJSONObject("universityList");
				Iterator<String> oneclass = province_arr.keys() ;
				while((oneclass.hasNext()))      
				{         
				    String key = oneclass.next();         
				    String value = province_arr.getString(key);
				    province_list.add(key+"--"+value); 

				}  
			} catch (JSONException e) {
				province_list = null;
			}
		}else
			province_list = null;
		return province_list;
	}
	

	
	/**
	 * Same contract as getClotheOneClass, using the comment_one_cate endpoint.
	 */
	public ArrayList<String> getOneCommentClass(ArrayList<String> oneCommentClassList) {
		String url = null;
		url = comment_one_cate;
		Log.i("d", "ddddddddddddd:"+url);
		String strResult = globalutils.httpGet(url);
		if(strResult!=null){
			try {
				JSONObject json = new JSONObject(strResult);
				JSONObject province_arr = json.getJSONObject("universityList");
				Iterator<String> oneclass = province_arr.keys() ;
				while((oneclass.hasNext()))      
				{         
				    String key = oneclass.next();         
				    String value = province_arr.getString(key);  
				    oneCommentClassList.add(key+"--"+value); 
				}  
			} catch (JSONException e) {
				oneCommentClassList = null;
			}
		}else
			oneCommentClassList = null;
		
		return oneCommentClassList;
	}
	
	public ArrayList<String> getTwoClass(String name) {

		ArrayList<String> province_list = new ArrayList<String>();
		String url = null;
		// Keeps only the text before the first "(", so a label in queryDistsAndTypes' "key
		// (count)" form, such as "Lips (12)", sends "Lips ". The trailing space is kept and
		// appended to the URL as is.
		String[] split = name.split("\\(");
		url = get_cate2 + split[0];
		String strResult = globalutils.httpGet(url);
		if(strResult!=null){
			try {
				JSONObject json = new JSONObject(strResult);
				JSONObject province_arr = json.getJSONObject("universityList");
				Iterator<String> oneclass = province_arr.keys() ;
				while((oneclass.hasNext()))      
				{         
				    String key = oneclass.next();         
				    String value = province_arr.getString(key);  
				    province_list.add(key+"--"+value); 
				}  
			} catch (JSONException e) {
				province_list = null;
			}
		}else
			province_list = null;
		return province_list;
	}
	
	public ArrayList<String> getCommentTwoClass(String name) {

		ArrayList<String> province_list = new ArrayList<String>();
		String url = null;
		// Strips a "(count)" suffix the same way as getTwoClass before calling the
		// comment-category endpoint.
		String[] split = name.split("\\(");
		url = get_comment_cate2 + split[0];
		String strResult = globalutils.httpGet(url);
		if(strResult!=null){
			try {
				JSONObject json = new JSONObject(strResult);
				JSONObject province_arr = json.getJSONObject("universityList");
				Iterator<String> oneclass = province_arr.keys() ;
				while((oneclass.hasNext()))      
				{         
				    String key = oneclass.next();         
				    String value = province_arr.getString(key);  
				    province_list.add(key+"--"+value); 
				}  
			} catch (JSONException e) {
				province_list = null;
			}
		}else
			province_list = null;
		return province_list;
	}

	
	/**
	 * Same sentinel and parsing rules as queryPostList, for one user's favorites. uid is sent as a
	 * number, with type=get_list.
	 */
	public PostInfoAndNum queryFavoriteList(int uid, int start, int rows){
		PostInfoAndNum infos = null;
		String url = "";
		url = favorite_baseurl + "&uid="+uid+"&type=get_list&start="+start+"&num="+rows;
		Log.i("QueryUtil", "queryFavoriteList.url锟斤拷"+
				(url!=null?url:"null"));
		String strResult = globalutils.httpGet(url);
		Log.i("QueryUtil", "queryFavoriteList.strResult锟斤拷"+
				(strResult!=null?strResult:"null"));
		if(strResult!=null) {
			if(strResult.equals("-1")||strResult.equals("-2")){
				if(strResult.equals("-2")){
					infos = new PostInfoAndNum();
					infos.empty = true;
				}
				return infos;
			}
			int tmpnum = 0;
			try {
				JSONObject json = new JSONObject(strResult);
				tmpnum = json.getInt("response_num");
				String list = json.getJSONArray("content").toString();
				Gson gson = new Gson();
				PostInfo[] msgs = gson.fromJson(list, PostInfo[].class);
				infos = new PostInfoAndNum();
				infos.postlist = msgs;
				infos.num = tmpnum;
				infos.start = start;
			} catch (JSONException e) {
				
			}
		}
		return infos;
	}
	
	/**
	 * Builds its own HttpClient so the 5-second connect and read timeouts apply, and any status
	 * other than 200 returns null. Each key's value must be an integer and becomes a one-entry map
	 * "dest" → "key (n)"; for example, "Lips":12 gives "Lips (12)". The maps are appended to the
	 * caller's dists list, and that same list is returned.
	 */
	public ArrayList<HashMap<String,String>> queryDistsAndTypes(String city,ArrayList<HashMap<String,String>> dists) {
		JSONObject json = null;
		HttpGet httpRequest = null;
		HttpResponse httpResponse = null;
		String strResult = null;
		ArrayList<HashMap<String, String>> list = null;
		String url = city_cate_baseurl;
		httpRequest = new HttpGet(url);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = CONNECTIONTIMEOUT;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = SOTIMEOUT;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters); 
			httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			strResult  = EntityUtils.toString(httpResponse.getEntity());
			Log.i(TAG, "queryDistsAndTypes.strResult="+strResult);
			// an empty or "-1" result leaves json null; the lookup below then fails and is logged
			if(strResult != null && !strResult.equalsIgnoreCase("") && !strResult.equalsIgnoreCase("-1")){
				try {
					json = new JSONObject(strResult);
				} catch (JSONException e) {
					return null;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			if (httpRequest != null) {
				// Aborting the request after a failure releases its connection.
				httpRequest.abort();;
			}
			return null;
		}
		try {
			String key = null;
			String value = null;
			JSONObject jsondistrict = json.getJSONObject("universityList");
			Iterator<String> itor = null;
			ArrayList<String> tmpList = new ArrayList<String>();
			itor = jsondistrict.keys();
			while(itor.hasNext()) {
				key = itor.next();
				// getInt throws for a non-numeric value. The catch below then returns null, but
				// maps added before that key stay in dists.
				int num=jsondistrict.getInt(key);
				value = Integer.toString(num);
				LinkedHashMap<String,String> nestMap = new LinkedHashMap<String,String>();
				nestMap.put("dest", key+" (" +value + ")");
				dists.add(nestMap);
				tmpList.add(key);
			}
			list = dists;
		} catch (Exception e) {
			list = null;
			Log.e(TAG, e.getMessage(), e);
		}
		return list;
	}
	
	/**
	 * Makes the same request and parse as queryDistsAndTypes and also appends the "key (n)" maps
	 * to dists. It differs only in what it returns: the bare keys, in the same order as the maps
	 * just added.
	 */
	public ArrayList<String> queryOnCate(String city,ArrayList<HashMap<String,String>> dists) {
		JSONObject json = null;
		HttpGet httpRequest = null;
		HttpResponse httpResponse = null;
		String strResult = null;
		ArrayList<String> list = null;
		String url = city_cate_baseurl;
		httpRequest = new HttpGet(url);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = CONNECTIONTIMEOUT;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = SOTIMEOUT;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters); 
			httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			strResult  = EntityUtils.toString(httpResponse.getEntity());
			Log.i(TAG, "queryDistsAndTypes.strResult="+strResult);
			// an empty or "-1" result leaves json null; the lookup below then fails and is logged
			if(strResult != null && !strResult.equalsIgnoreCase("") && !strResult.equalsIgnoreCase("-1")){
				try {
					json = new JSONObject(strResult);
				} catch (JSONException e) {
					return null;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			if (httpRequest != null) {
				httpRequest.abort();;
			}
			return null;
		}
		try {
			String key = null;
			String value = null;
			JSONObject jsondistrict = json.getJSONObject("universityList");
			Iterator<String> itor = null;
			ArrayList<String> tmpList = new ArrayList<String>();
			itor = jsondistrict.keys();
			while(itor.hasNext()) {
				key = itor.next();
				int num=jsondistrict.getInt(key);
				value = Integer.toString(num);
				LinkedHashMap<String,String> nestMap = new LinkedHashMap<String,String>();
				nestMap.put("dest", key+" (" + value + ")");
				dists.add(nestMap);
				tmpList.add(key);
			}
			list = tmpList;
		} catch (Exception e) {
			list = null;
			Log.e(TAG, e.getMessage(), e);
		}
		return list;
	}
	
	
	/**
	 * Looks only at the first entry each map's iterator yields. If that entry's key equals the
	 * given key, it returns map.get(key); if no map matches, it returns "0". For the one-entry
	 * maps from queryDistsAndTypes, key "dest" returns the first map's label. An empty map makes
	 * j.next() throw NoSuchElementException, and a null key throws at equals.
	 */
	public String geMapValue(ArrayList<HashMap<String,String>> festivalCateList,String key){
		Map.Entry<String,String> me;
		HashMap<String,String> tmp_map;
		String value = null;
		if(!festivalCateList.isEmpty()){
			for(int i = 0;i<festivalCateList.size();i++){
				tmp_map = festivalCateList.get(i);
				Iterator<Map.Entry<String, String>> j =tmp_map.entrySet().iterator();
				me=j.next();
				if(key.equals(me.getKey())){
					value = tmp_map.get(key);
					return value;
				}
			}
		}
		return "0";
	}
	
	
}
