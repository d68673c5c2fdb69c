/*
 * Lists shops near the device's last known location, filtered by a distance range and a category,
 * and loads more as the user scrolls. load() sets canLoad false and starts a thread that builds
 * the query URL, fetches JSON and maps each element to AgentInfo with Gson. The thread then posts
 * the list, or null on failure, to a Handler made on the main thread, and AgentListHandlerCallback
 * refills the parallel results and items lists the adapter shows. Paging re-fetches every page
 * from row 0 by asking for (pageIndex + 1) × 10 rows, and a serial number lets only the newest
 * load change the list. Spinner changes and the refresh button go back to page one, and the search
 * button sends the listed shops to AroundMap.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.makeup.bean.AgentInfo;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;
import com.zalnelix.phone.android.makeup.util.Logger;
import com.zalnelix.phone.android.makeup.util.LocationService;

public class AgentList extends Activity {

	public static final String TAG = "AgentList";

	private Button searchButton;
	private Button refreshButton;
	private ImageView backIcon;
	private TextView titleText;
	private TextView countText;
	private ListView listView = null;
	private View footerView = null;
	private TextView footerText = null;
	private TextView emptyText = null;
	private QueryUtil locationHelper = null;
	/**
	 * items holds one HashMap per row for the SimpleAdapter, and results holds the AgentInfo at
	 * the same index, so a click position picks the matching shop. initData creates both lists
	 * once; later code only clears and refills them, because the adapter keeps a reference to
	 * items.
	 */
	private ArrayList items;
	private ArrayList results;
	/**
	 * canLoad is false while a load started by load() is pending, and the scroll listener checks
	 * it so it does not start another page.
	 */
	private boolean canLoad = true;
	private SimpleAdapter adapter;
	private Spinner rangeSpinner;
	private ArrayAdapter rangeAdapter;
	private Spinner cateSpinner;
	private ArrayAdapter cateAdapter;
	/**
	 * keys and viewIds are parallel arrays: keys[i] in each row map fills the view viewIds[i] in
	 * agent_item.
	 */
	private final String keys[] = { "name", "address", "time", "phone",
			"distance" };
	private final int viewIds[] = { R.id.agent_item_name, R.id.agent_address,
			R.id.agent_time, R.id.agent_phone, R.id.agent_distance };

	private Address address = null;
	private String message = null;
	private boolean hasMore = false;
	private String district = null;
	private String city = null;
	private DecimalFormat kmFormat = new DecimalFormat("#.##");
	private DecimalFormat meterFormat = new DecimalFormat("#.#");

	/**
	 * rangeIndex defaults to the last entry, "3.0", and initSpinners recomputes it from
	 * rangeValue.
	 */
	private int rangeIndex = 3;
	private int cateIndex = 0;
	private String cateName = null;
	private String rangeValue = "3.0";
	/**
	 * rangeLabels[i] is the spinner text for rangeValues[i], which is in kilometres; for example,
	 * "附近500米" goes with "0.5".
	 */
	private final String rangeLabels[] = { "附近500米", "附近1000米", "附近2000米","附近3000米" };
	private ArrayList cateList = null;

	private final String[] rangeValues = new String[] { "0.5", "1.0", "2.0",
			"3.0" };

	private String uid = "";
	/**
	 * pageIndex counts the pages loaded after the first. Each new handler callback increments
	 * loadSerial, so replies to older loads can be recognised.
	 */
	private int pageIndex = 0;
	private int loadSerial = 0;

	// 供外部监听器和任务访问
	public static ImageView getBackIcon(AgentList list) {
		return list.backIcon;
	}

	public static String setRangeValue(AgentList list, String value) {
		list.rangeValue = value;
		return value;
	}

	public static boolean setCanLoad(AgentList list, boolean value) {
		list.canLoad = value;
		return value;
	}

	public static String setCateName(AgentList list, String value) {
		list.cateName = value;
		return value;
	}

	public static boolean isCanLoad(AgentList list) {
		return list.canLoad;
	}

	public static TextView getEmptyText(AgentList list) {
		return list.emptyText;
	}

	public static String setCity(AgentList list, String value) {
		list.city = value;
		return value;
	}

	public static ArrayList getItems(AgentList list) {
		return list.items;
	}

	public static ArrayList getResults(AgentList list) {
		return list.results;
	}

	public static SimpleAdapter getAdapter(AgentList list) {
		return list.adapter;
	}

	public static String getRangeValue(AgentList list) {
		return list.rangeValue;
	}

	public static String getCateName(AgentList list) {
		return list.cateName;
	}

	public static String[] getRangeValues(AgentList list) {
		return list.rangeValues;
	}

	public static ArrayList getCateList(AgentList list) {
		return list.cateList;
	}

	public static String getUid(AgentList list) {
		return list.uid;
	}

	public static String getCity(AgentList list) {
		return list.city;
	}

	public static QueryUtil getLocationHelper(AgentList list) {
		return list.locationHelper;
	}

	public static DecimalFormat getKmFormat(AgentList list) {
		return list.kmFormat;
	}

	public static DecimalFormat getMeterFormat(AgentList list) {
		return list.meterFormat;
	}

	public static View getFooterView(AgentList list) {
		return list.footerView;
	}

	public static TextView getFooterText(AgentList list) {
		return list.footerText;
	}

	public static ArrayAdapter getCateAdapter(AgentList list) {
		return list.cateAdapter;
	}

	/**
	 * "cate" defaults to "全部" and "range_string" to "3.0". Both must be set before initSpinners
	 * chooses its selections from them, and any exception leaves whatever values were already
	 * assigned.
	 */
	private void readIntentExtras() {
		try {
			Intent intent = getIntent();
			cateName = intent.getStringExtra("cate");
			if (cateName == null) {
				cateName = "全部";
			}
			rangeValue = intent.getStringExtra("range_string");

			if (rangeValue == null) {
				rangeValue = "3.0";
			}

		} catch (Exception e) {
		}
	}

	private void bindButtons() {
		backIcon = (ImageView) findViewById(R.id.back_icon);
		backIcon.setOnClickListener(new AgentListBackListener(this));

		searchButton = (Button) findViewById(R.id.search_icon);
		searchButton.setOnClickListener(new AgentSearchListener(this));

		refreshButton = (Button) findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(new AgentRefreshListener(this));
	}

	private void initSpinners() {
		// 初始化距离下拉列表
		rangeSpinner = (Spinner) findViewById(R.id.agent_range_sp);
		rangeAdapter = new ArrayAdapter(this, R.layout.spinner_item,
				rangeLabels);
		rangeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rangeSpinner.setAdapter(rangeAdapter);
		// A value outside rangeValues, such as "5.0", leaves rangeIndex at 3, so the spinner shows
		// the fourth label. Its selection callback then sees a different value, sets rangeValue to
		// "3.0" and reloads.
		for (int i = 0; i < rangeValues.length; i++) {
			if (rangeValues[i].equals(rangeValue)) {
				rangeIndex = i;
			}
		}
		rangeSpinner.setSelection(rangeIndex);
		rangeSpinner.setOnItemSelectedListener(new RangeSelectedListener(this));

		// 初始化类别下拉列表
		cateSpinner = (Spinner) findViewById(R.id.agent_cate_sp);
		// cateList starts with "全部", followed by the passed category when it is another one, so the
		// selection index below is always valid.
		cateList = new ArrayList();
		cateList.add("全部");
		if (cateName != null && !"全部".equals(cateName)) {
			cateList.add(cateName);
			cateIndex = 1;
		}
		cateAdapter = new ArrayAdapter(this, R.layout.spinner_item,
				cateList);
		cateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cateSpinner.setAdapter(cateAdapter);
		cateSpinner.setSelection(cateIndex, true);
		cateSpinner.setOnItemSelectedListener(new CategorySelectedListener(this));

		// The server's categories are appended later; until they arrive the spinner holds only the
		// one or two entries added above.
		new CategoryLoadTask(this).execute(new String[0]);
	}

	private void initList() {
		countText = (TextView) findViewById(R.id.list_count);
		countText.setVisibility(View.GONE);
		emptyText = (TextView) findViewById(R.id.empty);

		// The adapter wraps the items list, so initData must run first.
		adapter = new SimpleAdapter(this, items, R.layout.agent_item, keys,
				viewIds);
		listView = (ListView) findViewById(R.id.agent_list);
		// The footer shows the load state and counts as a list row, which is why the click and
		// scroll listeners guard against it.
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_bottom, null);// 添加最后一行
		footerText = (TextView) footerView.findViewById(R.id.listViewFooterText);// 添加最后一行中的最后文字
		footerText.setText("载入中，请稍候！");// 添加最后一行中的最后文字
		listView.addFooterView(footerView);// 添加最后一行

		// A cache colour hint of 0 (transparent) keeps the list from painting a solid colour
		// behind rows while scrolling.
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AgentItemClickListener(this));

		// 滚动中
		listView.setOnScrollListener(new AgentListScrollListener(this));

	}

	private void initData() {
		items = new ArrayList();
		results = new ArrayList();
		locationHelper = QueryUtil.getInstance(this);
		message = getString(R.string.empty);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back always starts HomeNew and finishes this screen, rather than returning to whatever
		// screen was below it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(AgentList.this, HomeNew.class);
			startActivity(intent);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		Logger.log(" begin to check the location provider is available...");
		// With no location provider available, a dialog offers the location settings or exiting;
		// the load below still starts either way.
		if (!LocationService.getInstance(this).isProviderAvailable()) {
			Logger.log("the location provider is unavailable...");
			new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(R.string.location_provider_is_unavalable)
					.setPositiveButton(R.string.goto_set,
							new LocationSettingsListener(this))
					.setNegativeButton(R.string.exit,
							new ExitDialogListener(this)).show();

		}

		// 后台线程完成后通过 handler 回调
		Handler handler = new Handler(new AgentListHandlerCallback(this));
		new Thread(new AgentListStartRunnable(this, handler)).start();

		super.onResume();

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

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_list);

		// 采纳用户意见
		uid = PreferenceHelper.getString(this, "uid", "");
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);

		// readIntentExtras must run before initSpinners, and initData before initList, because
		// each later step reads what the earlier one set.
		readIntentExtras();
		initData();
		initList();
		bindButtons();
		initSpinners();

	}
	/** 店铺：打开店铺详情 */
	static class AgentItemClickListener implements AdapterView.OnItemClickListener {
		private AgentList host;

		AgentItemClickListener(AgentList host) {
			this.host = host;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or beyond results.size() belong to the footer row and are ignored.
			if (position >= getResults(host).size()) {
				return;
			}
			Intent intent = new Intent(host, AgentDetail.class);
			intent.putExtra("AgentInfo", (AgentInfo) getResults(host).get(position));
			host.startActivity(intent);
		}
	}

	/** 返回：和返回键一样 */
	static class AgentListBackListener implements View.OnClickListener {
		private AgentList host;

		AgentListBackListener(AgentList host) {
			this.host = host;
		}

		public void onClick(View v) {
			// A synthetic back key makes this button follow the same path as the hardware back
			// key.
			host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/** 重新从第一页加载 */
	static void reload(AgentList host) {
		// Only the page index is reset here; the reply callback clears and replaces both lists.
		host.pageIndex = 0;
		load(host);
	}

	static void load(AgentList host) {
		// canLoad false blocks the scroll listener until this load's reply arrives. Creating the
		// callback increments loadSerial, so a reply still pending from an earlier load is
		// dropped.
		setCanLoad(host, false);
		getFooterText(host).setText("载入中，请稍候！");
		new Thread(new AgentListStartRunnable(host, new Handler(new AgentListHandlerCallback(host)))).start();
	}

	/**
	 * 加载结果（msg.obj 为 AgentInfo 列表，失败时为 null）：换掉列表的内容，距离一公里以上按 Km，以下按 m。
	 */
	static class AgentListHandlerCallback implements Handler.Callback {
		private AgentList host;

		private int serial;

		AgentListHandlerCallback(AgentList host) {
			this.host = host;
			// Each callback takes the next serial. If two reloads take serials n and n+1,
			// loadSerial is already n+1 when the first reply arrives, so that reply returns early
			// and changes nothing.
			this.serial = ++host.loadSerial;
		}

		public boolean handleMessage(Message msg) {
			if (serial != host.loadSerial) {
				return true;
			}
			// canLoad returns to true on failure as well, so scrolling can try again.
			setCanLoad(host, true);
			if (msg.obj == null) {
				getFooterText(host).setText("网络不给力，请稍后再试");
				return true;
			}
			ArrayList agents = (ArrayList) msg.obj;
			// Both lists are cleared because every reply holds all pages from row 0.
			getResults(host).clear();
			getItems(host).clear();
			for (Object o : agents) {
				AgentInfo a = (AgentInfo) o;
				HashMap row = new HashMap();
				row.put("name", a.ticket_name);
				row.put("address", a.ticket_address);
				row.put("time", a.ticket_time);
				row.put("phone", a.ticket_phone);
				if (a.bbdtek_distance != null && !a.bbdtek_distance.equals("null")
						&& !a.bbdtek_distance.equals("")) {
					// This is the same km/m formatting as AgentDetail: "1.5" becomes "1.5Km" and
					// "0.25" becomes "250m". A row without a usable distance gets no "distance"
					// key.
					float d = Float.parseFloat(a.bbdtek_distance);
					row.put("distance", d >= 1f ? getKmFormat(host).format(d) + "Km"
							: getMeterFormat(host).format(1000f * d) + "m");
				}
				getResults(host).add(a);
				getItems(host).add(row);
			}
			// A full reply means more rows may exist. With pageIndex 1 the query asked for 20
			// rows, so exactly 20 back sets hasMore, while 13 back means the end was reached.
			host.hasMore = agents.size() == (host.pageIndex + 1) * 10;
			getAdapter(host).notifyDataSetChanged();
			getFooterText(host).setText(host.hasMore ? "载入中，请稍候！" : "已经是全部了");
			// The empty view appears only when the reply holds no shops.
			getEmptyText(host).setVisibility(agents.isEmpty() ? View.VISIBLE : View.GONE);
			return true;
		}
	}

	/** 滚到底且有更多时多加载一页 */
	static class AgentListScrollListener implements AbsListView.OnScrollListener {
		private AgentList host;

		AgentListScrollListener(AgentList host) {
			this.host = host;
		}

		public void onScroll(AbsListView view, int first, int visible, int total) {
			// This fires when the last visible row reaches the end of the list. total includes the
			// footer, so total > 1 needs at least one shop row. hasMore and canLoad must both
			// hold, so a pending load is never stacked, and pageIndex grows before load so the
			// next query asks for ten more rows.
			if (first + visible >= total && total > 1 && host.hasMore && isCanLoad(host)) {
				host.pageIndex++;
				load(host);
			}
		}

		public void onScrollStateChanged(AbsListView view, int state) {
		}
	}

	/**
	 * 后台取当前位置附近（rangeValue 公里内、cateName 类别）的店铺，已显示的各页一并取回，交给 handler。
	 */
	static class AgentListStartRunnable implements Runnable {
		private AgentList host;
		private Handler handler;

		AgentListStartRunnable(AgentList host, Handler handler) {
			this.host = host;
			this.handler = handler;
		}

		public void run() {
			ArrayList agents = null;
			try {
				Location here = LocationService.getLastLocation();
				// The query always starts at row 0 and asks for (pageIndex + 1) × 10 rows, for
				// example 30 on the third page. The category is URL-encoded as UTF-8 because names
				// such as "全部" are not ASCII.
				String url = host.getString(R.string.agent_list_url) + "&lat=" + here.getLatitude() + "&lng="
						+ here.getLongitude() + "&range=" + getRangeValue(host) + "&cate="
						+ URLEncoder.encode(getCateName(host), "UTF-8") + "&uid=" + getUid(host) + "&start=0&rows="
						+ (host.pageIndex + 1) * 10;
				// The response must be a JSON object whose "content" array holds one shop object
				// per element.
				JSONArray a = new JSONObject(GlobalUtil.getInstance().httpGet(url)).getJSONArray("content");
				Gson gson = new Gson();
				agents = new ArrayList();
				for (int i = 0; i < a.length(); i++) {
					agents.add(gson.fromJson(a.getJSONObject(i).toString(), AgentInfo.class));
				}
			} catch (Exception e) {
				Logger.log("agents not loaded: " + e);
			}
			// Exactly one message is posted per run, so the callback made with this load ends the
			// load in every case.
			handler.sendMessage(handler.obtainMessage(0, agents));
		}
	}

	static class AgentRefreshListener implements View.OnClickListener {
		private AgentList host;

		AgentRefreshListener(AgentList host) {
			this.host = host;
		}

		public void onClick(View v) {
			reload(host);
		}
	}

	/** 搜索：在周边地图上看列表里的店铺 */
	static class AgentSearchListener implements View.OnClickListener {
		private AgentList host;

		AgentSearchListener(AgentList host) {
			this.host = host;
		}

		public void onClick(View v) {
			ArrayList data = new ArrayList();
			for (Object o : getResults(host)) {
				AgentInfo a = (AgentInfo) o;
				// Shops whose coords have fewer than two comma-separated parts are skipped, so the
				// map can show fewer places than the list.
				String[] c = a.coords == null ? new String[0] : a.coords.split(",");
				if (c.length < 2) {
					continue;
				}
				HashMap poi = new HashMap();
				poi.put("id", a.id);
				poi.put("name", a.ticket_name);
				poi.put("address", a.ticket_address);
				poi.put("latitude", c[0].trim());
				poi.put("longitude", c[1].trim());
				data.add(poi);
			}
			Intent intent = new Intent(host, AroundMap.class);
			intent.putExtra("data", data);
			intent.putExtra("cate", getCateName(host));
			// range is sent as a double, which AroundMap stores as its radius.
			intent.putExtra("range", Double.parseDouble(getRangeValue(host)));
			host.startActivity(intent);
		}
	}

	/** 类别：店铺服务器的类别，接在"全部"之后 */
	static class CategoryLoadTask extends AsyncTask<String, Void, ArrayList> {
		private AgentList host;

		CategoryLoadTask(AgentList host) {
			this.host = host;
		}

		@Override
		protected ArrayList doInBackground(String... params) {
			// On failure names stays empty, so onPostExecute adds nothing.
			ArrayList names = new ArrayList();
			try {
				JSONArray a = new JSONObject(GlobalUtil.getInstance().httpGet(host.getString(R.string.agent_cate_url)))
						.getJSONArray("content");
				for (int i = 0; i < a.length(); i++) {
					names.add(a.getString(i));
				}
			} catch (Exception e) {
				Logger.log("agent categories not loaded: " + e);
			}
			return names;
		}

		@Override
		protected void onPostExecute(ArrayList names) {
			// removeAll drops names already in the spinner, such as "全部" or the category passed
			// in, so none appears twice. For example, ["全部","X"] plus a server list ["全部","A","X"]
			// gives ["全部","X","A"]. This runs on the main thread, so the adapter can be notified
			// directly.
			names.removeAll(getCateList(host));
			getCateList(host).addAll(names);
			getCateAdapter(host).notifyDataSetChanged();
		}
	}

	static class CategorySelectedListener implements AdapterView.OnItemSelectedListener {
		private AgentList host;

		CategorySelectedListener(AgentList host) {
			this.host = host;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The equality check stops the spinner's first callback, which reports the entry
			// already chosen, from starting a second load.
			if (!((String) getCateList(host).get(position)).equals(getCateName(host))) {
				setCateName(host, (String) getCateList(host).get(position));
				reload(host);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	static class RangeSelectedListener implements AdapterView.OnItemSelectedListener {
		private AgentList host;

		RangeSelectedListener(AgentList host) {
			this.host = host;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// As with categories, reselecting the current range does nothing; only a different
			// value reloads from page one.
			if (!getRangeValues(host)[position].equals(getRangeValue(host))) {
				setRangeValue(host, getRangeValues(host)[position]);
				reload(host);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** 退出：关闭登记过的画面和本画面 */
	static class ExitDialogListener implements DialogInterface.OnClickListener {
		private AgentList host;

		ExitDialogListener(AgentList host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Finishes every activity registered in GlobalContext (AroundMap registers itself in
			// onCreate), then this screen.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}

	/** 去设置：打开系统的定位设置 */
	static class LocationSettingsListener implements DialogInterface.OnClickListener {
		private AgentList host;

		LocationSettingsListener(AgentList host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Opens the system location-source settings; the check runs again when the user
			// returns and onResume fires.
			host.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	}
}
