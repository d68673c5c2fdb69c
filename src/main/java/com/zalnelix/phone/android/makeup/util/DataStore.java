/*
 * A lazily created singleton that formats post text, checks numbers and reports the app version
 * through GlobalUtil. It also recycles soft-referenced bitmaps and copies a screen's list into one
 * of GlobalCache's shared lists. The three save methods all go through keep.
 */
package com.zalnelix.phone.android.makeup.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;

import com.zalnelix.phone.android.analysis.utils.GlobalUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens' shared helper: text of the posts' HTML pieces, the app version, handing lists back
 * to GlobalCache and recycling the bitmaps the image loaders kept.
 */
public class DataStore {

	private static DataStore instance;

	public static DataStore getInstance() {
		if (instance == null) {
			instance = new DataStore();
		}
		return instance;
	}

	/**
	 * "4.1" and "10" are numeric, "4.0." and "" are not.
	 */
	public boolean isNumeric(String s) {
		// matches needs the whole string to fit: digits, then optionally a dot and more digits, so
		// "-1" and "1e3" are not numeric.
		return s != null && s.matches("\\d+(\\.\\d+)?");
	}

	/**
	 * A text piece of a post as it shows: tags dropped, entities decoded, "<br>" a line break,
	 * outer blanks trimmed.
	 */
	public String formatContent(String html) {
		if (html == null) {
			return "";
		}
		return Html.fromHtml(html).toString().trim();
	}

	/**
	 * Recycles each bitmap still held and empties the list.
	 */
	public void recycleBitmaps(List refs) {
		if (refs == null) {
			return;
		}
		for (Object o : refs) {
			// Every element must be a SoftReference to a Bitmap, or null; a reference the
			// collector already cleared yields null and is skipped.
			Bitmap bmp = o == null ? null : (Bitmap) ((SoftReference) o).get();
			if (bmp != null && !bmp.isRecycled()) {
				// The isRecycled check keeps a bitmap from being recycled twice.
				bmp.recycle();
			}
		}
		refs.clear();
	}

	/**
	 * Frees the list thumbnails that AsyncImageListViewLoader kept.
	 */
	public void release() {
		recycleBitmaps(GlobalCache.getInstance().getListViewImageCache());
	}

	public void save(ArrayList list) {
		keep(GlobalCache.getInstance().getColonelList(), list);
	}

	public void saveList(ArrayList list) {
		keep(GlobalCache.getInstance().getCachedList(), list);
	}

	public void saveTopicList(ArrayList list) {
		keep(GlobalCache.getInstance().getTopicList(), list);
	}

	/**
	 * The shared list takes the screen's items. A screen that holds one of GlobalCache's lists
	 * itself (the cart too) has nothing to hand back.
	 */
	private void keep(ArrayList shared, ArrayList list) {
		GlobalCache c = GlobalCache.getInstance();
		// The identity checks matter: if list were the shared list itself, shared.clear() would
		// also empty list, and addAll would then add nothing.
		if (list == null || list == c.getColonelList() || list == c.getCachedList()
				|| list == c.getTopicList() || list == c.getBookList() || list == c.getCartItems()) {
			return;
		}
		shared.clear();
		shared.addAll(list);
	}

	public String getVersion(Context context) {
		return GlobalUtil.getInstance().getAppVersion(context);
	}
}
