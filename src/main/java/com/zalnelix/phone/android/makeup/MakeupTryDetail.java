/*
 * Shows one try-out offer, passed in the starting intent as a ColonelInfo, in a tab activity: its
 * fields, a star rating from its grade, a gallery of its pictures, four share buttons and a button
 * that opens its page. onCreate first reads the intent and the shared caches, then builds the
 * tabs, text, buttons, shares, gallery, rating, search and list, several of which read
 * colonelInfo, and last starts a background task that reports the view. Under the detail, a
 * keyword search fills a paged list: loadPage queries on a worker thread and appends rows on the
 * UI thread. The enabled flag stops scrolling and 更多 from starting another load while one runs,
 * and after a short page. The static nested listeners reach the activity's private state mostly
 * through the static accessors that take the instance. The first gallery picture is also kept in
 * the shared soft image cache, from which getThumbnailBytes makes PNG bytes.
 */
package com.zalnelix.phone.android.makeup;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.view.animation.Animation;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.mobclick.android.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.UserUtils;
import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.util.CallBack;
import com.zalnelix.phone.android.makeup.util.AsyncImageProductLoader;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

public class MakeupTryDetail extends TabActivity {
	public static final String TAG = "ColonelList";
	public static final int ACTION_1 = 1;
	public static final int ACTION_2 = 2;
	public static final int ACTION_3 = 3;
	public static final int ACTION_4 = 4;
	public static final int ACTION_5 = 5;
	public static final int ACTION_6 = 6;
	/**
	 * Zero-based index of the next list page to fetch; nextPage returns it and then moves it on,
	 * and a new search sets it back to 0.
	 */
	private int page = 0;
	/**
	 * Rows asked for per query; a result whose num is below this stops further paging.
	 */
	private int pageSize = 10;
	private QueryUtil listLoader = null;
	/**
	 * Backing rows of the search list, each a map with name and comment keys; the SimpleAdapter
	 * reads this same list, so rows are added only on the UI thread and followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList listData = null;
	private ArrayList pendingList = null;


	private ListView listView = null;

	private View footerView = null;
	private Button loadMoreButton;

	private boolean firstLoad = true;
	private boolean refreshing = false;

	private String type = null;
	/**
	 * fromKeys and toIds pair by index: a row's name goes to the item name view and its comment to
	 * the item comment view.
	 */
	private final String[] fromKeys = { "name", "comment" };
	private final int[] toIds = { R.id.product_list_item_name, R.id.product_list_item_comment };
	private String subject = null;
	/**
	 * Gate for loads started by scrolling or 更多: cleared when a load starts and set again only
	 * when the result is non-null and its num reaches pageSize.
	 */
	private Boolean enabled = true;

	/**
	 * Null until the first search, and the scroll and 更多 listeners load nothing while it is null.
	 */
	private String keyword;

	private String productName;
	private String productId = null;
	/**
	 * The offer shown, taken from the intent's productClass extra; most setup methods and the
	 * nested listeners dereference it.
	 */
	public  ColonelInfo colonelInfo =null;
	Gallery gallery = null;
	private SpinnerAdapter galleryAdapter = null;
	private int selectedPosition = 0;


	public LinearLayout infoLayout = null;
	public LinearLayout typeLayout = null;
	public LinearLayout brandLayout = null;
	public LinearLayout contentLayout = null;
	public LinearLayout dateLayout = null;
	public LinearLayout descLayout = null;


	TextView typeText = null;
	TextView cosmeticsTypeText = null;
	TextView brandText = null;
	TextView nameLabel = null;
	TextView countText = null;

	TextView commentText = null;
	TextView contentText = null;

	TextView priceText =null;
	TextView peopleText=null;
	TextView titleText =null;
	TextView extraText=null;
	TextView startText=null;
	TextView endText=null;
	



	private TabHost tabHost;
	private TabWidget tabWidget;

	/**
	 * Reflective handles on the tab widget's strip drawables, filled by initTabs.
	 */
	Field leftStripField;
	Field rightStripField;


	private HashMap tempMap;

	private LinearLayout footerLayout = null;

	private void bindColonelInfo() {
		infoLayout = (LinearLayout) this.findViewById(R.id.product_layout);
		// The info block and the description row start hidden, and contentLayout is hidden at the
		// end, so only the other rows show. For each of type, cosmetics_type, cosmetics_brand,
		// cosmetics_name and cosmetics_price that is null or empty, the separator lines tied to
		// that field are hidden, not its text.
		infoLayout.setVisibility(View.GONE);
		typeLayout = (LinearLayout) this.findViewById(R.id.product_layout_1);
		brandLayout = (LinearLayout) this.findViewById(R.id.product_layout_2);
		contentLayout = (LinearLayout) this.findViewById(R.id.product_layout_3);
		descLayout = (LinearLayout) this.findViewById(R.id.product_layout_4);

		descLayout.setVisibility(View.GONE);
		dateLayout = (LinearLayout) this.findViewById(R.id.product_layout_0);
		priceText=(TextView) findViewById(R.id.price);
		typeText = (TextView) findViewById(R.id.type_text);
		cosmeticsTypeText = (TextView) findViewById(R.id.product_list_item_comment);
		brandText = (TextView) findViewById(R.id.brand_text);
		titleText = (TextView) findViewById(R.id.top_title);
		peopleText =(TextView) findViewById(R.id.number_textview);
		startText=(TextView) findViewById(R.id.start_text);
		endText=(TextView) findViewById(R.id.end_text);
		
		contentText = (TextView) findViewById(R.id.content_text);
		commentText = (TextView) findViewById(R.id.comment);

		if ("".equals(colonelInfo.type) || colonelInfo.type == null) {
			this.findViewById(R.id.product_layout_1_line).setVisibility(View.GONE);
			this.findViewById(R.id.product_layout_2_line_0).setVisibility(View.GONE);
		}
		if ("".equals(colonelInfo.cosmetics_type) || colonelInfo.cosmetics_type == null) {
			this.findViewById(R.id.product_layout_2_line).setVisibility(View.GONE);
			this.findViewById(R.id.product_layout_3_line_0).setVisibility(View.GONE);
		}
		if ("".equals(colonelInfo.cosmetics_brand) || colonelInfo.cosmetics_brand == null) {
			this.findViewById(R.id.product_layout_3_line).setVisibility(View.GONE);
			this.findViewById(R.id.product_layout_2_line_2).setVisibility(View.GONE);
		}
		if ("".equals(colonelInfo.cosmetics_name) || colonelInfo.cosmetics_name == null) {
			this.findViewById(R.id.product_layout_1_line_1).setVisibility(View.GONE);
			this.findViewById(R.id.product_layout_2_line_3).setVisibility(View.GONE);
		}
		if ("".equals(colonelInfo.cosmetics_price) || colonelInfo.cosmetics_price == null) {
			this.findViewById(R.id.product_layout_2_line_4).setVisibility(View.GONE);
			
		}
		typeText.setText(colonelInfo.type);
		cosmeticsTypeText.setText(colonelInfo.cosmetics_type);
		brandText.setText(colonelInfo.cosmetics_brand);
		titleText.setText(colonelInfo.title);
		// cosmetics_name is shown with the 元 suffix and cosmetics_price with 人; a null field reads
		// as null followed by the suffix, e.g. null元.
		priceText.setText(colonelInfo.cosmetics_name+"元");
		peopleText.setText(colonelInfo.cosmetics_price+"人");
		startText.setText("开始:"+colonelInfo.age);
		endText.setText("结束:"+colonelInfo.buytime);
		contentText.setText(dataStore.formatContent(colonelInfo.content));
		contentLayout.setVisibility(View.GONE);
	}


	private Animation fadeIn = null;
	private Animation fadeOut = null;

	private ImageView shareSecondView;
	private ImageView shareFourthView;
	private ImageView shareThirdView;
	private ImageView shareFirstView;

	/**
	 * Builds one share text from the title and the img address and gives that same string to all
	 * four share listeners; the third and fourth listeners sit on the share_4 and share_5 views.
	 */
	private void initShareViews() {
		String description="我发现"+colonelInfo.title+"的试用，快来申请："+colonelInfo.img;
		shareFirstView = (ImageView) findViewById(R.id.share_1);
		shareFirstView.setOnClickListener(new ShareFirstListener(this, description));

		shareSecondView = (ImageView) findViewById(R.id.share_2);
		shareSecondView.setOnClickListener(new ShareSecondListener(this, description));

		shareThirdView = (ImageView) findViewById(R.id.share_4);
		shareThirdView.setOnClickListener(new ShareThirdListener(this, description));
		
		shareFourthView = (ImageView) findViewById(R.id.share_5);
		shareFourthView.setOnClickListener(new ShareFourthListener(this, description));
	}

	ImageView shareImageView = null;
	private ImageView thumbView;
	ImageView nextImageView = null;
	private ImageView backImage;
	private Button searchButton;
	private AutoCompleteTextView searchInput;
	private Button hiddenButton;
	private ImageView pictureView = null;

	/**
	 * Wires the back icon, the 更多 button, the action button and the bottom bar's update icon. The
	 * 更多 button and the user-info bar start hidden, and the button keeps its listener while
	 * hidden.
	 */
	private void initButtons() {
		
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(new ImageBackClickListener(this));

		hiddenButton = (Button) findViewById(R.id.button_more);
		hiddenButton.setVisibility(View.GONE);
		hiddenButton.setOnClickListener(new HiddenButtonClickListener(this));


		actionButton = (Button) findViewById(R.id.action);
		actionButton.setOnClickListener(new ActionClickListener(this));

		//bottom
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.tab);
		LinearLayout updateBar = (LinearLayout) findViewById(R.id.ueerinfo);
		updateBar.setVisibility(View.GONE);
		ImageView updateMe = (ImageView) findViewById(R.id.update);
		updateMe.setOnClickListener(new ImageClickListener(this));

	}
	
	
	/**
	 * The static getters and setters from here on give the static nested classes access to this
	 * activity's private fields; each setter returns the value it stored.
	 */
	public static  boolean isFirstLoad(MakeupTryDetail instance) {
		return instance.firstLoad;
	}


	public static boolean setFirstLoad(MakeupTryDetail instance, boolean firstLoad) {
		instance.firstLoad = firstLoad;
		return firstLoad;
	}


	public static int setSelectedPosition(MakeupTryDetail instance, int selectedPosition) {
		instance.selectedPosition = selectedPosition;
		return selectedPosition;
	}


	public static  Boolean isEnabled(MakeupTryDetail instance) {
		return instance.enabled;
	}


	public static  Boolean setEnabled(MakeupTryDetail instance, Boolean enabled) {
		instance.enabled = enabled;
		return enabled;
	}


	public static  String getType(MakeupTryDetail instance) {
		return instance.type;
	}


	public static String setType(MakeupTryDetail instance, String type) {
		instance.type = type;
		return type;
	}


	public static  String getProductName(MakeupTryDetail instance) {
		return instance.productName;
	}


	public static String getProductId(MakeupTryDetail instance) {
		return instance.productId;
	}


	public static  String getKeyword(MakeupTryDetail instance) {
		return instance.keyword;
	}


	public static String setKeyword(MakeupTryDetail instance, String keyword) {
		instance.keyword = keyword;
		return keyword;
	}


	public static  UserUtils getShareController(MakeupTryDetail instance) {
		return instance.shareController;
	}


	public static UserInfo getUserInfo(MakeupTryDetail instance) {
		return instance.userInfo;
	}


	public static  AutoCompleteTextView getSearchInput(MakeupTryDetail instance) {
		return instance.searchInput;
	}


	public static  TabWidget getTabWidget(MakeupTryDetail instance) {
		return instance.tabWidget;
	}


	public static int getPage(MakeupTryDetail instance) {
		return instance.page;
	}

	/**
	 * Post-increment: returns the current page and then advances it, so from page 0 successive
	 * calls give 0, 1, 2.
	 */
	public static int nextPage(MakeupTryDetail instance) {
		return instance.page++;
	}


	public static QueryUtil getListLoader(MakeupTryDetail instance) {
		return instance.listLoader;
	}


	public static ArrayList getListData(MakeupTryDetail instance) {
		return instance.listData;
	}


	public static ArrayList getCachedList(MakeupTryDetail instance) {
		return instance.cachedList;
	}


	public static SimpleAdapter getListAdapter(MakeupTryDetail instance) {
		return instance.listAdapter;
	}

	public static Button getLoadMoreButton(MakeupTryDetail instance) {
		return instance.loadMoreButton;
	}

	public static View getFooterView(MakeupTryDetail instance) {
		return instance.footerView;
	}

	public static int getPageSize(MakeupTryDetail instance) {
		return instance.pageSize;
	}

	public static  ImageView getBackImage(MakeupTryDetail instance) {
		return instance.backImage;
	}

	public static  HashMap getBitmapCache(MakeupTryDetail instance) {
		return instance.bitmapCache;
	}

	public static AsyncImageProductLoader getItemHolder(MakeupTryDetail instance) {
		return instance.itemHolder;
	}

	public static SpinnerAdapter getGalleryAdapter(MakeupTryDetail instance) {
		return instance.galleryAdapter;
	}

	/**
	 * Reads the type, name, id and productClass extras. Any exception is logged and swallowed,
	 * which leaves the fields not yet reached null, while onCreate goes on to use colonelInfo and
	 * productId.
	 */
	private void readIntent() {
		try {
			Intent intent = getIntent();
			type = intent.getStringExtra("type");
			productName = intent.getStringExtra("name");
			productId = intent.getStringExtra("id");
			colonelInfo=(ColonelInfo)intent.getSerializableExtra("productClass");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private CallBack shareListener;
	private UserInfo userInfo = null;
	private UserUtils shareController = null;
	private RatingBar ratingBar = null;
	private DataStore dataStore = null;
	private HashMap bitmapCache = null;
	private ArrayList cachedList;
	private AsyncImageProductLoader itemHolder = null;
	private SimpleAdapter listAdapter = null;
	public Button actionButton = null;

	@Override
	public void onCreate(Bundle instance) {
		// The layout must be set before any findViewById call in the init methods below.
		super.onCreate(instance);		setContentView(R.layout.product_colonel);
		userInfo = GlobalCache.getInstance().getUserInfo();
		dataStore = DataStore.getInstance();
		shareController = new UserUtils(this, shareListener);
		
		
		// readIntent must come first, because initTabs, bindColonelInfo, initShareViews and
		// initRating all read colonelInfo.
		readIntent();
		loadCachedData();

		//---for tabView
		initTabs();
		//---for content
		bindColonelInfo();
		//---for actions and bottom view
		initButtons();
		//---share
		initShareViews();
		//---for images
		initGallery();
		initRating();
		initSearch();
		initListView();
	
		
		// Sets the user's pid to the product id with every "com" removed, e.g. com1024 becomes
		// 1024; productId comes from the id extra and must not be null here.
		userInfo.pid = productId.replace("com", "");
		// The gallery adapter asks for itemHolder only when it builds cells during layout, which
		// follows onCreate, so creating it here is early enough.
		itemHolder = new AsyncImageProductLoader();
		
		// Reports the view on a background thread; the empty array is ignored by doInBackground.
		new ColonelLoadTask(this).execute(new String[] {});

		// listLoader is read only by loadPage, which runs only after a search has set a keyword or
		// been tapped, so it is in place by then.
		listLoader = QueryUtil.getInstance(this);
		
	}

	/**
	 * Converts the grade to stars by dividing by 20, e.g. a grade of "80" gives 4.0. The grade
	 * must be an integer string, because parseInt throws NumberFormatException on null or other
	 * text, and that would end onCreate.
	 */
	private void initRating() {
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		ratingBar.setStepSize((float) 10);
		String string = colonelInfo.cosmetics_grade;
		float rating = Integer.parseInt(string) / 20.0f;
		ratingBar.setRating(rating);
	}

	/**
	 * Cells come from GalleryAdapter, which reads the picture list from colonelInfo on every call.
	 */
	private void initGallery() {
		gallery = (Gallery) findViewById(R.id.product_gallery);
		galleryAdapter = new GalleryAdapter(this, this);
		gallery.setAdapter(galleryAdapter);
	}


	/**
	 * Sets the top label to the offer's title and adds two tabs over the info_group and dest_group
	 * views. Each tab is then styled: 50 pixels tall, the product_selected_tab_background
	 * drawable, white title text and, through reflection, the divider drawable on the widget's
	 * bottom strips.
	 */
	private void initTabs() {
		TextView title = (TextView) findViewById(R.id.top_label);
		title.setText(colonelInfo.title);

		tabHost = getTabHost();

		tabWidget = tabHost.getTabWidget();
		tabHost.addTab(tabHost.newTabSpec("info").setIndicator("概述").setContent(R.id.info_group));
		tabHost.addTab(tabHost.newTabSpec("dest").setIndicator("详细介绍").setContent(R.id.dest_group));

		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).getLayoutParams().height = 50;
			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.product_selected_tab_background);
			// The tab strip itself is hidden, so tabs change only from code, as onResume does with
			// tab 0.
			tabWidget.setVisibility(View.GONE);
			TextView tv=(TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(this.getResources().getColorStateList(android.R.color.white));
			// the strip fields of TabWidget were renamed after Android 2.1
			if (Float.valueOf(Build.VERSION.RELEASE.substring(0,Math.min(3, Build.VERSION.RELEASE.length()))) <=2.1){
				// If a field does not exist on this platform or cannot be set, the exception is
				// printed and the tab keeps its default strips.
				try {
					leftStripField=tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
					rightStripField=tabWidget.getClass().getDeclaredField("mBottomRightStrip");
					if(!leftStripField.isAccessible()){
						leftStripField.setAccessible(true);
					}
					if(!rightStripField.isAccessible()){
						rightStripField.setAccessible(true);
					}
					leftStripField.set(tabWidget, getResources().getDrawable(R.drawable.product_tall_divider));
					rightStripField.set(tabWidget,getResources().getDrawable(R.drawable.product_tall_divider));
				} catch (Exception e) {

					e.printStackTrace();
				}
			}else{
				try {
					leftStripField=tabWidget.getClass().getDeclaredField("mLeftStrip");
					rightStripField=tabWidget.getClass().getDeclaredField("mRightStrip");
					if(!leftStripField.isAccessible()){
						leftStripField.setAccessible(true);
					}
					if(!rightStripField.isAccessible()){
						rightStripField.setAccessible(true);
					}
					leftStripField.set(tabWidget, getResources().getDrawable(R.drawable.product_tall_divider));
					rightStripField.set(tabWidget, getResources().getDrawable(R.drawable.product_tall_divider));
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

		}
		// Tab 0 is selected and switched to product_tab_background, the drawable TabChangeListener
		// also gives the current tab.
		tabHost.setCurrentTab(0);
		tabWidget.getChildAt(0).setBackgroundResource(R.drawable.product_tab_background);
		tabHost.setOnTabChangedListener(new TabChangeListener(this));

	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}


	public static byte[] getBitmapBytes(MakeupTryDetail instance) {
		return instance.getThumbnailBytes();
	}

	/**
	 * Returns PNG bytes of the bitmap kept under colonelInfo.type1. The result is null when there
	 * is no cache, no entry for that key, or the soft reference was cleared. GalleryAdapter puts
	 * the entry there once the first picture loads, so before that the result is also null.
	 */
	private byte[] getThumbnailBytes() {
		byte[] bs = null;
		if (bitmapCache == null) {
			return bs;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bitmapCache.containsKey(colonelInfo.type1)) {
			SoftReference softRef = (SoftReference) bitmapCache.get(colonelInfo.type1);
			if (softRef != null) {
				Bitmap theBitmap = (Bitmap) softRef.get();
				if (theBitmap != null) {
					// PNG is lossless, so the quality argument of 100 has no effect.
					theBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					bs = baos.toByteArray();
				}
			}
		}
		return bs;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.view_settings:
			startActivity(new Intent(this, Setting.class));
			break;
		case R.id.send_sms:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.home_page:
			// The 取消 button has no listener, so it only closes the dialog.
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？").setPositiveButton("确定",new ExitConfirmListener(this)).setNegativeButton("取消", null).show();
			break;
		}
		return true;
	}	

	/**
	 * Must run before initListView, which hands listData to the adapter. The list starts empty,
	 * and the cached list and bitmap map come from GlobalCache.
	 */
	private void loadCachedData() {
		listData = new ArrayList();
		cachedList = GlobalCache.getInstance().getCachedList();
		bitmapCache = GlobalContext.getInstance().getsoftImageCache();
		firstLoad = false;
	}

	private void initShareListener() {
		shareListener = new ShareCallback(this);
	}



	/**
	 * Resets the page to 0 and attaches a list whose adapter wraps listData itself, so rows
	 * appended to listData show after notifyDataSetChanged.
	 */
	private void initListView() {
		this.page = 0;

		footerView = LayoutInflater.from(this).inflate(R.layout.item_loading_footer, null);
		loadMoreButton = (Button) footerView.findViewById(R.id.load_more_btn);

		listAdapter = new SimpleAdapter(this, listData, R.layout.product_list_items, fromKeys, toIds);

		listView = (ListView) findViewById(R.id.product_list);
		// The footer is added before setAdapter, as older Android versions require; it also counts
		// in the item total that ListScrollListener checks.
		listView.addFooterView(footerView);
		// A cache color hint of 0 is transparent, so no solid color is painted behind the rows
		// while the list scrolls.
		listView.setCacheColorHint(0);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(new ListScrollListener(this));
	}





	private void initSearch() {
		searchButton = (Button) findViewById(R.id.search_button);
		searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);
		searchButton.setOnClickListener(new SearchClickListener(this));
	}


	/**
	 * MobclickAgent.onPause here pairs with MobclickAgent.onResume in onResume.
	 */
	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}




	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();

		// cachedList was taken from GlobalCache in loadCachedData, and destroying this screen
		// empties it.
		cachedList.clear();
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		// Each resume goes back to the first tab.
		tabHost.setCurrentTab(0);
		MobclickAgent.onResume(this);
	}

	/** The try-out's pictures: its picture field holds one address or several, comma separated. */
	static String[] pictures(ColonelInfo info) {
		// Null or empty gives no pictures. split drops trailing empty strings, so "a,b," gives two
		// entries, while ",a" gives an empty first entry. The string is split again on every call.
		return info.cosmetics_imgurl == null || info.cosmetics_imgurl.length() == 0 ? new String[0]
				: info.cosmetics_imgurl.split(",");
	}

	/** Reports the view of this try-out to the try counter. */
	static class ColonelLoadTask extends AsyncTask<String, Void, Void> {
		private final MakeupTryDetail instance;

		ColonelLoadTask(MakeupTryDetail instance) {
			this.instance = instance;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs on a worker thread and sends the type extra and the offer's img address;
			// nothing comes back to the UI.
			QueryUtil.getInstance(instance).doTryCount(getType(instance), instance.colonelInfo.img);
			return null;
		}
	}

	/**
	 * The gallery's pictures, each loaded when its cell is first shown; the first one is also kept
	 * under the item's type1 for the thumbnail bytes.
	 */
	static class GalleryAdapter extends BaseAdapter {
		private final Context context;
		private final MakeupTryDetail instance;

		GalleryAdapter(Context context, MakeupTryDetail instance) {
			this.context = context;
			this.instance = instance;
		}

		@Override
		public int getCount() {
			return pictures(instance.colonelInfo).length;
		}

		@Override
		public Object getItem(int position) {
			return pictures(instance.colonelInfo)[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell when it is an ImageView, otherwise makes a new one.
			final ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
			String url = pictures(instance.colonelInfo)[position];
			// The address in the tag lets the callback tell whether this cell still stands for the
			// same picture: a recycled cell gets a new tag, and a late bitmap for the old address
			// is then not drawn into it.
			image.setTag(url);
			// The default bitmap shows until the load finishes, so a recycled cell does not keep
			// showing its previous picture meanwhile.
			image.setImageBitmap(GlobalCache.getInstance().getDefaultBitmap());
			getItemHolder(instance).loadDrawable(url, new AsyncImageProductLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					// A failed load leaves the default bitmap in place and stores nothing.
					if (bitmap == null) {
						return;
					}
					// The bitmap is held through a SoftReference, so the system may reclaim it,
					// and getThumbnailBytes then returns null; each load of cell 0 replaces the
					// entry.
					if (position == 0 && getBitmapCache(instance) != null) {
						getBitmapCache(instance).put(instance.colonelInfo.type1, new SoftReference<Bitmap>(bitmap));
					}
					if (imageUrl.equals(image.getTag())) {
						image.setImageBitmap(bitmap);
					}
				}
			});
			return image;
		}
	}

	/** 申请试用 opens the try-out's own page on its site. */
	static class ActionClickListener implements View.OnClickListener {
		private final MakeupTryDetail instance;

		ActionClickListener(MakeupTryDetail instance) {
			this.instance = instance;
		}

		@Override
		public void onClick(View v) {
			// The img field is parsed as the page address; the same field ends the share text.
			instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instance.colonelInfo.img)));
		}
	}

	/** Loads the next page of try-outs matching the keyword into the list under the detail. */
	static void loadPage(final MakeupTryDetail instance) {
		// Disabled before the query, so scrolling and 更多 cannot start a second load while this one
		// runs.
		setEnabled(instance, false);
		// The offset is the page index, taken before the increment, times the page size: with
		// pageSize 10 the first call asks from 0, the next from 10, then 20.
		final int start = nextPage(instance) * getPageSize(instance);
		new Thread() {
			@Override
			public void run() {
				// The query runs on this new thread, off the UI thread.
				final ColonelInfoAndNum result = getListLoader(instance).queryColonelList(start, getPageSize(instance),
						"tryListSearch", "全部", "正在进行", getKeyword(instance), null);
				// Rows are added on the UI thread because the list adapter reads listData there.
				instance.runOnUiThread(new Runnable() {
					public void run() {
						// Paging stays on only if a result came back with num of at least
						// pageSize: num 10 keeps it on, while num 7 or a null result leaves it off
						// until the next search.
						setEnabled(instance, result != null && result.num >= getPageSize(instance));
						if (result != null) {
							for (ColonelInfo info : result.colonellist) {
								HashMap<String, Object> row = new HashMap<String, Object>();
								row.put("name", info.title);
								// The keys match fromKeys; the comment shows cosmetics_name
								// between 价值 and 元.
								row.put("comment", "价值" + info.cosmetics_name + "元");
								getListData(instance).add(row);
							}
							getListAdapter(instance).notifyDataSetChanged();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Starts a new search: stores the trimmed input as the keyword, empties the rows and restarts
	 * from page 0. It calls loadPage without checking enabled, so a search goes ahead even after
	 * paging has stopped.
	 */
	static class SearchClickListener implements View.OnClickListener {
		private final MakeupTryDetail instance;

		SearchClickListener(MakeupTryDetail instance) {
			this.instance = instance;
		}

		@Override
		public void onClick(View v) {
			setKeyword(instance, getSearchInput(instance).getText().toString().trim());
			getListData(instance).clear();
			instance.page = 0;
			loadPage(instance);
		}
	}

	/** 更多 loads the next page of the search list. */
	static class HiddenButtonClickListener implements View.OnClickListener {
		private final MakeupTryDetail instance;

		HiddenButtonClickListener(MakeupTryDetail instance) {
			this.instance = instance;
		}

		@Override
		public void onClick(View v) {
			// Same gate as scrolling: a keyword must be set, and enabled must be true, which it is
			// not while a load runs or after a short page.
			if (getKeyword(instance) != null && isEnabled(instance)) {
				loadPage(instance);
			}
		}
	}

	static class ListScrollListener implements AbsListView.OnScrollListener {
		private final MakeupTryDetail instance;

		ListScrollListener(MakeupTryDetail instance) {
			this.instance = instance;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int first, int visible, int total) {
			// Loads when the last item is in view: total counts the footer, so with 10 rows total
			// is 11, and first 4 plus 7 visible reaches it. total > 1 skips the case where the
			// list holds only the footer.
			if (getKeyword(instance) != null && isEnabled(instance) && total > 1 && first + visible >= total) {
				loadPage(instance);
			}
		}
	}

	static class ImageBackClickListener implements View.OnClickListener {
		private final MakeupTryDetail instance;

		ImageBackClickListener(MakeupTryDetail instance) {
			this.instance = instance;
		}

		@Override
		public void onClick(View v) {
			instance.finish();
		}
	}

	/** The bottom bar's icon opens the options menu. */
	static class ImageClickListener implements View.OnClickListener {
		private final MakeupTryDetail instance;

		ImageClickListener(MakeupTryDetail instance) {
			this.instance = instance;
		}

		@Override
		public void onClick(View v) {
			instance.openOptionsMenu();
		}
	}

	/** The chosen tab takes product_tab_background, the others the one initTabs gave them all. */
	static class TabChangeListener implements TabHost.OnTabChangeListener {
		private final MakeupTryDetail instance;

		TabChangeListener(MakeupTryDetail instance) {
			this.instance = instance;
		}

		@Override
		public void onTabChanged(String tabId) {
			TabWidget widget = getTabWidget(instance);
			// Compares each child index with the host's current tab, which TabHost has already
			// updated when it calls this listener.
			for (int i = 0; i < widget.getChildCount(); i++) {
				widget.getChildAt(i).setBackgroundResource(i == instance.tabHost.getCurrentTab()
						? R.drawable.product_tab_background : R.drawable.product_selected_tab_background);
			}
		}
	}

	/** What the login, post and register dialogs of UserUtils report back. */
	static class ShareCallback implements CallBack {
		private final MakeupTryDetail instance;

		ShareCallback(MakeupTryDetail instance) {
			this.instance = instance;
		}

		/**
		 * After login, logout and registration alike, the activity re-reads the user from
		 * GlobalCache.
		 */
		public void afterLogin() {
			instance.userInfo = GlobalCache.getInstance().getUserInfo();
		}

		public void afterPostMessage(String errorcode) {
			// Only the error code "0" counts as success; the constant-first equals makes a null
			// code show 发表失败.
			Toast.makeText(instance, "0".equals(errorcode) ? "发表成功" : "发表失败", Toast.LENGTH_SHORT).show();
		}

		public void afterLogout() {
			instance.userInfo = GlobalCache.getInstance().getUserInfo();
		}

		public void afterReg() {
			instance.userInfo = GlobalCache.getInstance().getUserInfo();
		}
	}

	/** Shares the try-out by text message. */
	static class ShareFirstListener implements View.OnClickListener {
		private final MakeupTryDetail instance;
		private final String description;

		ShareFirstListener(MakeupTryDetail instance, String description) {
			this.instance = instance;
			this.description = description;
		}

		@Override
		public void onClick(View v) {
			// An smsto: address with no number opens messaging with the text in sms_body and
			// leaves the recipient to the user.
			instance.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", description));
		}
	}

	/** Shares the try-out by mail. */
	static class ShareSecondListener implements View.OnClickListener {
		private final MakeupTryDetail instance;
		private final String description;

		ShareSecondListener(MakeupTryDetail instance, String description) {
			this.instance = instance;
			this.description = description;
		}

		@Override
		public void onClick(View v) {
			// mailto: with no address leaves the recipient empty; the title becomes the subject
			// and the share text the body.
			instance.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
					.putExtra(Intent.EXTRA_SUBJECT, instance.colonelInfo.title).putExtra(Intent.EXTRA_TEXT, description));
		}
	}

	/** Shares the try-out through any app that takes text. */
	static class ShareThirdListener implements View.OnClickListener {
		private final MakeupTryDetail instance;
		private final String description;

		ShareThirdListener(MakeupTryDetail instance, String description) {
			this.instance = instance;
			this.description = description;
		}

		@Override
		public void onClick(View v) {
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, description);
			// The chooser, titled 分享到, is shown every time instead of going to a default app.
			instance.startActivity(Intent.createChooser(send, "分享到"));
		}
	}

	/** Copies the try-out's text, to paste anywhere. */
	static class ShareFourthListener implements View.OnClickListener {
		private final MakeupTryDetail instance;
		private final String description;

		ShareFourthListener(MakeupTryDetail instance, String description) {
			this.instance = instance;
			this.description = description;
		}

		@Override
		public void onClick(View v) {
			ClipboardManager clipboard = (ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("try", description));
			Toast.makeText(instance, "已复制", Toast.LENGTH_SHORT).show();
		}
	}

	/** 确定 on the exit dialog finishes every open screen of the app. */
	static class ExitConfirmListener implements DialogInterface.OnClickListener {
		private final MakeupTryDetail instance;

		ExitConfirmListener(MakeupTryDetail instance) {
			this.instance = instance;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Each entry in GlobalContext's activity list must be an Activity, since it is cast
			// before finish; this screen is finished last.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((android.app.Activity) act).finish();
			}
			instance.finish();
		}
	}
}
