/*
 * Holds app-wide shared state in one lazily created instance: soft-reference image lists filled by
 * the async loaders, screen data lists, open dialogs, the current user and a placeholder bitmap.
 * The private constructor creates most lists once, so each getter returns the same object every
 * time and callers read and change it in place. Nothing here copies or clears these lists.
 */
package com.zalnelix.phone.android.makeup.util;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zalnelix.phone.android.makeup.bean.UserInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class GlobalCache {

	/**
	 * Runs only from getInstance, the first time it is called.
	 */
	private GlobalCache() {
		// Each list the loaders append to is created here, so their synchronized blocks lock a
		// non-null list.
		viewImageCache = new ArrayList<SoftReference<Bitmap>>();
		listViewimageCache = new ArrayList<SoftReference<Bitmap>>();
		topicImageCache = new ArrayList<SoftReference<Bitmap>>();
		topicDetailImageCache = new ArrayList<SoftReference<Bitmap>>();
		imageCache = new ArrayList<SoftReference<Drawable>>();
		productImages = new ArrayList<SoftReference<Bitmap>>();
		homeContent = new ArrayList<HashMap<String, Object>>();
		dialogArrList = new ArrayList<Dialog>();
		colonelList = new ArrayList();
		cachedList = new ArrayList();
		topicList = new ArrayList();
		bookList = new ArrayList();
		cartItems = new ArrayList();

	}

	public static final String TAG = "GlobalCache";

	/**
	 * Set on the first getInstance call and reused after that.
	 */
	private static GlobalCache instance = null;
	private ArrayList<SoftReference<Bitmap>> viewImageCache = null;
	private ArrayList<SoftReference<Bitmap>> topicImageCache = null;
	private ArrayList<SoftReference<Bitmap>> topicDetailImageCache = null;
	private ArrayList<SoftReference<Drawable>> imageCache = null;

	private ArrayList<SoftReference<Bitmap>> listViewimageCache = null;
	private ArrayList<String> oneCommentClassList;
	private ArrayList<HashMap<String, Object>> topicCateContents = null;

	private ArrayList<HashMap<String, Object>> homeContent = null;
	private ArrayList<Dialog> dialogArrList = null;

	private ArrayList<SoftReference<Bitmap>> productImages = null;
	private ArrayList<String> clotheList = null;
	/**
	 * Created with the cache and never reassigned here, so getUserInfo returns this one object,
	 * which callers change in place.
	 */
	private UserInfo userinfo = new UserInfo();
	// The lists the list screens hand on to their detail screens (DataStore.save*).
	private ArrayList colonelList = null;
	private ArrayList cachedList = null;
	private ArrayList topicList = null;
	private ArrayList bookList = null;
	// The shop's cart (yaodian), which its screens share.
	private ArrayList cartItems = null;
	private Bitmap defaultBitmap = null;

	public static GlobalCache getInstance() {
		Log.i(TAG, "getInstance");
		// Later calls reuse the first instance, so all screens see the same lists.
		if (instance == null) {
			instance = new GlobalCache();
		}

		return instance;
	}

	public ArrayList<Dialog> getDialogList() {
		return dialogArrList;
	}

	public ArrayList<HashMap<String, Object>> getHomeContent() {
		return homeContent;
	}

	@Override
	public Object clone() {
		// Blocks copying, which would give a second set of shared lists.
		throw new RuntimeException("GlobalContext should not be cloned!");
	}

	public UserInfo getUserInfo() {
		return userinfo;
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

	public ArrayList<SoftReference<Bitmap>> getListViewImageCache() {
		return listViewimageCache;
	}

	private ArrayList<String> oneClassList;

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

	public ArrayList getColonelList() {
		return colonelList;
	}

	public ArrayList getCachedList() {
		return cachedList;
	}

	public ArrayList getTopicList() {
		return topicList;
	}

	public ArrayList getBookList() {
		return bookList;
	}

	public ArrayList getCartItems() {
		return cartItems;
	}

	/**
	 * The light grey square an image view shows until its own picture has loaded.
	 */
	public Bitmap getDefaultBitmap() {
		if (defaultBitmap == null) {
			// Made once on first request, 100 by 100 pixels, and reused afterwards; 0xFFDDDDDD has
			// alpha FF, so it is fully opaque.
			defaultBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			defaultBitmap.eraseColor(0xFFDDDDDD);
		}
		return defaultBitmap;
	}
}
