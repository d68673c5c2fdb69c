/*
 * Process-wide singleton that hands out caches and lists through getters. The constructor creates
 * only listViewimageCache, and no method here assigns any other field, so every other getter
 * returns null unless something sets it.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class GlobalCache {
	private ArrayList<SoftReference<Bitmap>> viewImageCache = null;
	private ArrayList<SoftReference<Bitmap>> topicImageCache = null;
	private ArrayList<SoftReference<Bitmap>> topicDetailImageCache = null;
	private ArrayList<SoftReference<Drawable>> imageCache = null;
	/**
	 * Holds SoftReferences, so the garbage collector can reclaim these bitmaps under memory
	 * pressure, and a get() on a reference may return null.
	 */
	private HashMap<String, SoftReference<Bitmap>> listViewimageCache = null;// 作listView中的缓存

	private ArrayList<String> oneClassList;
	private ArrayList<String> oneCommentClassList;
	private ArrayList<HashMap<String, Object>> topicCateContents = null;

	private ArrayList<SoftReference<Bitmap>> productImages = null;

	private ArrayList<String> clotheList = null;

	private ArrayList<Dialog> dialogArrList = null;
	private HashMap<String,String> phoneRule = null;
	private ArrayList<String> listUrl = null;
	private Bitmap loadBitmap = null;
	private Bitmap loadFailBitmap = null;
	public static final String TAG = "GlobalCache";
	private Context context = null;


	public HashMap<String,String> getPhoneRule(){
		return this.phoneRule;
	}


	public ArrayList<String> getListUrl(){
		return this.listUrl;
	}
	public Bitmap getLoadBitmap(){
		return this.loadBitmap;
	}
	public Bitmap getLoadFailBitmap(){
		return this.loadFailBitmap;
	}

	/**
	 * Set once by getInstance and never cleared in this class.
	 */
	private static GlobalCache instance;

	/**
	 * The constructor is private, so getInstance is the only way to get an object.
	 */
	private GlobalCache() {
		listViewimageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * Logs every call and creates the instance on first use.
	 */
	public static GlobalCache getInstance() {
		Log.i(TAG, "getInstance");
		if (instance == null) {
			instance = new GlobalCache();
		}
		return instance;
	}

	public ArrayList<Dialog> getDialogList() {
		return dialogArrList;
	}

	/**
	 * Stops copies of the singleton by throwing an unchecked exception on any clone call.
	 */
	@Override
	public Object clone() {
		throw new RuntimeException("GlobalContext should not be cloned!");
	}

	public ArrayList<SoftReference<Bitmap>> getViewImageCache() {
		return viewImageCache;
	}

	public ArrayList<SoftReference<Bitmap>> getTopicImageCache() {
		return topicImageCache;
	}

	public ArrayList<SoftReference<Bitmap>> getTopicDetailImageCache() {
		return topicDetailImageCache;
	}

	public ArrayList<SoftReference<Drawable>> getImageCache() {
		return imageCache;
	}

	public HashMap<String, SoftReference<Bitmap>> getListViewImageCache() {
		return listViewimageCache;
	}

	public ArrayList<String> getOneClassList() {
		return oneClassList;
	}

	public ArrayList<String> getOneCommentClassList() {
		return oneCommentClassList;
	}

	public ArrayList<SoftReference<Bitmap>> getProductImages() {
		return productImages;
	}


	public ArrayList<String> geClotheList() {
		return clotheList;
	}



}
