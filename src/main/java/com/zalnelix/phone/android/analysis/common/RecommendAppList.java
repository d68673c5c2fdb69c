/*
 * Fetches the first page of recommended apps on a new thread and fills the list on the UI thread,
 * so the network call never blocks the screen. The adapter is bound to the apps list in onCreate,
 * rows are appended only on the UI thread, and notifyDataSetChanged makes them appear. Each row
 * also keeps the download URL under a key the adapter does not display, so a click can read it
 * back by position.
 */
package com.zalnelix.phone.android.analysis.common;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalnelix.phone.android.analysis.bean.AppInfo;
import com.zalnelix.phone.android.analysis.bean.AppInfoAndNum;
import com.zalnelix.phone.android.analysis.utils.QueryUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The apps the provider recommends (QueryUtil.queryAppList), a name and an introduction each; a
 * click opens the app's download page.
 */
public class RecommendAppList extends ListActivity {

	/**
	 * Page size passed to queryAppList; only the first page, starting at 0, is ever requested.
	 */
	public static final int ROWS = 20;

	private final ArrayList<HashMap<String, String>> apps = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new SimpleAdapter(this, apps, android.R.layout.simple_list_item_2,
				new String[] { "app_name", "app_intro" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		new Thread(new Runnable() {
			public void run() {
				final AppInfoAndNum page = QueryUtil.getInstance(RecommendAppList.this).queryAppList(0, ROWS);
				runOnUiThread(new Runnable() {
					public void run() {
						// A null page or list leaves the list empty, but the adapter is still
						// notified.
						if (page != null && page.applist != null) {
							for (AppInfo app : page.applist) {
								HashMap<String, String> row = new HashMap<String, String>();
								row.put("app_name", app.app_name);
								row.put("app_intro", app.app_intro);
								row.put("app_url_android", app.app_url_android);
								apps.add(row);
							}
						}
						((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position indexes the apps list directly, because rows are only ever appended in
		// server order.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).get("app_url_android"))));
	}
}
