/*
 * Keeps process-wide state behind one lazily built instance: a shared Apache HttpClient, three
 * Cache objects, a set of registered activities, rule data and a DataCache opened with the name
 * "data". The constructor runs init, so every one of these exists once getInstance returns. Byte
 * reads go through getUrlDataAndCache, which combines HttpUtils downloads with DataCache entries
 * keyed by the URL's hashCode, and getUrlRespAndCache and getCacheImage turn those bytes into text
 * or a Bitmap. destroy releases the client and caches, and getHttpClient builds a new client
 * afterwards.
 */
package com.zalnelix.phone.android.makeup.bean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalnelix.phone.android.makeup.util.Cache;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import com.zalnelix.phone.android.makeup.util.DataCache;
import com.zalnelix.phone.android.makeup.util.DateFormatter;
import com.zalnelix.phone.android.makeup.util.HttpUtils;

public class GlobalContext {
	
	private static final String TAG = "GlobalContext";
	public static final String CACHE_DIR_DATA = "data";
	private static GlobalContext instance;
	private DataCache dataCache = null;
	private HashMap ruleData = null;
	private Cache cache;
	private Cache imageCache=null;
	private Cache bitmapCache = null;
	private HashSet acts = null;	
	private HttpClient httpClient = null;
	
	private GlobalContext(){
		init();
	}
	public static GlobalContext getInstance(){
		if (instance == null){
			instance = new GlobalContext();
		}
		return instance;
	}
	
	/**
	 * ThreadSafeClientConnManager lets threads share one client, with at most 100 connections in
	 * total over HTTP/1.1; only the plain "http" scheme on port 80 is registered.
	 */
	private void initHttpClient() {
		Log.i(TAG, "\u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7http");
		HttpParams params=new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		httpClient = new DefaultHttpClient(conMgr, params);
	}
	/**
	 * Does nothing without a client; otherwise it shuts the connection manager and nulls the field
	 * so getHttpClient builds a fresh one.
	 */
	private void shutdownHttpClient() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}
	
	public synchronized void cache(String key, Object obj){
		cache.put(key, obj);
	}

	public synchronized void clearCache() {
		cache.clear();
	}
	
	@Override
	public Object clone() {
		throw new RuntimeException("GlobalContext should not be cloned!");
	}
	
	/**
	 * Clears only the Caches that hold entries and closes the DataCache; the fields themselves are
	 * not reset.
	 */
	public void destroy(){
		shutdownHttpClient();
		if (cache != null && cache.size() > 0){
			cache.clear();
		}
		if (imageCache != null && imageCache.size() > 0){
			imageCache.clear();
		}
		if (bitmapCache != null && bitmapCache.size()>0){
			bitmapCache.clear();
		}
		if(dataCache!=null){
			dataCache.close();
		}
	}
	public HashSet getActs(){
		return acts;
	}
	
	public Cache getCache() {
		return cache;
	}
	public Bitmap getCacheImage(String url){
		return getCacheImage(url, true);
	}
	
	/**
	 * Looks up bitmapCache under the decimal string of url.hashCode, whose entries must be
	 * SoftReference<Bitmap>; a reclaimed reference counts as a miss. A miss fetches bytes through
	 * getUrlDataAndCache and decodes them, and the Bitmap is returned without being put into
	 * bitmapCache. Null comes back when no bytes arrive or decoding runs out of memory.
	 */
	public Bitmap getCacheImage(String url, boolean checkNetwork) {
		Bitmap bmp = null;
		int key = url.hashCode();
		SoftReference<Bitmap> data = (SoftReference<Bitmap>) bitmapCache.get("" + key);
		bmp = (data != null ? data.get() : null);
		if (bmp == null) {			
			byte[] imgData = (byte[]) getUrlDataAndCache(url, checkNetwork);
			if (imgData != null) {
				try {
					bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}
		return bmp;
	}
	
	public Object getCached(String key) {
		return cache.get(key);
	}
	public DataCache getDataCache() {
		return dataCache;
	}
	public HttpClient getHttpClient(){
		if (httpClient == null){
			initHttpClient();
		}
		return httpClient;
	}
	public Cache getImageCache(){
		return imageCache;	
	}
	public HashMap getRuleData() {
		return ruleData;
	}
	/**
	 * The rule data's "channel_key": the menu keys that HomeNew hides on some channels (see
	 * ChannelMatcher), or null.
	 */
	public String getChannelKey() {
		return ruleData == null ? null : (String) ruleData.get("channel_key");
	}
	/**
	 * Returns null for a URL that DateFormatter.isEmpty rejects; otherwise it serves the DataCache
	 * entry keyed by the URL's hashCode if present, else downloads and stores the result stamped
	 * with the current time.
	 */
	public byte[] getUrlData(String strUrl) {
		byte[] data = null;
		if (DateFormatter.isEmpty(strUrl)) {
			return data;
		}
		int key = strUrl.hashCode();
		if (dataCache.contains(key, 0)) {
			data = dataCache.get(key, 0);
		} else {
			data = HttpUtils.download(strUrl);
			dataCache.put(key, data, System.currentTimeMillis());
		}
		return data;
	}
	
	/**
	 * With checkNetwork the network is tried before the cache, otherwise the cache comes first;
	 * only non-null downloads are stored. Example: checkNetwork is true, the first download fails
	 * and the cache has nothing, so the URL is downloaded a second time before null is returned.
	 */
	public byte[] getUrlDataAndCache(String url, boolean checkNetwork) {
		byte[] data = null;
		int key = url.hashCode();
		if (checkNetwork) {
			data = HttpUtils.download(url);
			if (data != null) {
				dataCache.put(key, data, System.currentTimeMillis());
			}
		}

		if (data == null) {
			data = dataCache.get(key, 0);
		}

		if (data == null) {
			data = HttpUtils.download(url);
			if (data != null) {
				dataCache.put(key, data, System.currentTimeMillis());
			}
		}
		return data;
	}
	/**
	 * Yields null for missing or empty bytes or an UnsupportedEncodingException; otherwise the
	 * bytes are decoded with Constants.ENCODING.
	 */
	public String getUrlRespAndCache(String strUrl, boolean checkNetwork) {
		String data = null;
		byte[] urlData = getUrlDataAndCache(strUrl, checkNetwork);
		try {
			if (urlData != null && urlData.length > 0) {
				data = new String(urlData, Constants.ENCODING);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public Cache getsoftImageCache(){
		return bitmapCache;	
	}
	
	public void init(){
		initHttpClient();
		cache = new Cache();
		imageCache=new Cache();
		bitmapCache = new Cache();
		acts = new HashSet();
		dataCache = new DataCache(CACHE_DIR_DATA);
	}
	
	/**
	 * Null is ignored, and re-adding an activity already in the set changes nothing.
	 */
	public void registerAct (Activity act){
		if (act != null){
			acts.add(act);
		}
	}
	public synchronized void removeCached(String key) {
		cache.remove(key);
	}
	public void setRuleData(HashMap ruleData) {
		this.ruleData = ruleData;
	}

	public void unregisterAct(Activity act){
		if (act != null){
			acts.remove(act);
		}
	}
}
