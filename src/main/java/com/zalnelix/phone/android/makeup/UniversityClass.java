/*
 * Lists the classes for the type and name passed in the intent, one page of pageSize rows at a
 * time, and opens the detail screen for a tapped row. ClassLoadTask queries in the background and
 * appends the rows. It starts once from onCreate, again whenever the list is scrolled to its end
 * while more may follow, and from page 0 when a search is run. Each task records itself in
 * loadTask, so only the newest task's result is applied. Other screens are started by a class name
 * built from PACKAGE.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.mobclick.android.MobclickAgent;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;

public class UniversityClass extends Activity {
	/** The screens opened from here are named, not linked, as each comes into the build on its own. */
	static final String PACKAGE = "com.zalnelix.phone.android.makeup.";
	public static final String LOG_TAG = "ColonelList";
	private int pageIndex = 0;// 搜索页码
	private int pageSize = 10;// 每页显示数量
	private QueryUtil listLoader = null;// 数据处理
	private SimpleAdapter listAdapter = null;// 列表数据与列表视图适配器
	private ArrayList dataList = null;// 列表数据源
	@SuppressWarnings("unused")
	private ArrayList extraList = null;
	private ListView listView = null;// 列表视图
	private View footerView = null;// 列表底部区域视图
	private boolean firstLoad = true;// 是否是首次加载
	/**
	 * Up while a page request is outstanding; ClassScrollListener starts no other request until it
	 * falls.
	 */
	private boolean unusedFlag = false;
	private ClassLoadTask loadTask = null;// 最近启动的加载任务
	private String colonelType = null;
	private final String[] fromKeys = new String[] { "dest", "isNew" };
	private final int[] toIds = new int[] { R.id.title, R.id.newTip };
	private String unusedText = null;
	/**
	 * Whether the last page came back full, so that another may follow; it gates loading on
	 * scroll.
	 */
	private Boolean flagValid = true;
	private String colonelName;
	private String altName = null;
	private Button searchButton;
	private AutoCompleteTextView searchInput;
	@SuppressWarnings("unused")
	private HashMap extraMap;
	private ImageView backButton;
	private Button loadMoreButton;
	private ImageView homeButton;
	private String keyword;
	private String favType = null;
	private String userId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_university);
		userId = PreferenceHelper.getString(this, "uid", "");
		// readIntent comes first because initListView titles the screen from altName or
		// colonelName. initListView must run before initHeader, which finds the load-more button
		// inside the footer that initListView inflates.
		readIntent();
		initData();
		initListView();
		initSearch();
		initHeader();
		// listLoader must be set before the first task runs, because doInBackground calls it.
		listLoader = QueryUtil.getInstance(this);
		new ClassLoadTask(this).execute();
	}

	private void initData() {
		dataList = new ArrayList();
		firstLoad = false;
	}

	private void initListView() {
		pageIndex = 0;
		TextView ta = (TextView) findViewById(R.id.titleText);
		// When name2 is given, it is shown in place of name.
		if (altName != null) {
			ta.setText(altName);
		} else {
			ta.setText(colonelName);
		}
		listAdapter = new SimpleAdapter(this, dataList,
				R.layout.university_class_list_item, fromKeys, toIds);
		listView = (ListView) findViewById(R.id.listView);
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer,
				null);
		listView.addFooterView(footerView);
		listView.setCacheColorHint(0);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new ClassItemClickListener(this));
		listView.setOnScrollListener(new ClassScrollListener(this));
	}

	private void initSearch() {
		searchButton = (Button) findViewById(R.id.searchButton);
		searchInput = (AutoCompleteTextView) findViewById(R.id.searchInput);
		searchButton.setOnClickListener(new ClassSearchClickListener(this));
	}

	private void initHeader() {
		loadMoreButton = (Button) footerView
				.findViewById(R.id.loadMoreListItemButton);
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new ClassBackClickListener(this));
		homeButton = (ImageView) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(new HomeClickListener(this));
	}

	private void readIntent() {
		try {
			Intent intent = getIntent();
			favType = intent.getStringExtra("favtype");
			colonelType = intent.getStringExtra("type");
			colonelName = intent.getStringExtra("name");
			altName = intent.getStringExtra("name2");
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_colonel_list, menu);
		return true;
	};

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i(LOG_TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		Log.i(LOG_TAG, "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		Log.i(LOG_TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i(LOG_TAG, "onStop()");
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, Setting.class));
			break;

		case R.id.notification_settings:
			ServiceManager.viewNotificationSettings(this);
			break;

		case R.id.menu_exit:
			new AlertDialog.Builder(UniversityClass.this).setTitle("退出") // 设置对话框标题
					.setMessage("确定退出？") // 设置显示的内容
					.setPositiveButton("确定", new ClassExitListener(this)) // 增加一个确定按钮
					.setNegativeButton("取消", null) // 设置取消按钮
					.show();
		}
		// Returns true for every item, handled or not.
		return true;
	}

	/**
	 * Loads the next page of classes for the type and names in the intent (or the searched words), then
	 * appends the rows; unusedFlag is up while a page loads, and flagValid says whether more may follow.
	 */
	static class ClassLoadTask extends AsyncTask<Void, Void, ColonelInfoAndNum> {
		private final UniversityClass host;

		ClassLoadTask(UniversityClass host) {
			this.host = host;
			// Set in the constructor on the caller's thread, so a scroll event right after cannot
			// start a second task before this one runs. loadTask then names the newest task.
			host.unusedFlag = true;
			host.loadTask = this;
		}

		@Override
		protected ColonelInfoAndNum doInBackground(Void... params) {
			// After a search, keyword replaces the intent's name. The offset is pageIndex *
			// pageSize; for example, page 1 asks for rows 10 to 19.
			String name = host.keyword != null ? host.keyword : host.colonelName;
			return host.listLoader.queryColonelList(host.pageIndex * host.pageSize, host.pageSize,
					host.colonelType, name, host.altName, null, null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			// A task overtaken by a newer one drops its result, so old rows do not mix into the
			// new list; this happens, for example, when a search is run while a page is loading.
			// The newer task clears unusedFlag.
			if (host.loadTask != this) {
				return;
			}
			host.unusedFlag = false;
			// A null result counts as an empty page; num is read as the number of entries in
			// colonellist.
			int n = result == null ? 0 : result.num;
			for (int i = 0; i < n; i++) {
				ColonelInfo info = result.colonellist[i];
				HashMap row = new HashMap();
				row.put("dest", info.title);
				// Holds the has_new drawable id as text, which SimpleAdapter can apply as an image
				// resource.
				row.put("isNew", "1".equals(info.isNew) ? String.valueOf(R.drawable.has_new) : "");
				// The ColonelInfo travels inside the row, bound to no view, for
				// ClassItemClickListener to use.
				row.put("info", info);
				host.dataList.add(row);
			}
			host.pageIndex++;
			// A full page of pageSize rows means more may follow. Seven rows, or a failed request,
			// ends loading and changes the footer text. pageIndex advances either way.
			host.flagValid = n == host.pageSize;
			host.loadMoreButton.setText(host.flagValid ? "加载更多" : "没有更多了");
			host.listAdapter.notifyDataSetChanged();
		}
	}

	/** Opens the detail of the class in the row. */
	static class ClassItemClickListener implements AdapterView.OnItemClickListener {
		private final UniversityClass host;

		ClassItemClickListener(UniversityClass host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// The footer sits one position past the last row, so a click on it is ignored.
			if (position >= host.dataList.size()) {
				return;
			}
			// The detail screen gets the intent's favtype, type and name along with the tapped
			// ColonelInfo; after a search, type is "SearchList".
			Intent intent = new Intent().setClassName(host, PACKAGE + "UniversityDetail");
			intent.putExtra("favtype", host.favType);
			intent.putExtra("type", host.colonelType);
			intent.putExtra("name", host.colonelName);
			intent.putExtra("universityClass", (ColonelInfo) ((HashMap) host.dataList.get(position)).get("info"));
			host.startActivity(intent);
		}
	}

	/** Loads the next page when the list is scrolled to its footer. */
	static class ClassScrollListener implements AbsListView.OnScrollListener {
		private final UniversityClass host;

		ClassScrollListener(UniversityClass host) {
			this.host = host;
		}

		@Override
		public void onScroll(AbsListView view, int first, int visible, int total) {
			// Starts the next page only when the last visible item reaches the count (for example
			// first 3, visible 8, total 11), more may follow, no request is pending, and the list
			// already holds rows.
			if (first + visible >= total && host.flagValid && !host.unusedFlag && !host.dataList.isEmpty()) {
				new ClassLoadTask(host).execute();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
		}
	}

	/** Searches the classes for the typed words, listing them from the first page. */
	static class ClassSearchClickListener implements View.OnClickListener {
		private final UniversityClass host;

		ClassSearchClickListener(UniversityClass host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// Input that is blank after trimming does nothing.
			String text = host.searchInput.getText().toString().trim();
			if (text.length() == 0) {
				return;
			}
			host.keyword = text;
			// Switching the type to "SearchList" and resetting pageIndex and the rows starts the
			// list over. Notifying at once empties the screen while the new task runs.
			host.colonelType = "SearchList";
			host.pageIndex = 0;
			host.dataList.clear();
			host.listAdapter.notifyDataSetChanged();
			new ClassLoadTask(host).execute();
		}
	}

	static class ClassBackClickListener implements View.OnClickListener {
		private final UniversityClass host;

		ClassBackClickListener(UniversityClass host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.finish();
		}
	}

	/** Goes back to the hub. */
	static class HomeClickListener implements View.OnClickListener {
		private final UniversityClass host;

		HomeClickListener(UniversityClass host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// HomeNew is started by name, and then this screen closes.
			host.startActivity(new Intent().setClassName(host, PACKAGE + "HomeNew"));
			host.finish();
		}
	}

	/** Closes every registered screen and this one. */
	static class ClassExitListener implements DialogInterface.OnClickListener {
		private final UniversityClass host;

		ClassExitListener(UniversityClass host) {
			this.host = host;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Finishes every activity GlobalContext holds, then this one.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}
}
