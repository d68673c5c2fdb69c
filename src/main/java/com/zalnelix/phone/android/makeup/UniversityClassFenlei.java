/*
 * Shows class categories as an expandable list of sub-categories and sends taps and searches to
 * UniversityClass. onCreate reads the user id and the "name" extra, creates the result list, gets
 * the QueryUtil instance and starts LoadCategoriesTask, then wires the search box, header images
 * and tabs. The task queries the categories and each one's sub-category names off the UI thread,
 * then builds the list on the UI thread and appends it to the layout root. The nested listener and
 * task classes hold the activity as host and reach its private fields through the static get/set
 * pairs. The back key and back images go to HomeNew.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;


import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;

public class UniversityClassFenlei extends Activity{
    public static final String LOG_TAG = "ColonelList";
	static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    private int pageIndex = 0;
    private int pageSize = 10;
    private QueryUtil classManager = null;
    private ArrayList categories = null;
    private ArrayList items;
    private ArrayList groups = null;
    private ListView listView = null;
    private View contentRoot = null;
    private Button actionButton;
    private ExpandableListView expandableListView;
    private SimpleExpandableListAdapter expandableAdapter;
    private boolean loading = true;
    private boolean loaded = false;
    /**
     * SearchClickListener4 rejects a search while this is false, with the same toast as an empty
     * keyword.
     */
    private Boolean searchEnabled=true;
    private String searchKeyword;
    private AutoCompleteTextView searchInput;
    private Button searchButton;
    /**
     * Row maps keep their text under "dest", which the adapter copies into the R.id.dest view; the
     * same pair serves group and child rows, so every map built in LoadCategoriesTask must use
     * this key.
     */
    private final String[] fromKeys = {"dest"};
    private final int[] toViewIds = { R.id.dest };
    /**
     * Handed to queryDistsAndTypes by LoadCategoriesTask; initResultList must create it before
     * loadCategories runs.
     */
    private ArrayList resultList = null;
    
    private String currentId = null;
    private ImageView headerImage = null;
    private ImageView imageLeft;
    private ImageView imageRight;
    public int selectedIndex = 0;
    public String currentCategory = null;
    private String userId = "";
    private SharedPreferences prefs;
	private LinearLayout layoutFirst;
	private LinearLayout layoutSecond;
	private LinearLayout layoutThird;
	private LinearLayout layoutFourth;
	private LinearLayout layoutFifth;
	private LinearLayout layoutHidden;
	/**
	 * Group rows of the expandable list; secondList holds at index i the child rows of group i,
	 * and onChildClick relies on that alignment.
	 */
	private List firstList=null;
	private List secondList=null;
	private String collegeName;
	private String extraLabel;

	// Accessors used by the listener and task classes.
	public static View setContentRoot(UniversityClassFenlei fenlei, View view) {
		// Each setter returns its argument, so onPostExecute and SearchClickListener4 can store a
		// value and use it in one expression.
		fenlei.contentRoot = view;
		return view;
	}

	public static Button setActionButton(UniversityClassFenlei fenlei, Button button) {
		fenlei.actionButton = button;
		return button;
	}

	public static ExpandableListView setExpandableListView(UniversityClassFenlei fenlei, ExpandableListView view) {
		fenlei.expandableListView = view;
		return view;
	}

	public static SimpleExpandableListAdapter setExpandableAdapter(UniversityClassFenlei fenlei, SimpleExpandableListAdapter adapter) {
		fenlei.expandableAdapter = adapter;
		return adapter;
	}

	public static Boolean setSearchEnabled(UniversityClassFenlei fenlei, Boolean enabled) {
		fenlei.searchEnabled = enabled;
		return enabled;
	}

	public static String setSearchKeyword(UniversityClassFenlei fenlei, String keyword) {
		fenlei.searchKeyword = keyword;
		return keyword;
	}

	/**
	 * Null until initResultList runs in onCreate.
	 */
	public static ArrayList getResultList(UniversityClassFenlei fenlei) {
		return fenlei.resultList;
	}

	public static List setFirstList(UniversityClassFenlei fenlei, List list) {
		fenlei.firstList = list;
		return list;
	}

	public static List setSecondList(UniversityClassFenlei fenlei, List list) {
		fenlei.secondList = list;
		return list;
	}

	public static QueryUtil getClassManager(UniversityClassFenlei fenlei) {
		return fenlei.classManager;
	}

	public static View getContentRoot(UniversityClassFenlei fenlei) {
		return fenlei.contentRoot;
	}

	public static ExpandableListView getExpandableListView(UniversityClassFenlei fenlei) {
		return fenlei.expandableListView;
	}

	public static Button getActionButton(UniversityClassFenlei fenlei) {
		return fenlei.actionButton;
	}

	public static List getFirstList(UniversityClassFenlei fenlei) {
		return fenlei.firstList;
	}

	public static List getSecondList(UniversityClassFenlei fenlei) {
		return fenlei.secondList;
	}

	public static SimpleExpandableListAdapter getExpandableAdapter(UniversityClassFenlei fenlei) {
		return fenlei.expandableAdapter;
	}

	public static String getUserId(UniversityClassFenlei fenlei) {
		return fenlei.userId;
	}

	public static Boolean getSearchEnabled(UniversityClassFenlei fenlei) {
		return fenlei.searchEnabled;
	}

	public static AutoCompleteTextView getSearchInput(UniversityClassFenlei fenlei) {
		return fenlei.searchInput;
	}

	public static String getSearchKeyword(UniversityClassFenlei fenlei) {
		return fenlei.searchKeyword;
	}

	public static ImageView getHeaderImage(UniversityClassFenlei fenlei) {
		return fenlei.headerImage;
	}

	public static ImageView getImageLeft(UniversityClassFenlei fenlei) {
		return fenlei.imageLeft;
	}

	public static LinearLayout getLayoutFourth(UniversityClassFenlei fenlei) {
		return fenlei.layoutFourth;
	}

	public static LinearLayout getLayoutFirst(UniversityClassFenlei fenlei) {
		return fenlei.layoutFirst;
	}

	public static LinearLayout getLayoutSecond(UniversityClassFenlei fenlei) {
		return fenlei.layoutSecond;
	}

	public static LinearLayout getLayoutThird(UniversityClassFenlei fenlei) {
		return fenlei.layoutThird;
	}

	public static LinearLayout getLayoutFifth(UniversityClassFenlei fenlei) {
		return fenlei.layoutFifth;
	}

	public static LinearLayout getLayoutHidden(UniversityClassFenlei fenlei) {
		return fenlei.layoutHidden;
	}
    
    private void initSearchViews(){
    	
        // Both ids come from list_colonel, so this must follow setContentView.
        searchButton = (Button) findViewById(R.id.search_button);
        searchInput =  (AutoCompleteTextView) findViewById(R.id.search_input);

        // The listener reads the input text when tapped, not here.
        searchButton.setOnClickListener(new SearchClickListener4(UniversityClassFenlei.this));
    }
    
	private void initResultList() {
        // Created before loadCategories so the background task never receives a null list.
        resultList = new ArrayList();
        loading = false;
    }
	/**
	 * Sets the title and returns at once; the category list appears only when LoadCategoriesTask
	 * reaches onPostExecute.
	 */
	private void loadCategories() {
				TextView tv = (TextView) findViewById(R.id.title);
				tv.setText("我要化妆");
			// An AsyncTask can run only once, so each call builds a new task.
			LoadCategoriesTask task = new LoadCategoriesTask(this);
			task.execute();	
	}
	
	private void initImageButtons(){

		headerImage = (ImageView) findViewById(R.id.header_image);
		// The header image and the left button both act as the back key; the right button opens
		// the options menu.
		headerImage.setOnClickListener(new BackPressListener(UniversityClassFenlei.this));

		imageLeft = (ImageView) findViewById(R.id.header_left_button);
		imageLeft.setOnClickListener(new ImageLeftClickListener(UniversityClassFenlei.this));

		imageRight = (ImageView) findViewById(R.id.header_right_btn);
		imageRight.setOnClickListener(new ImageRightClickListener(UniversityClassFenlei.this));
	}

	/**
	 * The five tabs only swap backgrounds when tapped; none of them reloads the list.
	 */
	private void initLayouts(){		
		layoutFirst = (LinearLayout) findViewById(R.id.layout_first);	
		layoutFirst.setOnClickListener(new LayoutFirstClickListener(UniversityClassFenlei.this));

		layoutSecond = (LinearLayout) findViewById(R.id.layout_second);	
		layoutSecond.setOnClickListener(new LayoutSecondClickListener(UniversityClassFenlei.this));

		layoutThird = (LinearLayout) findViewById(R.id.layout_third);	
		layoutThird.setOnClickListener(new LayoutThirdClickListener(UniversityClassFenlei.this));
		
		layoutFourth = (LinearLayout) findViewById(R.id.layout_fourth);	
		// The fourth tab starts out marked chosen, the same look LayoutFirstClickListener gives a
		// tapped tab.
		layoutFourth.setBackgroundDrawable(getResources().getDrawable(R.drawable.d64));
		layoutFourth.setOnClickListener(new LayoutFourthClickListener(UniversityClassFenlei.this));
		
		layoutFifth = (LinearLayout) findViewById(R.id.layout_fifth);	
		layoutFifth.setOnClickListener(new LayoutFifthClickListener(UniversityClassFenlei.this));
		
		layoutHidden = (LinearLayout) findViewById(R.id.layout_hidden);	
		// Starts hidden, and its own listener hides it again when touched.
		layoutHidden.setVisibility(View.GONE);
		layoutHidden.setOnClickListener(new HiddenLayoutClickListener(UniversityClassFenlei.this));
	}
	
    private void readIntentName() {
        try {
            Intent intent = getIntent();
            // collegeName stays null when the extra is missing; an exception is only logged.
            collegeName = intent.getStringExtra("name");
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }
	
	
	 @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_colonel);
        // Empty string when no "uid" preference is stored.
        userId = PreferenceHelper.getString(this, "uid", "");
        
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);

        readIntentName();
    	initResultList();
		// Must be set before loadCategories, since doInBackground reads it through
		// getClassManager.
		classManager = QueryUtil.getInstance(UniversityClassFenlei.this);
        loadCategories();
        initSearchViews();
        initImageButtons();
        // onPostExecute runs on the UI thread only after onCreate returns, so these views exist
        // before the list is added.
        initLayouts();
       
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_main, menu);
        return true;
    }
	@Override
	protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy()");
		super.onDestroy();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back does not return to the previous screen: it starts HomeNew, finishes this activity
        // and returns true so the key is consumed; other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            intent.setClass(UniversityClassFenlei.this, HomeNew.class);
            startActivity(intent);
            finish();
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, listed or not.
        switch (item.getItemId()) {
        	case R.id.menu_settings:
        		this.startActivity(new Intent(this, Setting.class));
        		break;
        	case R.id.menu_checkupdates:
        		ServiceManager.viewNotificationSettings(this);
        		break;
        	case R.id.menu_exit:
        		// Only the confirm button acts; a null listener on cancel just dismisses the
        		// dialog.
        		new AlertDialog.Builder(UniversityClassFenlei.this)  
        		.setTitle("退出")  
        		.setMessage("确定退出？")  
        		.setPositiveButton("确定",new LogoutConfirmListener2(UniversityClassFenlei.this))  
        		.setNegativeButton("取消",null)  
        		.show();
        		break;
        }
        return true;
    }

    @Override
    public void onPause() {
        Log.i(LOG_TAG, "onPause()");
        super.onPause();
        // Paired with the call in onResume so the analytics agent sees each visible stretch of
        // this screen.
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

	/**
	 * Loads the class categories with their counts, then each one's sub-categories, and shows them
	 * as an expandable list under the tabs; a sub-category opens its classes.
	 */
	static class LoadCategoriesTask extends AsyncTask<Void, Void, ArrayList> implements ExpandableListView.OnChildClickListener {
		private final UniversityClassFenlei host;
		/**
		 * Filled on the background thread and read in onPostExecute on the UI thread; it gets one
		 * list per group, empty when getTwoClass returns null, so child list i always belongs to
		 * group i.
		 */
		private final ArrayList children = new ArrayList();

		LoadCategoriesTask(UniversityClassFenlei host) {
			this.host = host;
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			QueryUtil manager = getClassManager(host);
			// A null result stands for failure; onPostExecute then shows a toast and builds
			// nothing.
			ArrayList groups = manager.queryDistsAndTypes(null, getResultList(host));
			for (int i = 0; groups != null && i < groups.size(); i++) {
				ArrayList rows = new ArrayList();
				// The count suffix is stripped first, so the query gets the bare category name.
				ArrayList<String> names = manager.getTwoClass(groupName(groups, i));
				for (int j = 0; names != null && j < names.size(); j++) {
					HashMap row = new HashMap();
					// Only the text before the first "--" is kept: "A--B" shows as "A", and a name
					// without "--" stays whole.
					row.put("dest", names.get(j).split("--")[0]);
					rows.add(row);
				}
				children.add(rows);
			}
			return groups;
		}

		/** "Lips (12)" is the category "Lips". */
		static String groupName(List groups, int position) {
			// A name without "(" comes back whole but trimmed; a row without "dest" throws
			// NullPointerException.
			return ((String) ((HashMap) groups.get(position)).get("dest")).split("\\(")[0].trim();
		}

		@Override
		protected void onPostExecute(ArrayList groups) {
			// On failure the screen keeps its tabs and search box but never gets a list.
			if (groups == null) {
				Toast.makeText(host, "网络连接失败", Toast.LENGTH_SHORT).show();
				return;
			}
			setFirstList(host, groups);
			setSecondList(host, children);
			// A fresh ExpandableListView is made in code, not taken from the layout.
			ExpandableListView list = setExpandableListView(host, new ExpandableListView(host));
			list.setAdapter(setExpandableAdapter(host, new SimpleExpandableListAdapter(host,
					getFirstList(host), R.layout.university_fenlei_item, host.fromKeys, host.toViewIds,
					getSecondList(host), R.layout.university_fenlei_item, host.fromKeys, host.toViewIds)));
			list.setOnChildClickListener(this);
			// The first child of the content frame is the root inflated from list_colonel; the
			// list goes after its existing children, and height 0 with weight 1 makes it take the
			// height they leave when that root is a vertical LinearLayout.
			ViewGroup root = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
			root.addView(setContentRoot(host, list), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
			// Both names come from the stored lists: the group text with its count stripped as
			// "name", the shown child text as "name2"; returning true marks the tap handled.
			Intent intent = new Intent(host, UniversityClass.class);
			intent.putExtra("favtype", "makeup");
			intent.putExtra("type", "select");
			intent.putExtra("name", groupName(getFirstList(host), group));
			intent.putExtra("name2", (String) ((HashMap) ((List) getSecondList(host).get(group)).get(child)).get("dest"));
			host.startActivity(intent);
			return true;
		}
	}

	/** Searches the classes by name. */
	static class SearchClickListener4 implements View.OnClickListener {
		private final UniversityClassFenlei host;

		SearchClickListener4(UniversityClassFenlei host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// The trimmed text is stored on the host, so input of only spaces counts as empty.
			String text = setSearchKeyword(host, getSearchInput(host).getText().toString().trim());
			if (text.length() == 0 || !getSearchEnabled(host)) {
				Toast.makeText(host, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(host, UniversityClass.class);
			intent.putExtra("favtype", "makeup");
			intent.putExtra("type", "SearchList");
			// Unlike a child tap, a search sends type "SearchList" and the keyword as "name", with
			// no "name2".
			intent.putExtra("name", text);
			host.startActivity(intent);
		}
	}

	/** Back, as the back key does: to the hub. */
	static class BackPressListener implements View.OnClickListener {
		final UniversityClassFenlei host;

		BackPressListener(UniversityClassFenlei host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// Sends a synthetic back key to onKeyDown so this image takes the same HomeNew route
			// as the hardware key.
			host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	static class ImageLeftClickListener extends BackPressListener {
		/**
		 * Keeps the inherited back behaviour unchanged.
		 */
		ImageLeftClickListener(UniversityClassFenlei host) {
			super(host);
		}
	}

	/** The menu button opens the options menu. */
	static class ImageRightClickListener extends BackPressListener {
		ImageRightClickListener(UniversityClassFenlei host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			host.openOptionsMenu();
		}
	}

	/** A tab marks itself chosen with the d64 background and clears the others. */
	static class LayoutFirstClickListener implements View.OnClickListener {
		final UniversityClassFenlei host;

		LayoutFirstClickListener(UniversityClassFenlei host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// The hidden layout is not in this array, so a tab tap never touches its background.
			LinearLayout[] tabs = { getLayoutFirst(host), getLayoutSecond(host), getLayoutThird(host),
					getLayoutFourth(host), getLayoutFifth(host) };
			for (LinearLayout tab : tabs) {
				// Compares by identity with the tapped view: tapping the third tab gives it d64
				// and clears the other four.
				tab.setBackgroundDrawable(tab == v ? host.getResources().getDrawable(R.drawable.d64) : null);
			}
		}
	}

	static class LayoutSecondClickListener extends LayoutFirstClickListener {
		LayoutSecondClickListener(UniversityClassFenlei host) {
			super(host);
		}
	}

	static class LayoutThirdClickListener extends LayoutFirstClickListener {
		LayoutThirdClickListener(UniversityClassFenlei host) {
			super(host);
		}
	}

	static class LayoutFourthClickListener extends LayoutFirstClickListener {
		LayoutFourthClickListener(UniversityClassFenlei host) {
			super(host);
		}
	}

	static class LayoutFifthClickListener extends LayoutFirstClickListener {
		LayoutFifthClickListener(UniversityClassFenlei host) {
			super(host);
		}
	}

	/** The hidden layout hides itself again when touched. */
	static class HiddenLayoutClickListener extends LayoutFirstClickListener {
		/**
		 * Overrides the tab behaviour, so tapping this layout changes no tab background.
		 */
		HiddenLayoutClickListener(UniversityClassFenlei host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			getLayoutHidden(host).setVisibility(View.GONE);
		}
	}

	/** Closes every registered screen and this one. */
	static class LogoutConfirmListener2 implements DialogInterface.OnClickListener {
		private final UniversityClassFenlei host;

		LogoutConfirmListener2(UniversityClassFenlei host) {
			this.host = host;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Each registered entry is cast to Activity; the host is finished afterwards in any
			// case.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}
}
