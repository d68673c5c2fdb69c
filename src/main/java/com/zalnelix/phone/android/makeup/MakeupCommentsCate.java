/*
 * Shows the review categories as a two-level expandable list and sends the user on to product
 * lists, keyword search, the other header sections or home. onCreate reads the stored uid and the
 * "name" extra and gets the shared QueryUtil client. It then starts a CommentsCateLoadTask before
 * wiring the header views. The task queries off the main thread, then on the main thread stores
 * its groups and children in the activity through the static setters and installs the adapter. Its
 * child-click handler reads those same lists back by group and child index. The nested listener
 * classes each hold the activity and act on it directly or through the static accessors.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

public class MakeupCommentsCate extends Activity {
	public static final String LOG_TAG = "ColonelList";
	private int pageIndex = 0;
	private int pageSize = 10;
	
	private QueryUtil serviceClient = null;
	private ArrayList itemsCache = null;
	private ArrayList allItems;
	private ArrayList pendingItems = null;
	private ListView listView = null; // 列表
	private View headerView = null;
	private boolean firstLoad = true; // 首次标记
	private boolean refreshing = false;
	private Boolean networkAvailable = true;
	
	private SharedPreferences prefs;
	/**
	 * Both adapter levels bind each row map's "dest" entry to the search_item_text view; entry()
	 * builds that value as "name(count)".
	 */
	private final String[] mapKeys = { "dest" };
	private final int[] mapViewIds = { R.id.search_item_text };
	private AutoCompleteTextView searchText;
	
	private Button searchButton; // 搜索按钮
	private Button actionButton;
	private ExpandableListView expandableListView;
	private SimpleExpandableListAdapter expandableAdapter;
	private ArrayList resultList = null;

	private String searchKeyword; // 搜索关键字
	private String categoryId;
	private String categoryName;
	private String userId = "";
	
	public int totalCount = 0;
	private String pageTitle = null;
	public String currentTag = null;
	
	private ImageView menuImage = null;
	private List categoryList = null;
	private List subCategoryList = null;
	
	private LinearLayout layoutFirst;
	private LinearLayout layoutSecond;
	private LinearLayout layoutThird;
	private LinearLayout layoutFourth;
	private LinearLayout layoutFifth;
	private LinearLayout layoutSixth;
	private ImageView backImage;
	private ImageView homeImage;
	
	static final HostnameVerifier HOSTNAME_VERIFIER = new CommentsCateHostnameVerifier();

	/**
	 * Must run after setContentView, since the views come from that layout; the search listener
	 * reads the box's text only when clicked, not now.
	 */
	private void bindSearchViews() {
		searchButton = (Button) findViewById(R.id.title_search_button);
		searchText = (AutoCompleteTextView) findViewById(R.id.search_key_autotext);
		searchButton.setOnClickListener(new CommentsCateSearchListener(this));
	}

	private void bindImageViews() {
		menuImage = (ImageView) findViewById(R.id.btn_option_menu);
		menuImage.setOnClickListener(new CommentsCateMenuListener(this));
		backImage = (ImageView) findViewById(R.id.btn_return);
		backImage.setOnClickListener(new CommentsCateBackListener(this));
		homeImage = (ImageView) findViewById(R.id.btn_return_home);
		homeImage.setOnClickListener(new CommentsCateHomeListener(this));
	}
	
	/**
	 * Each header tab gets a listener that either swaps this screen for another section or, for
	 * the third tab, reloads the categories. The third starts with the pressed background because
	 * it stands for this screen. The sixth is hidden, so its section cannot be tapped from here.
	 */
	private void bindLayouts() {
		layoutFirst = (LinearLayout) findViewById(R.id.linearLayoutFirst);
		layoutFirst.setOnClickListener(new CommentsCateFirstTabListener(this));
		layoutSecond = (LinearLayout) findViewById(R.id.linearLayoutSecond);
		layoutSecond.setOnClickListener(new CommentsCateSecondTabListener(this));
		layoutThird = (LinearLayout) findViewById(R.id.linearLayoutThird);
		layoutThird.setBackgroundDrawable(getResources().getDrawable(R.drawable.page_header_menu_pressed));
		layoutThird.setOnClickListener(new CommentsCateThirdTabListener(this));
		layoutFourth = (LinearLayout) findViewById(R.id.linearLayoutFourth);
		layoutFourth.setOnClickListener(new CommentsCateFourthTabListener(this));
		layoutFifth = (LinearLayout) findViewById(R.id.linearLayoutFifth);
		layoutFifth.setOnClickListener(new CommentsCateFifthTabListener(this));
		layoutSixth = (LinearLayout) findViewById(R.id.linearLayoutSixth);
		layoutSixth.setVisibility(View.GONE);
		layoutSixth.setOnClickListener(new CommentsCateSixthTabListener(this));
	}
	
	/**
	 * A missing extra leaves categoryName null; an exception is only logged and the name likewise
	 * stays null.
	 */
	private void readCategoryName() {
		try {
			categoryName = getIntent()
			.getStringExtra("name");
		} catch (Exception e) {
			Log.e("ColonelList", e.getMessage(), e);
		}
	}
	
	private void initState() {
		resultList = new ArrayList();
		firstLoad = false;
	}
	
	private void setupTitleAndLoad() {
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("东东点评");
	    
		// The load is started before the header is wired, which is harmless: onPostExecute is
		// posted to the main thread and cannot run until onCreate has returned.
		this.loadMoreItemsAsync();
	}
	
	/**
	 * A new task is built on every call because an AsyncTask instance can execute only once. Calls
	 * are not serialized, so if the third tab is tapped during a load, whichever task finishes
	 * last sets the list.
	 */
	private void loadMoreItemsAsync() {

		new CommentsCateLoadTask((MakeupCommentsCate) this).execute();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makeup_comments_cate);

		// Defaults to an empty string when no "uid" preference is stored.
		userId = PreferenceHelper.getString(this, "uid", "");
		
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);

		this.readCategoryName();

		this.initState();
		
		 this.serviceClient = QueryUtil.getInstance(this);
		 
		 this.setupTitleAndLoad();

		// 配置搜索/返回按钮
		 this.bindSearchViews();
		 this.bindImageViews();
		 this.bindLayouts();
	}

	/*
	 * 初始化菜单
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// 导入菜单资源
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.content_menu, menu);
		return true;
	}

	protected void onDestroy() {
		Log.i("ColonelList", "onDestroy()");
		super.onDestroy();
	}

	/**
	 * Back does not return to the previous screen: it opens HomeNew, finishes this one and
	 * consumes the event; other keys keep the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent();
				// 设置需要启动的activity类
				intent.setClass(MakeupCommentsCate.this, HomeNew.class);
				// 调用startActivity方法来启动以上设置的activity
				startActivity(intent);
				// 调用自己的finish方法来销毁自己
				finish();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/*
	 * 选择菜单项之后会做出相应动作
	 */
	public boolean onOptionsItemSelected(MenuItem option) {
		AlertDialog.Builder builder;

		// Items not matched below fall through and are still reported as handled.
		switch (option.getItemId()) {
		case R.id.setting_item:
			startActivity(new Intent(this, Setting.class));
			break;
		case R.id.feedback_item:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.exit_item:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("退出");
			builder.setMessage("确定退出？");
			builder.setPositiveButton("确定", new CommentsCateExitListener(this));
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		}
		return true;
	}

	public void onPause() {
		Log.i("ColonelList", "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		Log.i("ColonelList", "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onStart() {
		Log.i("ColonelList", "onStart()");
		super.onStart();
	}

	public void onStop() {
		Log.i("ColonelList", "onStop()");
		super.onStop();
	}

	/**
	 * The nested classes reach the activity's fields through these static getters and setters;
	 * each setter returns what it stored, so it can be used inline, as onPostExecute does.
	 */
	@SuppressWarnings("rawtypes")
	public static ExpandableListView getExpandableListView(MakeupCommentsCate a){
		return a.expandableListView;
	}

	@SuppressWarnings("rawtypes")
	public static SimpleExpandableListAdapter getExpandableAdapter(MakeupCommentsCate a){
		return a.expandableAdapter;
	}

	@SuppressWarnings("rawtypes")
	public static ArrayList getResultList(MakeupCommentsCate a){
		return a.resultList;
	}

	@SuppressWarnings("rawtypes")
	public static List getCategoryList(MakeupCommentsCate a){
		return a.categoryList;
	}

	@SuppressWarnings("rawtypes")
	public static List getSubCategoryList(MakeupCommentsCate a){
		return a.subCategoryList;
	}
	
	public static AutoCompleteTextView getSearchText(MakeupCommentsCate a){
		return a.searchText;
	}
	
	public static String getSearchKeyword(MakeupCommentsCate a){
		return a.searchKeyword;
	}
	
	public static String setSearchKeyword(MakeupCommentsCate a, String s){
		a.searchKeyword = s;		
		return s;
	}
	
	public static ImageView getMenuImage(MakeupCommentsCate a){
		return a.menuImage;
	}

	public static QueryUtil getServiceClient(MakeupCommentsCate a){
		return a.serviceClient;
	}

	public static View getHeaderView(MakeupCommentsCate a){
		return a.headerView;
	}

	public static Button getActionButton(MakeupCommentsCate a){
		return a.actionButton;
	}
	
	public static Button setActionButton(MakeupCommentsCate a, Button s){
		a.actionButton = s;		
		return s;
	}
	
	public static List setSubCategoryList(MakeupCommentsCate a, List l){
		a.subCategoryList = l;
		
		return l;
	}
	
	public static List setCategoryList(MakeupCommentsCate a, List l){
		a.categoryList = l;
		
		return l;
	}
	
	public static View setHeaderView(MakeupCommentsCate a, View v){
		a.headerView = v;
		
		return v;
	}
	
	@SuppressWarnings("rawtypes")
	public static ExpandableListView setExpandableListView(MakeupCommentsCate a, ExpandableListView l){
		a.expandableListView = l;
		
		return a.expandableListView;
	}

	@SuppressWarnings("rawtypes")
	public static SimpleExpandableListAdapter setExpandableAdapter(MakeupCommentsCate a, SimpleExpandableListAdapter s){
		a.expandableAdapter = s;
		
		return a.expandableAdapter;
	}

	public static Boolean getNetworkAvailable(MakeupCommentsCate a){
		return a.networkAvailable;
	}
	
	public static Boolean setNetworkAvailable(MakeupCommentsCate a, Boolean s){
		a.networkAvailable = s;
		
		return a.networkAvailable;
	}
	
	public static LinearLayout getLayoutFirst(MakeupCommentsCate a){
		return a.layoutFirst;
	}
	
	public static LinearLayout getLayoutSecond(MakeupCommentsCate a){
		return a.layoutSecond;
	}

	public static LinearLayout getLayoutThird(MakeupCommentsCate a){
		return a.layoutThird;
	}
	
	public static LinearLayout getLayoutFourth(MakeupCommentsCate a){
		return a.layoutFourth;
	}
	
	public static LinearLayout getLayoutFifth(MakeupCommentsCate a){
		return a.layoutFifth;
	}
	
	public static LinearLayout getLayoutSixth(MakeupCommentsCate a){
		return a.layoutSixth;
	}

	public static ImageView getBackImage(MakeupCommentsCate a){
		return a.backImage;
	}
	
	public static String getUserId(MakeupCommentsCate a){
		return a.userId;
	}

	/** Checks host names with the platform's default verifier. */
	static class CommentsCateHostnameVerifier implements HostnameVerifier {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	/**
	 * The header's tabs are the sections of the classified area (服饰, 男士, 点评, 化妆, 专题 and the
	 * hidden 试用). A tab shows pressed, then its section takes this screen's place; this section's
	 * own tab loads the categories again.
	 */
	static class CommentsCateTabListener implements View.OnClickListener {
		private final MakeupCommentsCate host;
		private final String screen;

		/**
		 * A null screen marks this section's own tab; any other value is a class simple name in
		 * this package.
		 */
		CommentsCateTabListener(MakeupCommentsCate host, String screen) {
			this.host = host;
			this.screen = screen;
		}

		public void onClick(View v) {
			// Only the tapped view gets the pressed background; every tab except this section's
			// own then finishes the activity, so the change is short-lived.
			v.setBackgroundDrawable(host.getResources().getDrawable(R.drawable.page_header_menu_pressed));
			if (screen == null) {
				host.loadMoreItemsAsync();
				return;
			}
			Intent intent = new Intent();
			// The target is named by a string, so renaming a section class is not caught at
			// compile time and fails only when startActivity runs.
			intent.setClassName(host, "com.zalnelix.phone.android.makeup." + screen);
			host.startActivity(intent);
			// Finishing makes the tab a swap rather than a push: this screen does not stay on the
			// back stack beneath the new section.
			host.finish();
		}
	}

	static class CommentsCateFirstTabListener extends CommentsCateTabListener {
		CommentsCateFirstTabListener(MakeupCommentsCate host) {
			super(host, "MakeupClothe");
		}
	}

	static class CommentsCateSecondTabListener extends CommentsCateTabListener {
		CommentsCateSecondTabListener(MakeupCommentsCate host) {
			super(host, "MakeupManOneCate");
		}
	}

	static class CommentsCateThirdTabListener extends CommentsCateTabListener {
		CommentsCateThirdTabListener(MakeupCommentsCate host) {
			super(host, null);
		}
	}

	static class CommentsCateFourthTabListener extends CommentsCateTabListener {
		CommentsCateFourthTabListener(MakeupCommentsCate host) {
			super(host, "UniversityClassFenlei");
		}
	}

	static class CommentsCateFifthTabListener extends CommentsCateTabListener {
		CommentsCateFifthTabListener(MakeupCommentsCate host) {
			super(host, "MakeupTopic");
		}
	}

	static class CommentsCateSixthTabListener extends CommentsCateTabListener {
		CommentsCateSixthTabListener(MakeupCommentsCate host) {
			super(host, "MakeupTryList");
		}
	}

	/** The exit item's confirmation: every screen the app has open closes, this one too. */
	static class CommentsCateExitListener implements DialogInterface.OnClickListener {
		private final MakeupCommentsCate host;

		CommentsCateExitListener(MakeupCommentsCate host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// onCreate in this class does not register with GlobalContext, so the screen is
			// finished separately after the loop.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}

	/** Searches the reviewed products for the keyword typed in the box. */
	static class CommentsCateSearchListener implements View.OnClickListener {
		private final MakeupCommentsCate host;

		CommentsCateSearchListener(MakeupCommentsCate host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The trimmed text is stored as the keyword before it is checked, so an empty attempt
			// still overwrites the previous keyword with an empty string.
			String keyword = setSearchKeyword(host, getSearchText(host).getText().toString().trim());
			if (keyword.length() == 0) {
				Toast.makeText(host, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			// Unlike the tabs, search pushes the product screen and leaves this one open beneath
			// it.
			Intent intent = new Intent(host, MakeupCommentProductClass.class);
			intent.putExtra("type", "commentSearch");
			intent.putExtra("name", keyword);
			host.startActivity(intent);
		}
	}

	static class CommentsCateMenuListener implements View.OnClickListener {
		private final MakeupCommentsCate host;

		CommentsCateMenuListener(MakeupCommentsCate host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.openOptionsMenu();
		}
	}

	static class CommentsCateBackListener implements View.OnClickListener {
		private final MakeupCommentsCate host;

		CommentsCateBackListener(MakeupCommentsCate host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.finish();
		}
	}

	static class CommentsCateHomeListener implements View.OnClickListener {
		private final MakeupCommentsCate host;

		CommentsCateHomeListener(MakeupCommentsCate host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.startActivity(new Intent(host, HomeNew.class));
			host.finish();
		}
	}

	/**
	 * Loads the product categories (comment_one_cate) and each one's sub-categories (get_comment_cate2)
	 * into the expandable list, each shown as "name(count)". A sub-category opens its products.
	 */
	static class CommentsCateLoadTask extends AsyncTask<Void, Void, Boolean> implements
			ExpandableListView.OnChildClickListener {
		private final MakeupCommentsCate host;
		private final ArrayList<HashMap<String, String>> groups = new ArrayList<HashMap<String, String>>();
		private final ArrayList<ArrayList<HashMap<String, String>>> children = new ArrayList<ArrayList<HashMap<String, String>>>();

		CommentsCateLoadTask(MakeupCommentsCate host) {
			this.host = host;
		}

		/**
		 * Splits at the first "--" only. "口红--12" gives name "口红" and dest "口红(12)". With no
		 * separator the count shows as 0, and "a--b--c" gives dest "a(b--c)".
		 */
		private static HashMap<String, String> entry(String keyValue) {
			String[] kv = keyValue.split("--", 2);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", kv[0]);
			map.put("dest", kv[0] + "(" + (kv.length > 1 ? kv[1] : "0") + ")");
			return map;
		}

		/**
		 * Runs off the main thread and fills only the task's own lists; the activity's fields are
		 * not touched until onPostExecute. One level-two query is made per category in sequence,
		 * so n categories cost n+1 requests. A null from either query aborts the whole load and
		 * discards any categories already fetched.
		 */
		protected Boolean doInBackground(Void... params) {
			QueryUtil client = getServiceClient(host);
			ArrayList<String> ones = client.getOneCommentClass(new ArrayList<String>());
			if (ones == null) {
				return false;
			}
			for (String one : ones) {
				HashMap<String, String> group = entry(one);
				ArrayList<String> twos = client.getCommentTwoClass(group.get("dest"));
				if (twos == null) {
					return false;
				}
				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				for (String two : twos) {
					rows.add(entry(two));
				}
				// A group and its children are appended together, so index i of groups always
				// matches index i of children, which onChildClick relies on.
				groups.add(group);
				children.add(rows);
			}
			return true;
		}

		protected void onPostExecute(Boolean loaded) {
			// Records whether this run succeeded; on failure any list from an earlier run stays on
			// screen unchanged.
			setNetworkAvailable(host, loaded);
			if (!loaded) {
				Toast.makeText(host, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			// The activity stores the task's own lists, so the adapter and the child-click handler
			// read the same objects.
			setCategoryList(host, groups);
			setSubCategoryList(host, children);
			ExpandableListView list = setExpandableListView(host,
					(ExpandableListView) host.findViewById(R.id.comments_cate_list));
			// Groups and children share one item layout and the same "dest" binding, so both
			// levels look alike and differ only in indentation from the expandable list.
			list.setAdapter(setExpandableAdapter(host, new SimpleExpandableListAdapter(host, groups,
					R.layout.makeup_comments_cate_item, host.mapKeys, host.mapViewIds, children,
					R.layout.makeup_comments_cate_item, host.mapKeys, host.mapViewIds)));
			list.setOnChildClickListener(this);
		}

		/**
		 * Reads the names by position from the lists stored in onPostExecute, which hold the
		 * adapter's rows. Both names are sent so the product screen can list that sub-category.
		 * Returning true marks the click handled.
		 */
		public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
			Intent intent = new Intent(host, MakeupCommentProductClass.class);
			intent.putExtra("type", "commentProductList");
			intent.putExtra("name", ((HashMap) getCategoryList(host).get(group)).get("name").toString());
			intent.putExtra("name2", ((HashMap) ((List) getSubCategoryList(host).get(group)).get(child)).get("name").toString());
			host.startActivity(intent);
			return true;
		}
	}
}
