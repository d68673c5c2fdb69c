/*
 * Shows a paged list of comments for the pid extra of the starting intent. Each page is fetched in
 * the background through the shared QueryUtil instance and appended to a row list that a
 * SimpleAdapter displays. onCreate reads the extras, builds the row list, then the list view with
 * its footer, then the search bar and icons, and only then starts the first LoadCommentsTask. The
 * static nested listeners reach this screen's private state through static accessors; scrolling to
 * the footer, searching and refreshing all start a new LoadCommentsTask. pageIndex, loading,
 * refreshFlag and loadTask are shared between the tasks and listeners, and the footer button's
 * text is what tells the scroll listener whether another page may exist.
 */
package com.zalnelix.phone.android.yaodian;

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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.makeup.Setting;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.ProductListAdapter;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.zalnelix.phone.android.makeup.util.QueryUtil;

public class MakeupShopCommentList extends Activity	{		
	private ImageView clearIcon;	
	private Spinner typeSpinner;
	private Spinner statusSpinner;
	private ArrayAdapter typeAdapter;
	private ArrayAdapter statusAdapter;
	private ImageView topIcon = null;
	private HashMap dataMap;
	private AutoCompleteTextView searchInput;
	private Button searchButton;
	private String keyword;
	private String extraType;
	/**
	 * Index of the next page to fetch; each load reads it and advances it by one, and reload sets
	 * it back to 0.
	 */
	private int pageIndex = 0;
	/**
	 * Rows per page, used both for the request size and to decide whether more pages remain after
	 * a load.
	 */
	private int pageSize = 10;
	private QueryUtil manager = null;
	private ProductListAdapter listAdapter = null;
	private ArrayList items = null;
	private ArrayList extraItems = null;
	private ListView listView = null;
	private View footerView = null;
	/**
	 * True while a page load is in flight, so the scroll listener does not start a second one;
	 * initDataList clears it before the first load starts.
	 */
	private boolean loading = true;
	private boolean pending = false;
	private ImageView refreshIcon;
	private String type = null;
	private String pid = null;
	private final String[] titleKeys = new String[] {"name", "content", "time"};
	private final int[] titleIds = new int[] {R.id.listtitle1, R.id.listtitle2, R.id.listtitle3};
	private final String[] itemKeys = new String[] {"name"};
	private final int[] itemIds = new int[] {R.id.listitem1};	
	private GlobalContext dataTask;
	/**
	 * The most recently started load; when any other task finishes, its onPostExecute returns
	 * without touching the screen.
	 */
	private LoadCommentsTask loadTask = null;
	private Button footerButton;
	private String pendingName = null;
	/**
	 * When true, the next finished load empties the row list before appending, so a reload
	 * replaces rows instead of adding to them; starting true only clears the still-empty list on
	 * the first load.
	 */
	private Boolean refreshFlag = true;
	private String shopName = null;
	private ImageView backIcon;
	private ArrayList tempItems = null;
	private ArrayList tempList = null;
	private String allLabel = "全部";
	private String inProgressLabel = "正在进行";
	private int countA = 0;
	private int countB = 0;
	private int countC = 0;
	private int countD = 0;
	private DataStore dataHelper = null;
	private SimpleAdapter adapter = null;
	public static final String logTag = "ColonelList";

    /**
     * Must run before initListView, since the adapter is built around this exact list object and
     * later loads change it in place.
     */
    private void initDataList()    {
    	items = new ArrayList();
		loading = false;
    }
    
    private void initListView() {
		pageIndex = 0;
		// The footer button shows the load state and its text is what the scroll listener checks
		// before loading another page.
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerButton = (Button)footerView.findViewById(R.id.footerbutton);
		// Each row map's name, content and time values are shown in listtitle1, listtitle2 and
		// listtitle3 respectively.
		adapter = new SimpleAdapter(this, items, R.layout.listitem, titleKeys, titleIds);
		listView = (ListView)findViewById(R.id.list);
		listView.addFooterView(footerView);
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new CommentScrollListener(this));
	}
    
    private void initSearchBar()  {
		RelativeLayout searchBar = (RelativeLayout)findViewById(R.id.searchbar);
		searchButton = (Button)findViewById(R.id.searchbutton);	
		searchInput = (AutoCompleteTextView)findViewById(R.id.searchinput);
		searchButton.setOnClickListener(new SearchClickListener2(MakeupShopCommentList.this));
	}
    
    /**
     * Reads footerView, so this has to run after initListView has inflated it.
     */
    private void initTopIcons()  {
		topIcon = (ImageView)findViewById(R.id.topicon);
		topIcon.setVisibility(View.VISIBLE);
		topIcon.setOnClickListener(new TopIconClickListener(MakeupShopCommentList.this));    	
		footerButton = (Button)footerView.findViewById(R.id.footerbutton);
		refreshIcon = (ImageView)findViewById(R.id.refreshicon);
		refreshIcon.setOnClickListener(new RefreshClickListener2(MakeupShopCommentList.this));
		clearIcon = (ImageView)findViewById(R.id.clearicon);
		clearIcon.setOnClickListener(new ClearClickListener(MakeupShopCommentList.this));
    }
    
    /**
     * An absent extra leaves its field null; a null type makes the load task use its own default
     * type.
     */
    private void readIntentExtras()    {
    	try {
	        Intent intent = getIntent();
	        type = intent.getStringExtra("type");
	        pid = intent.getStringExtra("pid");
	        shopName = intent.getStringExtra("name2");
    	} catch (Exception ex)	{
    		Log.e(logTag, ex.getMessage(), ex);
    	}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, matched or not, is reported as handled by the final return true.
		switch (item.getItemId()) {
		case R.id.settings:
			Intent intent = new Intent(MakeupShopCommentList.this, Setting.class);
			startActivity(intent);
			break;
		case R.id.notification:
			ServiceManager.viewNotificationSettings(this);
			break;			
		case R.id.quit:					
	    	// Confirming closes only this screen through ExitConfirmListener2; the negative button
	    	// just dismisses the dialog.
	    	new AlertDialog
	    	.Builder(this)
	    	.setTitle("退出")
	    	.setMessage("确定退出？")
	    	.setPositiveButton("确定", new ExitConfirmListener2(this))
	    	.setNegativeButton("取消", null)
	    	.show();									
			break;
		}	
        return true;
    }  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back always finishes this screen and consumes the key; all other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){						
			this.finish();			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
    @Override
	public void onResume() {
		Log.i(logTag, "onResume()");
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}   
    
	@Override
	public void onStart() {
		Log.i(logTag, "onStart()");
		super.onStart();
	}
	   
	@Override
	protected void onDestroy() {
		Log.i(logTag, "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		Log.i(logTag, "onStop()");
		super.onStop();
	}
	
	@Override
	public void onPause()	{
		Log.i(logTag, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}     	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.list);           
        manager = QueryUtil.getInstance(this);            
        dataHelper = DataStore.getInstance();
        readIntentExtras();        
        initDataList();
        initListView();
        initSearchBar();
        initTopIcons();
        // The first page request comes last because the task writes to the footer button and the
        // adapter, which exist only after the init calls above.
        new LoadCommentsTask(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.activity_menu, menu);
        return true;
    }	
    
    //---- Getter & Setter ----
    
	public static Boolean setRefreshFlag(MakeupShopCommentList list, Boolean refreshFlag) {
		// Each setter here stores the value and returns it unchanged.
		list.refreshFlag = refreshFlag;
		return refreshFlag;
	}

	/**
	 * The keyword is passed to the query as it is, so null or an empty string both reach the
	 * server call.
	 */
	public static String setKeyword(MakeupShopCommentList list, String keyword) {
		list.keyword = keyword;
		return keyword;
	}

	public static boolean isLoading(MakeupShopCommentList list) {
		return list.loading;
	}

	public static boolean setLoading(MakeupShopCommentList list, boolean loading) {
		list.loading = loading;
		return loading;
	}

	public static Boolean getRefreshFlag(MakeupShopCommentList list) {
		return list.refreshFlag;
	}

	public static String setType(MakeupShopCommentList list, String type) {
		list.type = type;
		return type;
	}

	public static AutoCompleteTextView getSearchInput(MakeupShopCommentList list) {
		return list.searchInput;
	}

	public static String getKeyword(MakeupShopCommentList list) {
		return list.keyword;
	}

	public static ImageView getTopIcon(MakeupShopCommentList list) {
		return list.topIcon;
	}

	public static ImageView getRefreshIcon(MakeupShopCommentList list) {
		return list.refreshIcon;
	}

	public static Button getSearchButton(MakeupShopCommentList list) {
		return list.searchButton;
	}

	public static DataStore getDataHelper(MakeupShopCommentList list) {
		return list.dataHelper;
	}

	public static int getPageIndex(MakeupShopCommentList list) {
		return list.pageIndex;
	}

	public static int getPageSize(MakeupShopCommentList list) {
		return list.pageSize;
	}

	public static String getPid(MakeupShopCommentList list) {
		return list.pid;
	}

	public static QueryUtil getManager(MakeupShopCommentList list) {
		return list.manager;
	}

	public static View getFooterView(MakeupShopCommentList list) {
		return list.footerView;
	}

	public static ArrayList getItems(MakeupShopCommentList list) {
		return list.items;
	}

	// returns the page index before it is incremented
	public static int incrementPageIndex(MakeupShopCommentList list) {
		// With pageSize 10, successive calls return 0, 1, 2, which LoadCommentsTask turns into row
		// offsets 0, 10, 20.
		return list.pageIndex++;
	}

	public static SimpleAdapter getAdapter(MakeupShopCommentList list) {
		return list.adapter;
	}

	public static Button getFooterButton(MakeupShopCommentList list) {
		return list.footerButton;
	}
	

	/** Loads the next page of the product's comments (pid) through the shared server query; a refresh starts again. */
	static class LoadCommentsTask extends AsyncTask<Void, Void, ColonelInfoAndNum> {
		private final MakeupShopCommentList host;
		/**
		 * Row offset of the requested page, fixed on the UI thread before the background work
		 * starts.
		 */
		private int start;

		LoadCommentsTask(MakeupShopCommentList host) {
			this.host = host;
		}

		@Override
		protected void onPreExecute() {
			// Registering as the current task lets onPostExecute tell whether a newer load has
			// been started since.
			host.loadTask = this;
			// Example: pageIndex 2 and pageSize 10 give start 20 and leave pageIndex at 3.
			start = incrementPageIndex(host) * getPageSize(host);
			setLoading(host, true);
			getFooterButton(host).setText(R.string.loading);
		}

		@Override
		protected ColonelInfoAndNum doInBackground(Void... params) {
			// Runs off the UI thread; the type defaults to commentList when the intent gave none,
			// and the keyword and pid are read from the screen at this moment.
			return getManager(host).queryColonelList(start, getPageSize(host), host.type != null ? host.type : "commentList",
					getKeyword(host), getPid(host), null, null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			// A reload started after this task makes its result stale; returning here leaves the
			// rows, the loading flag and the footer to the newer task.
			if (host.loadTask != this) {
				return;
			}
			setLoading(host, false);
			// Set by reload, so the first page after a search or refresh replaces the earlier rows
			// rather than following them.
			if (getRefreshFlag(host)) {
				getItems(host).clear();
				setRefreshFlag(host, false);
			}
			int count = 0;
			// A null result or a null list adds no rows, so the count stays 0 and the footer shows
			// the end label.
			if (result != null && result.colonellist != null) {
				for (ColonelInfo info : result.colonellist) {
					HashMap row = new HashMap();
					// The name falls back from cosmetics_name to title to user; the content falls
					// back from content to comment.
					row.put("name", info.cosmetics_name != null ? info.cosmetics_name : info.title != null ? info.title : info.user);
					row.put("content", info.content != null ? info.content : info.comment);
					row.put("time", info.buytime);
					getItems(host).add(row);
					count++;
				}
			}
			// The adapter holds the same items list, so this notification is what makes the new
			// rows appear.
			getAdapter(host).notifyDataSetChanged();
			// A short page ends paging: 7 rows shows the end label, while exactly 10 shows the
			// label the scroll listener waits for, and the next load may then return no rows.
			getFooterButton(host).setText(count < getPageSize(host) ? "没有更多了" : "加载更多");
		}
	}

	/** Reaching the end of the list loads the next page, while there is one. */
	static class CommentScrollListener implements AbsListView.OnScrollListener {
		private final MakeupShopCommentList host;

		CommentScrollListener(MakeupShopCommentList host) {
			this.host = host;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only when scrolling stops with the last position (the footer) on screen, no
			// load running and the footer showing the label that marks further pages.
			if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading(host)
					&& "加载更多".equals(getFooterButton(host).getText().toString())) {
				new LoadCommentsTask(host).execute();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/** Loads the list again from its first page, for the box's words. */
	static void reload(MakeupShopCommentList host) {
		// Resetting the index and setting the refresh flag makes the new task fetch page 0 and
		// replace the rows; a task already running is not stopped, but its result is dropped by
		// the loadTask check.
		host.pageIndex = 0;
		setRefreshFlag(host, true);
		new LoadCommentsTask(host).execute();
	}

	static class SearchClickListener2 implements View.OnClickListener {
		private final MakeupShopCommentList host;

		SearchClickListener2(MakeupShopCommentList host) {
			this.host = host;
		}

		public void onClick(View v) {
			// Surrounding spaces are trimmed, so a box holding only spaces searches with an empty
			// keyword.
			setKeyword(host, getSearchInput(host).getText().toString().trim());
			reload(host);
		}
	}

	static class RefreshClickListener2 implements View.OnClickListener {
		private final MakeupShopCommentList host;

		RefreshClickListener2(MakeupShopCommentList host) {
			this.host = host;
		}

		public void onClick(View v) {
			reload(host);
		}
	}

	/** Back to the top of the list. */
	static class TopIconClickListener implements View.OnClickListener {
		private final MakeupShopCommentList host;

		TopIconClickListener(MakeupShopCommentList host) {
			this.host = host;
		}

		public void onClick(View v) {
			// Selecting position 0 scrolls the list back to its first row.
			host.listView.setSelection(0);
		}
	}

	/** Empties the search box and its words. */
	static class ClearClickListener implements View.OnClickListener {
		private final MakeupShopCommentList host;

		ClearClickListener(MakeupShopCommentList host) {
			this.host = host;
		}

		public void onClick(View v) {
			// Only the box and the keyword are cleared; the rows shown stay until the next search
			// or refresh.
			getSearchInput(host).setText("");
			setKeyword(host, null);
		}
	}

	/** Exit: closes the screen. */
	static class ExitConfirmListener2 implements DialogInterface.OnClickListener {
		private final MakeupShopCommentList host;

		ExitConfirmListener2(MakeupShopCommentList host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Finishes only this activity.
			host.finish();
		}
	}
}
