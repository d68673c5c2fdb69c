/*
 * Shows the categories of one zone, taken from the "name" extra with a default of 男士. onCreate
 * reads the extras, builds the list with a footer, and wires the search box, labels and buttons.
 * It then starts CateLoadTask, which fetches "name--count" strings in the background and turns
 * each into a row. Tapping a row or searching opens MakeupManTwoList with the zone and category,
 * or with the keyword. pageIndex also serves as a loaded flag: it stays 0 until a load succeeds,
 * and the scroll listener retries only while it is 0 and no load is running.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

public class MakeupManOneCate extends Activity {
	public static final String TAG = "ColonelList";
	private int pageIndex = 0;
	private int pageSize = 10;
	private SimpleAdapter adapter = null;
	private ArrayList dataList = null, selectedList = null;
	private ListView listView = null;
	private View footerView = null;
	private boolean hasMore = true, loading = false;
	private String typeExtra = null, extraName;
	private final String adapterKeys[] = { "dest", "isNew" };
	private final int adapterViewIds[] = { R.id.card_list_dest,
			R.id.iv_list_item_isnew };
	private String pendingName = null;
	private ImageView backButton, searchIcon;
	private Button footerButton, searchButton;
	private AutoCompleteTextView searchInput;
	private String currentKeyword;
	private ArrayList resultList;
	private Boolean hasResults = true;
	private HashMap paramMap;
	private GlobalContext service;
	private LinearLayout layoutB, layoutC, layoutD, layoutF, layoutE, layoutA;
	private String extraName2 = null;
	private QueryUtil loader = null;
	private String uid = "";
	private ImageView menuButton = null;

	/**
	 * Static accessors give the nested static classes access to private fields. Each setter
	 * returns the value it stored so it can be used inline, as SearchButtonClickListener does with
	 * setCurrentKeyword.
	 */
	public static LinearLayout getLayoutB(MakeupManOneCate cate) {
		return cate.layoutB;
	}

	public static Boolean setHasResults(MakeupManOneCate cate, Boolean hasResults) {
		cate.hasResults = hasResults;
		return hasResults;
	}

	public static String setCurrentKeyword(MakeupManOneCate cate, String currentKeyword) {
		cate.currentKeyword = currentKeyword;
		return currentKeyword;
	}

	public static boolean setHasMore(MakeupManOneCate cate, boolean hasMore) {
		cate.hasMore = hasMore;
		return hasMore;
	}

	public static LinearLayout getLayoutA(MakeupManOneCate cate) {
		return cate.layoutA;
	}

	public static LinearLayout getLayoutC(MakeupManOneCate cate) {
		return cate.layoutC;
	}

	public static LinearLayout getLayoutD(MakeupManOneCate cate) {
		return cate.layoutD;
	}

	public static LinearLayout getLayoutE(MakeupManOneCate cate) {
		return cate.layoutE;
	}

	public static LinearLayout getLayoutF(MakeupManOneCate cate) {
		return cate.layoutF;
	}

	public static String getExtraName(MakeupManOneCate cate) {
		return cate.extraName;
	}

	public static String getUid(MakeupManOneCate cate) {
		return cate.uid;
	}

	public static boolean getHasMore(MakeupManOneCate cate) {
		return cate.hasMore;
	}

	public static Boolean getHasResults(MakeupManOneCate cate) {
		return cate.hasResults;
	}

	public static AutoCompleteTextView getSearchInput(MakeupManOneCate cate) {
		return cate.searchInput;
	}

	public static String getCurrentKeyword(MakeupManOneCate cate) {
		return cate.currentKeyword;
	}

	public static ImageView getMenuButton(MakeupManOneCate cate) {
		return cate.menuButton;
	}

	public static ImageView getBackButton(MakeupManOneCate cate) {
		return cate.backButton;
	}

	public static ArrayList getResultList(MakeupManOneCate cate) {
		return cate.resultList;
	}

	public static QueryUtil getLoader(MakeupManOneCate cate) {
		return cate.loader;
	}

	public static View getFooterView(MakeupManOneCate cate) {
		return cate.footerView;
	}

	public static ArrayList getDataList(MakeupManOneCate cate) {
		return cate.dataList;
	}

	/** returns the current page index, then advances it */
	public static int incrementPageIndex(MakeupManOneCate cate) {
		return cate.pageIndex++;
	}

	public static SimpleAdapter getAdapter(MakeupManOneCate cate) {
		return cate.adapter;
	}

	public static int getPageIndex(MakeupManOneCate cate) {
		return cate.pageIndex;
	}

	public static Button getFooterButton(MakeupManOneCate cate) {
		return cate.footerButton;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_border);

		// An absent "uid" preference gives an empty string.
		uid = PreferenceHelper.getString(this, "uid", "");
		// The order matters. initLists creates dataList before setupList binds the adapter to it,
		// and setupList inflates footerView before initButtons looks up footerButton inside it.
		readIntentExtras();
		initLists();
		bindLayouts();
		setupList();
		initSearch();
		initButtons();

		loader = QueryUtil.getInstance(this);
		// Building the task sets loading, so the scroll listener starts no second load while this
		// one runs.
		new CateLoadTask(this).execute();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
	}

	/**
	 * Label B starts highlighted, and label F is hidden but still gets a listener.
	 */
	private void bindLayouts() {

		layoutA = (LinearLayout) findViewById(R.id.card_detail_label_a);
		layoutA.setOnClickListener(new LabelAClickListener(this));

		layoutB = (LinearLayout) findViewById(R.id.card_detail_label_b);
		layoutB.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.detail_label_b_blue_bg));
		layoutB.setOnClickListener(new LabelBClickListener(this));

		layoutC = (LinearLayout) findViewById(R.id.card_detail_label_c);
		layoutC.setOnClickListener(new LabelCClickListener(this));

		layoutD = (LinearLayout) findViewById(R.id.card_detail_label_d);
		layoutD.setOnClickListener(new LabelDClickListener(this));

		layoutE = (LinearLayout) findViewById(R.id.card_detail_label_e);
		layoutE.setOnClickListener(new LabelEClickListener(this));

		layoutF = (LinearLayout) findViewById(R.id.card_detail_label_f);
		layoutF.setVisibility(View.GONE);
		layoutF.setOnClickListener(new LabelFClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.setting_menu:
			Intent intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		case R.id.feedback_menu:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.exit_menu:
			new AlertDialog.Builder(this)

					.setTitle("退出")

					.setMessage("确定退出？")

					.setPositiveButton("确定",

					new CateExitDialogListener(this)).setNegativeButton("取消", null).show();
			break;

		default:
			break;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void readIntentExtras() {
		try {
			Intent intent = getIntent();
			typeExtra = intent.getStringExtra("type");
			extraName = intent.getStringExtra("name");
			extraName2 = intent.getStringExtra("name2");

		} catch (Exception except) {
			Log.e(TAG, except.getMessage(), except);
		}
	}

	private void initButtons() {
		menuButton = (ImageView) findViewById(R.id.iv_home_personal_left);
		menuButton.setOnClickListener(new PersonalMenuClickListener(this));
		footerButton = (Button) footerView.findViewById(R.id.tv_more);
		backButton = (ImageView) findViewById(R.id.iv_nav_back);
		backButton.setOnClickListener(new CateBackClickListener(this));
		searchIcon = (ImageView) findViewById(R.id.iv_search);
		searchIcon.setOnClickListener(new SearchIconClickListener(this));
	}

	private void initSearch() {
		searchButton = (Button) findViewById(R.id.bt_search);
		searchInput = (AutoCompleteTextView) findViewById(R.id.aet_home_search);

		searchButton.setOnClickListener(new SearchButtonClickListener(this));
	}

	/**
	 * The adapter keeps a reference to dataList, so rows that CateLoadTask adds appear after
	 * notifyDataSetChanged. The footer is added before setAdapter, which older Android versions
	 * require, and a cache color hint of 0 keeps the list background transparent while scrolling.
	 */
	private void setupList() {
		pageIndex = 0;
		final TextView titleTextView = (TextView) findViewById(R.id.tv_home_title);
		titleTextView.setText("男士专区");
		adapter = new SimpleAdapter(this, dataList,
				R.layout.card_list_item, adapterKeys, adapterViewIds);
		listView = (ListView) findViewById(R.id.lv_makes);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.card_list_footer, null);
		listView.addFooterView(footerView);
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new CateItemClickListener(this));

		listView.setOnScrollListener(new CateScrollListener(this));

	}

	private void initLists() {
		resultList = new ArrayList();
		dataList = new ArrayList();
		// hasMore starts false here.
		hasMore = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens HomeNew and finishes this screen. Returning true stops the default back
		// handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(MakeupManOneCate.this, HomeNew.class);
			startActivity(intent);
			this.finish();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}


	/** Loads the men's zone categories ("name--count") into the list, shown as "name (count)". */
	static class CateLoadTask extends AsyncTask<Void, Void, ArrayList<String>> {
		private final MakeupManOneCate host;

		CateLoadTask(MakeupManOneCate host) {
			this.host = host;
			// loading is set on the thread that builds the task, before execute, and it is cleared
			// in onPostExecute.
			host.loading = true;
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			return getLoader(host).getTwoClass(zone(host));
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			host.loading = false;
			// A null result counts as a failure: the footer shows the failure text, and pageIndex
			// stays 0 so the scroll listener can try again.
			setHasResults(host, result != null);
			if (result == null) {
				getFooterButton(host).setText("网络连接失败");
				return;
			}
			getResultList(host).addAll(result);
			for (String entry : result) {
				// Example: "Shave--12" gives the row name "Shave" and dest "Shave (12)". An entry
				// without "--" shows only its name.
				String[] parts = entry.split("--");
				HashMap row = new HashMap();
				row.put("name", parts[0]);
				row.put("dest", parts.length > 1 ? parts[0] + " (" + parts[1] + ")" : parts[0]);
				getDataList(host).add(row);
			}
			// pageIndex goes from 0 to 1, which stops the scroll listener from loading again.
			incrementPageIndex(host);
			getFooterView(host).setVisibility(View.GONE);
			getAdapter(host).notifyDataSetChanged();
		}
	}

	/** The zone is the "name" extra, 男士 by default. */
	static String zone(MakeupManOneCate host) {
		return getExtraName(host) != null ? getExtraName(host) : "男士";
	}

	/** Opens the items of the category in the row. */
	static class CateItemClickListener implements AdapterView.OnItemClickListener {
		private final MakeupManOneCate host;

		CateItemClickListener(MakeupManOneCate host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// A tap on the footer row, at position dataList.size(), is ignored.
			if (position >= getDataList(host).size()) {
				return;
			}
			Intent intent = new Intent(host, MakeupManTwoList.class);
			intent.putExtra("favtype", "makeup");
			intent.putExtra("type", "select");
			intent.putExtra("name", zone(host));
			// The bare category name, without its count, is passed on as "name2".
			intent.putExtra("name2", (String) ((HashMap) getDataList(host).get(position)).get("name"));
			host.startActivity(intent);
		}
	}

	/** Tries the load again when the list, still empty, is scrolled to its footer. */
	static class CateScrollListener implements AbsListView.OnScrollListener {
		private final MakeupManOneCate host;

		CateScrollListener(MakeupManOneCate host) {
			this.host = host;
		}

		@Override
		public void onScroll(AbsListView view, int first, int visible, int total) {
			// first + visible >= total means the footer row is on screen. With no rows yet, total
			// is 1, first is 0 and visible is 1, so a new load starts unless one is running or a
			// load has already succeeded.
			if (first + visible >= total && getPageIndex(host) == 0 && !host.loading) {
				new CateLoadTask(host).execute();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
		}
	}

	/** Searches the items for the typed words. */
	static class SearchButtonClickListener implements View.OnClickListener {
		final MakeupManOneCate host;

		SearchButtonClickListener(MakeupManOneCate host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// The trimmed text is stored as currentKeyword before the empty check, so an empty
			// entry still overwrites it with "".
			String text = setCurrentKeyword(host, getSearchInput(host).getText().toString().trim());
			if (text.length() == 0) {
				Toast.makeText(host, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(host, MakeupManTwoList.class);
			intent.putExtra("favtype", "makeup");
			intent.putExtra("type", "SearchList");
			intent.putExtra("name", text);
			host.startActivity(intent);
		}
	}

	/**
	 * The search icon behaves exactly like the search button.
	 */
	static class SearchIconClickListener extends SearchButtonClickListener {
		SearchIconClickListener(MakeupManOneCate host) {
			super(host);
		}
	}

	/** Back, as the back key does: to the hub. */
	static class CateBackClickListener extends SearchButtonClickListener {
		CateBackClickListener(MakeupManOneCate host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			// Sends a synthetic back key-down through onKeyDown, so the button and the hardware
			// key share one path.
			host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/** The menu button opens the options menu. */
	static class PersonalMenuClickListener extends SearchButtonClickListener {
		PersonalMenuClickListener(MakeupManOneCate host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			host.openOptionsMenu();
		}
	}

	/** A label marks itself chosen and clears the others. */
	static class LabelAClickListener extends SearchButtonClickListener {
		LabelAClickListener(MakeupManOneCate host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			// The clicked label, matched by identity with v, gets the blue background, and every
			// other label has its background cleared to null. Only backgrounds change; the list
			// content stays as it is.
			LinearLayout[] labels = { getLayoutA(host), getLayoutB(host), getLayoutC(host), getLayoutD(host),
					getLayoutE(host), getLayoutF(host) };
			for (LinearLayout label : labels) {
				label.setBackgroundDrawable(label == v ? host.getResources().getDrawable(R.drawable.detail_label_b_blue_bg) : null);
			}
		}
	}

	/**
	 * Labels B to F are distinct types with the same behaviour as label A.
	 */
	static class LabelBClickListener extends LabelAClickListener {
		LabelBClickListener(MakeupManOneCate host) {
			super(host);
		}
	}

	static class LabelCClickListener extends LabelAClickListener {
		LabelCClickListener(MakeupManOneCate host) {
			super(host);
		}
	}

	static class LabelDClickListener extends LabelAClickListener {
		LabelDClickListener(MakeupManOneCate host) {
			super(host);
		}
	}

	static class LabelEClickListener extends LabelAClickListener {
		LabelEClickListener(MakeupManOneCate host) {
			super(host);
		}
	}

	static class LabelFClickListener extends LabelAClickListener {
		LabelFClickListener(MakeupManOneCate host) {
			super(host);
		}
	}

	/** Closes every registered screen and this one. */
	static class CateExitDialogListener implements DialogInterface.OnClickListener {
		private final MakeupManOneCate host;

		CateExitDialogListener(MakeupManOneCate host) {
			this.host = host;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Each registered entry is cast to Activity and finished, and then this screen is
			// finished too.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}
}
