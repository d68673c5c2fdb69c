/*
 * Persists the search keywords with their counts as one serialized ArrayList in a private app
 * file. load reads and sorts it. add loads it, then raises a keyword's count or appends the
 * keyword, and writes the whole list back.
 */
package com.zalnelix.phone.android.makeup.util;

import android.content.Context;
import android.util.Log;

import com.zalnelix.phone.android.makeup.MakeUp_Search;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The keywords searched on MakeUp_Search, each with how often it was searched, kept in the app's
 * file "search_history".
 */
public class SearchHistory {

	private static final String TAG = "SearchHistory";
	public static final String FILE = "search_history";

	/**
	 * The most searched first; an empty list when nothing was searched yet.
	 */
	public static ArrayList load(Context context) {
		ArrayList list = new ArrayList();
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE));
			list = (ArrayList) in.readObject();
			in.close();
		} catch (Exception e) {
			// A missing or unreadable file leaves the empty list, so the first search starts a
			// fresh history.
			Log.i(TAG, "no history: " + e);
		}
		Collections.sort(list, Collections.reverseOrder());
		return list;
	}

	/**
	 * Counts one more search of keyword (trimmed; blank ones are not kept).
	 */
	public static void add(Context context, String keyword) {
		if (keyword == null || keyword.trim().length() == 0) {
			return;
		}
		keyword = keyword.trim();
		ArrayList list = load(context);
		MakeUp_Search.SearchKeyword found = null;
		for (Object o : list) {
			// The match is exact and case-sensitive after trimming, so "Lipstick" and "lipstick"
			// are counted apart.
			if (((MakeUp_Search.SearchKeyword) o).getKeyword().equals(keyword)) {
				found = (MakeUp_Search.SearchKeyword) o;
			}
		}
		if (found == null) {
			list.add(new MakeUp_Search.SearchKeyword(keyword, 1));
		} else {
			// found is an element of list, so raising its count changes the list that is written
			// back.
			found.setTimes(found.getTimes() + 1);
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE, Context.MODE_PRIVATE));
			out.writeObject(list);
			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
