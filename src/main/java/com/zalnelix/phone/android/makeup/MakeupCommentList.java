/*
 * Shows a product's comments page by page and lets a user post a new one. onCreate reads type,
 * name and id from the intent, builds the list and footer, creates the CallBack before the
 * UserUtils that receives it, derives pid from the product id, and starts the first
 * CommentLoadTask. Each task claims a page and clears forward in onPreExecute, which keeps the
 * scroll listener from starting another load until onPostExecute sets forward again; a failed load
 * steps the page back. Posting goes through UserUtils dialogs whose outcome arrives in
 * CommentListCallback, which reloads from page 0 on success. Search hands the keyword to
 * MakeupCommentProductClass instead of filtering this list.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.UserUtils;
import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.util.CallBack;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

public class MakeupCommentList extends Activity {

	public static final String TAG = "ColonelList";
	public static final int CODE_ONE = 1;
	public static final int CODE_TWO = 2;
	public static final int CODE_THREE = 3;
	public static final int CODE_FOUR = 4;
	public static final int CODE_FIVE = 5;
	public static final int CODE_SIX = 6;

	/**
	 * Zero-based index of the next page to request. onPreExecute advances it before the query, and
	 * a failed load moves it back.
	 */
	private int page = 0;
	private int pageSize = 10;

	private QueryUtil listLoader = null;
	private SimpleAdapter adapter = null;
	private ArrayList items = null;
	private HashMap resultMap;
	private ArrayList cachedItems = null;
	private ListView listView = null;
	private View footerView = null;
	/**
	 * Starts true, is set false by initState, and is then set by each result: true only when a
	 * page came back with at least pageSize rows.
	 */
	private boolean hasMore = true;
	private boolean loadNext = false;
	private AutoCompleteTextView keywordText;
	private Button searchButton;
	private String keyword;
	private String type = null;
	private String name;
	private ImageView backImage;
	private Button loadMoreButton;
	/**
	 * Row keys in order with toIds: the commenter's user name and the comment text.
	 */
	private final String[] fromKeys = new String[] { "name", "comment" };
	private final int[] toIds = new int[] { R.id.makeup_averagelist_itemtext,
			R.id.comment_comment, };

	private String searchKey = null;
	/**
	 * True while no load is running. Each CommentLoadTask clears it in onPreExecute and restores
	 * it in onPostExecute, and the scroll listener loads only while it is true.
	 */
	private Boolean forward = true;
	private ImageView headerImage;
	private Button commentButton;
	/**
	 * The intent's "id" extra. onCreate dereferences it to derive the user info's pid, so it must
	 * be present.
	 */
	private String productId = null;
	private UserInfo userInfo = null;
	private UserUtils shareController = null;
	private CallBack shareListener;
	private RatingBar ratingBar = null;
	private DataStore dataStore = null;

	/**
	 * Setters return the value they store, which lets the search click test the trimmed keyword
	 * and onPostExecute choose the footer visibility in one expression.
	 */
	public static Boolean setForward(MakeupCommentList list, Boolean forward) {
		list.forward = forward;
		return forward;
	}

	public static String setKeyword(MakeupCommentList list, String keyword) {
		list.keyword = keyword;
		return keyword;
	}

	public static UserUtils getShareController(MakeupCommentList list) {
		return list.shareController;
	}

	public static boolean setHasMore(MakeupCommentList list, boolean hasMore) {
		list.hasMore = hasMore;
		return hasMore;
	}

	public static String setType(MakeupCommentList list, String type) {
		list.type = type;
		return type;
	}

	public static boolean getHasMore(MakeupCommentList list) {
		return list.hasMore;
	}

	public static Boolean getForward(MakeupCommentList list) {
		return list.forward;
	}

	public static AutoCompleteTextView getKeywordText(MakeupCommentList list) {
		return list.keywordText;
	}

	public static String getKeyword(MakeupCommentList list) {
		return list.keyword;
	}

	public static ImageView getBackImage(MakeupCommentList list) {
		return list.backImage;
	}

	public static UserInfo getUserInfo(MakeupCommentList list) {
		return list.userInfo;
	}

	public static int getPage(MakeupCommentList list) {
		return list.page;
	}

	public static int getPageSize(MakeupCommentList list) {
		return list.pageSize;
	}

	public static String getType(MakeupCommentList list) {
		return list.type;
	}

	public static String getName(MakeupCommentList list) {
		return list.name;
	}

	public static String getProductId(MakeupCommentList list) {
		return list.productId;
	}

	public static QueryUtil getListLoader(MakeupCommentList list) {
		return list.listLoader;
	}

	public static View getFooterView(MakeupCommentList list) {
		return list.footerView;
	}

	public static DataStore getDataStore(MakeupCommentList list) {
		return list.dataStore;
	}

	public static ArrayList getItems(MakeupCommentList list) {
		return list.items;
	}

	// Returns the current page, then advances it
	public static int incrementPage(MakeupCommentList list) {
		return list.page++;
	}

	public static SimpleAdapter getAdapter(MakeupCommentList list) {
		return list.adapter;
	}

	public static Button getLoadMoreButton(MakeupCommentList list) {
		return list.loadMoreButton;
	}

	private void initState() {
		items = new ArrayList<HashMap>();
		// No scroll-driven load happens until the first result sets hasMore.
		hasMore = false;
	}

	private void initShareListener() {
		shareListener = new CommentListCallback(this);
	}

	private void initList() {
		page = 0;

		// 设置标题
		final TextView label = (TextView) findViewById(R.id.makeup_title);
		// The title is the intent's "name" extra.
		label.setText(name);
		adapter = new SimpleAdapter(this, items, R.layout.makeup_comment_list_item, fromKeys,
				toIds);
		listView = (ListView) findViewById(R.id.list);
		footerView = LayoutInflater.from(this).inflate(R.layout.makeup_loadmorebar,
				null);
		// The footer is added before setAdapter, which older Android versions require; its button
		// shows the loading state.
		listView.addFooterView(footerView);

		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new CommentScrollListener2(MakeupCommentList.this));

	}

	// 设置点击事件
	private void initSearch() {
		searchButton = (Button) findViewById(R.id.homesearch);
		keywordText = (AutoCompleteTextView) findViewById(R.id.keyword);
		searchButton.setOnClickListener(new CommentSearchClickListener(MakeupCommentList.this));

	}


	private void initButtons() {
		commentButton = (Button) findViewById(R.id.commentit);
		// Reads from footerView, so initList must run first.
		loadMoreButton = (Button) footerView.findViewById(R.id.loadmore);
		backImage = (ImageView) findViewById(R.id.makeup_back);
		backImage.setOnClickListener(new CommentBackClickListener(MakeupCommentList.this));
		commentButton.setOnClickListener(new CommentSubmitClickListener(MakeupCommentList.this));
	}

	// 用于获取上一页传过来的数据 并没有生命周期
	private void readIntent() {
		try {

			Intent intent = getIntent();
			// Missing extras become null, and an exception is only logged.
			this.type = intent.getStringExtra("type");
			this.name = intent.getStringExtra("name");
			this.productId = intent.getStringExtra("id");
		} catch (Exception exc) {
			Log.e(TAG, exc.getMessage(), exc);
		}
	}
	
     @Override
     public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.makeup_view_child);
		readIntent();
		initState();
		initList();
		// Must run before the UserUtils is built, because the controller receives
		// shareListener. Reversing the order would hand it null.
		initShareListener();
		initButtons();
		initSearch();
		// The cached user info is fetched before pid is written and before the comment button can
		// be pressed.
		userInfo = GlobalCache.getInstance().getUserInfo();
		dataStore = DataStore.getInstance();
		listLoader = QueryUtil.getInstance(this);

		shareController = new UserUtils(this, shareListener);

		// Every "com" in the product id is removed to form pid, so "com42" becomes "42".
		userInfo.pid = productId.replace("com", "");
		// The first task claims page 0, so it starts at offset 0.
		new CommentLoadTask(MakeupCommentList.this).execute(new String[0]);

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflator = getMenuInflater();
		inflator.inflate(R.menu.option_menu, menu);
		return true;

	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every item, known or not, is reported as handled.
		switch (item.getItemId()) {

		case R.id.menu_setting:
			startActivity(new Intent(MakeupCommentList.this, Setting.class));
			break;
		case R.id.menu_notification:
			ServiceManager.viewNotificationSettings(MakeupCommentList.this);
			break;
		case R.id.menu_logout:
			new AlertDialog.Builder(MakeupCommentList.this).setTitle("退出")
					.setMessage("确定退出？")
					.setPositiveButton("确定",
							new CommentLogoutListener(MakeupCommentList.this))
					.setNegativeButton("取消", null).show();
			break;

		}
		return true;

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
	 * The comment dialog's outcome: a posted comment ("1") shows in the list, which loads again
	 * from its first page; a login or registration goes on to the comment dialog.
	 */
	static class CommentListCallback implements CallBack {
		private final MakeupCommentList host;

		CommentListCallback(MakeupCommentList host) {
			this.host = host;
		}

		public void afterLogin() {
			getShareController(host).createDialog(UserUtils.POSTMESSAGEDIALOG).show();
		}

		public void afterPostMessage(String errorcode) {
			// Only the code "1" means the comment was posted. Any other code, null included, shows
			// a failure toast and leaves the list as it is.
			if (!"1".equals(errorcode)) {
				Toast.makeText(host, "评论失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(host, "评论成功！", Toast.LENGTH_SHORT).show();
			// Resetting to page 0 with an empty list makes the new task fetch the whole list again
			// from its first page.
			host.page = 0;
			getItems(host).clear();
			getAdapter(host).notifyDataSetChanged();
			new CommentLoadTask(host).execute(new String[0]);
		}

		public void afterLogout() {
		}

		public void afterReg() {
			afterLogin();
		}
	}

	/** Reaching the footer loads the next page while there is one and no load is running. */
	static class CommentScrollListener2 implements AbsListView.OnScrollListener {
		private final MakeupCommentList host;

		CommentScrollListener2(MakeupCommentList host) {
			this.host = host;
		}

		public void onScroll(AbsListView view, int first, int visible, int total) {
			// The total > 0 test skips calls made before the list has any positions. For example,
			// first 5 plus 6 visible against a total of 11 reaches the end.
			if (total > 0 && first + visible >= total && getHasMore(host) && getForward(host)) {
				new CommentLoadTask(host).execute(new String[0]);
			}
		}

		public void onScrollStateChanged(AbsListView view, int state) {
		}
	}

	/** Searches the reviewed products for the keyword typed in the box. */
	static class CommentSearchClickListener implements View.OnClickListener {
		private final MakeupCommentList host;

		CommentSearchClickListener(MakeupCommentList host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The keyword is stored on the screen even when empty, but only a non-empty one opens
			// the results.
			String keyword = setKeyword(host, getKeywordText(host).getText().toString().trim());
			if (keyword.length() == 0) {
				Toast.makeText(host, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			// The results are listed by MakeupCommentProductClass in its "commentSearch" mode, not
			// in this screen.
			Intent intent = new Intent(host, MakeupCommentProductClass.class);
			intent.putExtra("type", "commentSearch");
			intent.putExtra("name", keyword);
			host.startActivity(intent);
		}
	}

	static class CommentBackClickListener implements View.OnClickListener {
		private final MakeupCommentList host;

		CommentBackClickListener(MakeupCommentList host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.finish();
		}
	}

	/** 点评: a logged-in user writes a comment; anyone else logs in first. */
	static class CommentSubmitClickListener implements View.OnClickListener {
		private final MakeupCommentList host;

		CommentSubmitClickListener(MakeupCommentList host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The login flag of the cached user info picks the dialog: the post dialog for a
			// logged-in user, the login dialog otherwise. The outcome arrives in
			// CommentListCallback.
			getShareController(host).createDialog(getUserInfo(host).login ? UserUtils.POSTMESSAGEDIALOG
					: UserUtils.LOGINDIALOG).show();
		}
	}

	/** The exit item's confirmation: every screen the app has open closes, this one too. */
	static class CommentLogoutListener implements DialogInterface.OnClickListener {
		private final MakeupCommentList host;

		CommentLogoutListener(MakeupCommentList host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Each registered entry is cast to Activity, so the list may hold only activities.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}

	/** Loads the next page of the product's comments (get_comment_list); a short page is the last. */
	static class CommentLoadTask extends AsyncTask<String, Void, ColonelInfoAndNum> {
		private final MakeupCommentList host;
		/**
		 * The row offset claimed in onPreExecute, kept so that doInBackground queries the page
		 * this task reserved.
		 */
		private int start;

		CommentLoadTask(MakeupCommentList host) {
			this.host = host;
		}

		protected void onPreExecute() {
			// Clearing forward first stops the scroll listener from starting another task while
			// this one runs.
			setForward(host, false);
			getLoadMoreButton(host).setText("正在加载...");
			// Takes the current page, then advances it. With pageSize 10, page 0 gives start 0 and
			// leaves page at 1; page 2 gives start 20.
			start = incrementPage(host) * getPageSize(host);
		}

		protected ColonelInfoAndNum doInBackground(String... params) {
			// The product id goes in as the fifth argument, with empty strings for the last two.
			return getListLoader(host).queryColonelList(start, getPageSize(host), getType(host),
					getName(host), getProductId(host), "", "");
		}

		protected void onPostExecute(ColonelInfoAndNum result) {
			// The button text is reset on every outcome, success or failure.
			getLoadMoreButton(host).setText("加载更多");
			if (result == null) {
				Toast.makeText(host, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
				// Gives back the page claimed in onPreExecute, so the next attempt requests the
				// same offset.
				host.page--;
				setForward(host, true);
				return;
			}
			// Every element of colonellist becomes a row, while hasMore is decided from
			// result.num.
			for (ColonelInfo info : result.colonellist) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("name", info.user);
				row.put("comment", info.comment);
				getItems(host).add(row);
			}
			getAdapter(host).notifyDataSetChanged();
			// At least pageSize rows keep the footer visible and scroll loading on, while fewer
			// hide it: num 10 shows it, num 4 hides it.
			getFooterView(host).setVisibility(setHasMore(host, result.num >= getPageSize(host)) ? View.VISIBLE : View.GONE);
			// Checked after appending, so this shows only when no comment has been loaded at all.
			if (getItems(host).isEmpty()) {
				Toast.makeText(host, "还没有评论，快来点评吧", Toast.LENGTH_SHORT).show();
			}
			// Loads may start again only after the rows and the footer are updated.
			setForward(host, true);
		}
	}
}
