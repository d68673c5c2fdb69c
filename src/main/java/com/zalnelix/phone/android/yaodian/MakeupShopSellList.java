/*
 * Shows a paged list of sell records for the pid and name2 extras of the starting intent, fetched
 * page by page in the background through the shared QueryUtil instance and appended to a row list
 * bound to a SimpleAdapter with the sell row layout. onCreate reads the extras, builds the row
 * list, then the list view with its footer, the search bar and the icons, and only then starts the
 * first LoadSellsTask. The static nested listeners reach private state through static accessors;
 * scrolling to the footer loads the next page, while search and refresh cancel the running task
 * and start again from page 0. The footer button's text marks whether another page may exist.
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

public class MakeupShopSellList extends Activity	{		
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
	 * Next page to fetch; LoadSellsTask advances it in doInBackground and reload resets it to 0.
	 */
	private int pageIndex = 0;
	/**
	 * Rows per page, used both as the request size and as the threshold for showing the end label.
	 */
	private int pageSize = 10;
	private QueryUtil manager = null;
	private ProductListAdapter listAdapter = null;
	private ArrayList items = null;
	private ArrayList extraItems = null;
	private ListView listView = null;
	private View footerView = null;
	/**
	 * True while a load is in flight, so the scroll listener starts no second one; initDataList
	 * clears it before the first load.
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
	 * Last started task, kept so that reload can cancel it before starting a new one.
	 */
	private LoadSellsTask loadTask = null;
	private Button footerButton;
	private String pendingName = null;
	/**
	 * When true, the next applied load clears the rows first, so a search or refresh replaces
	 * them; starting true only clears the empty list on the first load.
	 */
	private Boolean refreshFlag = true;
	/**
	 * The name2 extra, used as the query's name argument whenever the keyword is null or empty.
	 */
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
     * Must run before initListView, which builds the adapter around this same list object.
     */
    private void initDataList()    {
    	items = new ArrayList();
		loading = false;
    }
    
    private void initListView() {
		pageIndex = 0;
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerButton = (Button)footerView.findViewById(R.id.footerbutton);
		// Rows use the listitem_sell layout, with each row map's name, content and time shown in
		// listtitle1, listtitle2 and listtitle3.
		adapter = new SimpleAdapter(this, items, R.layout.listitem_sell, titleKeys, titleIds);
		listView = (ListView)findViewById(R.id.list);
		listView.addFooterView(footerView);
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new SellScrollListener(this));
	}
    
    private void initSearchBar()  {
		RelativeLayout searchBar = (RelativeLayout)findViewById(R.id.searchbar);
		searchButton = (Button)findViewById(R.id.searchbutton);	
		searchInput = (AutoCompleteTextView)findViewById(R.id.searchinput);
		searchButton.setOnClickListener(new SellSearchClickListener(MakeupShopSellList.this));
	}
    
    /**
     * Reads footerView, so this has to run after initListView.
     */
    private void initTopIcons()  {
		topIcon = (ImageView)findViewById(R.id.topicon);
		topIcon.setVisibility(View.VISIBLE);
		topIcon.setOnClickListener(new SellTopIconClickListener(MakeupShopSellList.this));    	
		footerButton = (Button)footerView.findViewById(R.id.footerbutton);
		refreshIcon = (ImageView)findViewById(R.id.refreshicon);
		refreshIcon.setOnClickListener(new SellRefreshClickListener(MakeupShopSellList.this));
		clearIcon = (ImageView)findViewById(R.id.clearicon);
		clearIcon.setOnClickListener(new SellClearClickListener(MakeupShopSellList.this));
    }
    
    /**
     * An absent extra leaves its field null; a null type means the default type, and a null name2
     * leaves no fallback for an empty keyword.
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
		// Every item, matched or not, is reported as handled.
		switch (item.getItemId()) {
		case R.id.settings:
			Intent intent = new Intent(MakeupShopSellList.this, Setting.class);
			startActivity(intent);
			break;
		case R.id.notification:
			ServiceManager.viewNotificationSettings(this);
			break;			
		case R.id.quit:					
	    	// Confirming closes only this screen through SellExitConfirmListener; the negative
	    	// button just dismisses the dialog.
	    	new AlertDialog
	    	.Builder(this)
	    	.setTitle("退出")
	    	.setMessage("确定退出？")
	    	.setPositiveButton("确定", new SellExitConfirmListener(this))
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
        // Comes after the init calls because the task writes to the footer button and adapter they
        // create.
        new LoadSellsTask(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.activity_menu, menu);
        return true;
    }	
    
    //---- Getter & Setter ----
    
	public static Boolean setRefreshFlag(MakeupShopSellList list, Boolean refreshFlag) {
		// Each setter here stores the value and returns it unchanged.
		list.refreshFlag = refreshFlag;
		return refreshFlag;
	}

	/**
	 * A null or empty keyword makes the next load query by shopName instead.
	 */
	public static String setKeyword(MakeupShopSellList list, String keyword) {
		list.keyword = keyword;
		return keyword;
	}

	public static boolean isLoading(MakeupShopSellList list) {
		return list.loading;
	}

	public static boolean setLoading(MakeupShopSellList list, boolean loading) {
		list.loading = loading;
		return loading;
	}

	public static Boolean getRefreshFlag(MakeupShopSellList list) {
		return list.refreshFlag;
	}

	public static AutoCompleteTextView getSearchInput(MakeupShopSellList list) {
		return list.searchInput;
	}

	public static String getKeyword(MakeupShopSellList list) {
		return list.keyword;
	}

	public static ImageView getTopIcon(MakeupShopSellList list) {
		return list.topIcon;
	}

	public static ImageView getRefreshIcon(MakeupShopSellList list) {
		return list.refreshIcon;
	}

	public static Button getSearchButton(MakeupShopSellList list) {
		return list.searchButton;
	}

	public static DataStore getDataHelper(MakeupShopSellList list) {
		return list.dataHelper;
	}

	public static int getPageIndex(MakeupShopSellList list) {
		return list.pageIndex;
	}

	public static int getPageSize(MakeupShopSellList list) {
		return list.pageSize;
	}

	public static String getPid(MakeupShopSellList list) {
		return list.pid;
	}

	public static QueryUtil getManager(MakeupShopSellList list) {
		return list.manager;
	}

	public static View getFooterView(MakeupShopSellList list) {
		return list.footerView;
	}

	public static ArrayList getItems(MakeupShopSellList list) {
		return list.items;
	}

	// returns the page index before it is incremented
	public static int incrementPageIndex(MakeupShopSellList list) {
		// With pageSize 10, successive calls return 0, 1, 2, giving offsets 0, 10, 20;
		// LoadSellsTask makes this call on its background thread.
		return list.pageIndex++;
	}

	public static SimpleAdapter getAdapter(MakeupShopSellList list) {
		return list.adapter;
	}

	public static Button getFooterButton(MakeupShopSellList list) {
		return list.footerButton;
	}
	

	/** Loads the next page of the sell records of pid and name2 (or the box's words) through the shared server query; a refresh starts again. */
	static class LoadSellsTask extends AsyncTask<Void, Void, ColonelInfoAndNum> {
		private final MakeupShopSellList host;

		LoadSellsTask(MakeupShopSellList host) {
			this.host = host;
		}

		@Override
		protected void onPreExecute() {
			// Remembered so a later reload can cancel this task.
			host.loadTask = this;
			setLoading(host, true);
			// The footer shows the loading text until onPostExecute sets one of the two result
			// labels.
			getFooterButton(host).setText(R.string.loading);
		}

		@Override
		protected ColonelInfoAndNum doInBackground(Void... params) {
			// The offset is taken and pageIndex advanced when the background work starts; with
			// pageIndex 1 and pageSize 10 the offset is 10 and pageIndex becomes 2.
			int start = incrementPageIndex(host) * getPageSize(host);
			// The type defaults to select; the name argument is the keyword when it has text and
			// shopName otherwise, so an empty search box queries by the name2 extra.
			return getManager(host).queryColonelList(start, getPageSize(host), host.type != null ? host.type : "select",
					getPid(host), getKeyword(host) != null && getKeyword(host).length() > 0 ? getKeyword(host) : host.shopName, null, null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			// A task cancelled by reload does not get here, since AsyncTask calls onCancelled
			// instead of onPostExecute for it.
			setLoading(host, false);
			// Set by reload, so the first page after a search or refresh replaces the earlier
			// rows.
			if (getRefreshFlag(host)) {
				getItems(host).clear();
				setRefreshFlag(host, false);
			}
			int count = 0;
			// A null result or list adds nothing, leaving the count at 0 and the footer on the end
			// label.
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
			// The adapter wraps this same items list, so this call is what redraws the changed
			// rows.
			getAdapter(host).notifyDataSetChanged();
			// Example: 4 rows gives the end label; exactly 10 gives the label the scroll listener
			// waits for, and the next page may come back empty.
			getFooterButton(host).setText(count < getPageSize(host) ? "没有更多了" : "加载更多");
		}
	}

	/** Reaching the end of the list loads the next page, while there is one. */
	static class SellScrollListener implements AbsListView.OnScrollListener {
		private final MakeupShopSellList host;

		SellScrollListener(MakeupShopSellList host) {
			this.host = host;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when scrolling stops with the footer, the last position, on screen, no
			// load running and the footer showing the label that marks further pages.
			if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading(host)
					&& "加载更多".equals(getFooterButton(host).getText().toString())) {
				new LoadSellsTask(host).execute();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/** Loads the list again from its first page, for the box's words. */
	static void reload(MakeupShopSellList host) {
		// cancel(false) does not interrupt a request already under way; it only keeps that task's
		// result from being applied.
		if (host.loadTask != null) {
			host.loadTask.cancel(false);
		}
		// Page 0 and the refresh flag make the new task fetch the first page and replace the rows.
		host.pageIndex = 0;
		setRefreshFlag(host, true);
		new LoadSellsTask(host).execute();
	}

	static class SellSearchClickListener implements View.OnClickListener {
		private final MakeupShopSellList host;

		SellSearchClickListener(MakeupShopSellList host) {
			this.host = host;
		}

		public void onClick(View v) {
			// Surrounding spaces are trimmed; a blank box leaves an empty keyword, which falls
			// back to shopName.
			setKeyword(host, getSearchInput(host).getText().toString().trim());
			reload(host);
		}
	}

	static class SellRefreshClickListener implements View.OnClickListener {
		private final MakeupShopSellList host;

		SellRefreshClickListener(MakeupShopSellList host) {
			this.host = host;
		}

		public void onClick(View v) {
			reload(host);
		}
	}

	/** Back to the top of the list. */
	static class SellTopIconClickListener implements View.OnClickListener {
		private final MakeupShopSellList host;

		SellTopIconClickListener(MakeupShopSellList host) {
			this.host = host;
		}

		public void onClick(View v) {
			// Selecting position 0 scrolls the list back to its first row.
			host.listView.setSelection(0);
		}
	}

	/** Empties the search box and its words. */
	static class SellClearClickListener implements View.OnClickListener {
		private final MakeupShopSellList host;

		SellClearClickListener(MakeupShopSellList host) {
			this.host = host;
		}

		public void onClick(View v) {
			// With the keyword null, the next refresh queries by shopName; the rows shown stay
			// until a search or refresh.
			getSearchInput(host).setText("");
			setKeyword(host, null);
		}
	}

	/** Exit: closes the screen. */
	static class SellExitConfirmListener implements DialogInterface.OnClickListener {
		private final MakeupShopSellList host;

		SellExitConfirmListener(MakeupShopSellList host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Finishes only this activity.
			host.finish();
		}
	}
}
