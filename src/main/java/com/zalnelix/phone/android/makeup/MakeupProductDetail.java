/*
 * Shows one makeup product's details on a three-tab screen. It takes the product from the
 * launching intent, fills the info, rating, gallery, share and search views, and then starts two
 * background tasks: one finds the product picture and one loads the first page of comments. The
 * nested listener and task classes each hold the activity and reach its fields through its static
 * accessors. They share the comment paging state (pageIndex, loading, showFlag, commentList)
 * across CommentLoadTask, CommentScrollListener and ShareListenerImpl. A sideways fling or a tab
 * tap switches tabs, and choosing the third tab opens the separate comment list screen.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.animation.Animation;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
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

/**
 * A TabActivity, so getTabHost finds the TabHost in the product_detail_tabs layout, and initTabs
 * can fill its tabs only after setContentView has run.
 */
public class MakeupProductDetail extends TabActivity {
	public static final String TAG = "MakeupProductDetail";
	private String type;
    private String name;
    private static final int WIDTH_LARGE = 250;
    private static final int HEIGHT_SMALL = 120;
    private static final int WIDTH_MEDIUM = 200;
    public static final int ITEM_TYPE_1 = 1;
    public static final int ITEM_TYPE_2 = 2;
    public static final int ITEM_TYPE_3 = 3;
    public static final int ITEM_TYPE_4 = 4;
    public static final int ITEM_TYPE_5 = 5;
    public static final int ITEM_TYPE_6 = 6;

    private static int displayMode = ITEM_TYPE_2;
    
	/**
	 * Counts the comment pages already requested. CommentLoadTask turns it into a row offset, and
	 * ShareListenerImpl resets it to 0 when it reloads the comments.
	 */
	private int pageIndex = 0;
	/**
	 * Serves both as the number of comments asked for per request and as the size a page must
	 * reach for another page to be offered.
	 */
	private int pageSize = 10;
	private QueryUtil cacheManager = null;
    private ArrayList commentList = null;
    private HashMap productMap;
    private ArrayList favoriteList = null;
	private ListView commentListView = null;
	private View footerView = null;
	private boolean isFirstLoad = true;
	/**
	 * True while a CommentLoadTask is between onPreExecute and onPostExecute, so scrolling to the
	 * footer does not start a second overlapping load.
	 */
	private boolean loading = false;
	private String extraInfo = null;
	/**
	 * Cleared when a comment page comes back short. After that, CommentScrollListener stops asking
	 * for more.
	 */
	private Boolean showFlag = true;
	private String productId;
	private UserInfo userInfo = null;
	private UserUtils adapter = null;
	private AsyncImageProductLoader requestHelper = null;
	private SimpleAdapter commentAdapter = null;
	private SpinnerAdapter galleryAdapter = null;
	private int selectedIndex = 0;
	private RatingBar ratingBar = null;
	int currentPage = 1;
	public LinearLayout infoLayout = null;
	public LinearLayout descLayout = null;
	public LinearLayout commentLayout = null;
	public LinearLayout priceLayout = null;
	public LinearLayout suitAgeLayout = null;
	public LinearLayout suitSkinLayout = null;
	LinearLayout tabInfoView = null;
	LinearLayout tabDestView = null;
	TextView commentCountText = null;
	ImageView zoomIcon = null;
	ImageView shareIcon = null;
	TextView nameText = null;
	TextView brandText = null;
	TextView priceText = null;
	TextView gradeText = null;
	TextView ageText = null;
	TextView skinText = null;
	TextView introText = null;
	private DataStore utils = null;
	public int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private CallBack shareListener;
	private HashMap imageCache = null;
	private ImageView bannerImage = null;
	private LinearLayout bannerLayout = null;
	private ImageView shareWeiboIcon = null;
	private ImageView shareQqIcon = null;
	private ImageView shareSmsIcon = null;
	private ImageView shareMailIcon = null;
	public ColonelInfo productInfo = null;
	Gallery gallery = null;
	private ArrayList productList;
	private FrameLayout tabContent;
	private ImageView backButton;
	private Button actionButton;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private GestureDetector gestureDetector;
	private AutoCompleteTextView searchInput;
	private Button searchButton;
	private String keyword;
	private ImageView favoriteIcon;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private TextView titleView;
	private Button footerButton;

	/**
	 * Static accessors like this one let the nested classes read and write the activity's fields.
	 * Each getter returns the field as it stands. Each setter stores its argument and returns it,
	 * so it can be used inline, as the footer visibility line in CommentLoadTask does.
	 */
	public static AsyncImageProductLoader getRequestHelper(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.requestHelper;
	}

	public static SpinnerAdapter getGalleryAdapter(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.galleryAdapter;
	}

	public static DataStore getUtils(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.utils;
	}

	public static int setSelectedIndex(MakeupProductDetail makeupProductDetail, int ap) {
		makeupProductDetail.selectedIndex = ap;
		return ap;
	}

	public static Boolean setShowFlag(MakeupProductDetail makeupProductDetail,
			Boolean ad) {
		makeupProductDetail.showFlag = ad;
		return ad;
	}

	public static String setKeyword(MakeupProductDetail makeupProductDetail, String s) {
		makeupProductDetail.keyword = s;
		return s;
	}

	public static boolean setFirstLoad(MakeupProductDetail makeupProductDetail,
			boolean z) {
		makeupProductDetail.isFirstLoad = z;
		return z;
	}

	public static byte[] getImageBytes(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.compressImage();
	}

	public static int getDisplayMode() {
		return displayMode;
	}

	public static GestureDetector getGestureDetector(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.gestureDetector;
	}

	public static String setType(MakeupProductDetail makeupProductDetail, String s) {
		makeupProductDetail.type = s;
		return s;
	}

	public static TabWidget getTabWidget(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.tabWidget;
	}

	/**
	 * Builds one share text from the product's brand, name and price and gives it to all four
	 * share icons. By Java string concatenation, a null field appears as the word null inside the
	 * text.
	 */
	private void bindShareButtons()
    {
    	String shareContent = "我发现一款" + productInfo.cosmetics_brand + "的" + productInfo.cosmetics_name + "，价格仅" + productInfo.cosmetics_price + "元！"; 
        this.shareWeiboIcon = (ImageView)findViewById(R.id.imgShareWeibo);
        shareWeiboIcon.setOnClickListener(new ShareWeiboListener(this, shareContent));
        this.shareQqIcon = (ImageView)findViewById(R.id.imgShareQQ);
        shareQqIcon.setOnClickListener(new ShareQqListener(this, shareContent));
        this.shareMailIcon = (ImageView)findViewById(R.id.imgShareMail);
        shareMailIcon.setOnClickListener(new ShareMailListener(this, shareContent));
        this.shareSmsIcon = (ImageView)findViewById(R.id.imgShareSMS);
        shareSmsIcon.setOnClickListener(new ShareSmsListener(this, shareContent));
    }

	public static TabHost getTabHost2(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.tabHost;
	}

	/**
	 * Returns the product picture as PNG bytes, looked up by the product's image URL in the shared
	 * image cache. It returns null when there is no cache, when the URL is not a key, or when the
	 * soft reference has already been cleared.
	 */
	private byte[] compressImage() {
		if(imageCache != null)
    	{
			ByteArrayOutputStream baos= new ByteArrayOutputStream(); 
            if(imageCache.containsKey(productInfo.cosmetics_imgurl)) 
            { 
            	SoftReference sr = (SoftReference)imageCache.get(productInfo.cosmetics_imgurl); 
            	if(sr != null)
            	{
            		Bitmap bitmap = (Bitmap)sr.get();
            		if(bitmap != null)
            		{
            			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos); 
                		return baos.toByteArray();
            		}
            	}  
            }
    	} 
		return null;
	}

	public static FrameLayout getTabContent(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.tabContent;
	}
	
	/**
	 * Binds the overview views and fills them from productInfo. Rows whose value is empty are
	 * hidden, and the skin, price and info layouts are hidden every time.
	 */
	private void bindInfoViews()
    {
    	
    	this.infoLayout = (LinearLayout)findViewById(R.id.layoutProductInfo);
    	this.tabInfoView = (LinearLayout)findViewById(R.id.layoutTabInfo);
    	tabDestView = (LinearLayout)findViewById(R.id.layoutTabDest);
    	infoLayout.setVisibility(View.GONE);
    	this.descLayout = (LinearLayout)findViewById(R.id.layoutProductDesc);
    	this.commentLayout = (LinearLayout)findViewById(R.id.layoutProductComment);
    	this.priceLayout = (LinearLayout)findViewById(R.id.layoutProductPrice);
    	this.suitSkinLayout = (LinearLayout)findViewById(R.id.layoutSuitSkin);
    	suitSkinLayout.setVisibility(View.GONE);
    	this.suitAgeLayout = (LinearLayout)findViewById(R.id.layoutSuitAge);
    	this.titleView = (TextView)findViewById(R.id.txtTitle);
    	this.nameText = (TextView)findViewById(R.id.txtProductName);
    	this.brandText = (TextView)findViewById(R.id.txtBrand);
    	this.priceText = (TextView)findViewById(R.id.txtPrice);
    	this.ageText = (TextView)findViewById(R.id.txtSuitAge);
    	this.skinText = (TextView)findViewById(R.id.txtSuitSkin);
    	this.introText = (TextView)findViewById(R.id.txtIntro);
    	this.commentCountText = (TextView)findViewById(R.id.txtCommentCount);
    	// The "" comparison comes first and is called on the literal, so a null price does not
    	// throw. Both null and empty hide the price row and the brand row together.
    	if(("").equals(productInfo.cosmetics_price) || productInfo.cosmetics_price == null)
		{
			findViewById(R.id.layoutPrice).setVisibility(View.GONE);
			findViewById(R.id.layoutBrand).setVisibility(View.GONE);
		}
		if(("").equals(productInfo.cosmetics_suitage) || productInfo.cosmetics_suitage == null)
		{
			findViewById(R.id.layoutSuitdAgeLabel).setVisibility(View.GONE);
			findViewById(R.id.layoutSuitAgeValue).setVisibility(View.GONE);
		}
		if(("").equals(productInfo.cosmetics_suitskin) || productInfo.cosmetics_suitskin == null)
		{
			findViewById(R.id.layoutSuitSkinInfo).setVisibility(View.GONE);
		}
    	this.titleView.setText(productInfo.cosmetics_name);
    	this.nameText.setText(productInfo.cosmetics_name);
    	this.brandText.setText(productInfo.cosmetics_brand);
    	// A price of "128" shows as "128元". Blank prices never reach the screen because their row
    	// is already hidden.
    	this.priceText.setText(productInfo.cosmetics_price + "元");
    	this.ageText.setText(productInfo.cosmetics_suitage);
    	this.skinText.setText(productInfo.cosmetics_suitskin);
    	this.introText.setText(utils.formatContent(productInfo.cosmetics_intro));
    	// A count of 5 shows as "查看评论(5)条".
    	this.commentCountText.setText("查看评论(" + productInfo.cosmetics_count + ")条");
    	priceLayout.setVisibility(View.GONE);
    }

	public static ArrayList getProductList(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.productList;
	}
	/**
	 * Turns the product's integer grade into stars by dividing by 20. For example, "90" gives 4.5.
	 * A grade that is null or not an integer is caught and logged, and the bar keeps its default
	 * rating.
	 */
	private void bindRating()
    {
    	ratingBar = (RatingBar)findViewById(R.id.rating);
    	ratingBar.setStepSize(10);
    	try
    	{
    		float rating = Integer.parseInt(productInfo.cosmetics_grade)/20f;
    		ratingBar.setRating(rating);
    	}
    	catch(Exception e)
    	{
    		Log.i("s","parse error");
    	}
    	
    }

	public static UserUtils getAdapter(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.adapter;
	}

	/**
	 * The adapter reads productList on each call, so the gallery is only as full as that list when
	 * it is asked to draw.
	 */
	private void bindGallery()
    {
    	this.gallery = (Gallery) findViewById(R.id.products_gallery);
		this.galleryAdapter = new GalleryAdapter(this, this);
		gallery.setAdapter(galleryAdapter);
    }
	
    /**
     * Creates the three tabs, styles every tab indicator, and installs the gesture detector that
     * dispatchTouchEvent uses.
     */
    private void initTabs()
    {
    	tabHost = getTabHost();
    	tabWidget = tabHost.getTabWidget();
    	tabContent = tabHost.getTabContentView();
    	tabHost.addTab(tabHost
				.newTabSpec("info")
				.setIndicator("概述")
				.setContent(R.id.product_info));
		tabHost.addTab(tabHost
				.newTabSpec("dest")
				.setIndicator("详细介绍")
				.setContent(R.id.product_dest));
		// The third tab's content is an empty layout because choosing it opens the comment list
		// screen instead (TabChangeListener).
		tabHost.addTab(tabHost
				.newTabSpec("image")
				.setIndicator("查看评论")
				.setContent(R.id.empty_layout));

		gestureDetector = new GestureDetector(new GestureListener(this));
		touchListener = new TouchListener(this);
		for (int index = 0; index < tabWidget.getChildCount(); index++) {
			// Sets every tab indicator to a fixed height of 60 pixels.
			tabWidget.getChildAt(index).getLayoutParams().height = 60;
			tabWidget.getChildAt(index).setBackgroundResource(
					R.drawable.bg_tab);
			TextView tv = (TextView) tabWidget.getChildAt(index).findViewById(
					android.R.id.title);
			tv.setTextColor(this.getResources().getColorStateList(
					android.R.color.white));
			// Replace the TabWidget strip drawables via reflection; the private field names differ by platform version
			if (utils!=null && utils.isNumeric(Build.VERSION.RELEASE.substring(0, Math.min(3, Build.VERSION.RELEASE.length())))) {
				// The version check uses the first three characters of the release string. For
				// example, "2.1" stays at or below 2.1 and uses the mBottom* fields, while "4.0.3"
				// reads as "4.0" and uses mLeftStrip and mRightStrip. The check runs only when
				// utils reports that prefix as numeric. A failed field lookup is printed and the
				// default strips stay.
				if (Float.valueOf(Build.VERSION.RELEASE.substring(0, Math.min(3, Build.VERSION.RELEASE.length()))) <= 2.1) {
					try {
						leftStripField = tabWidget.getClass().getDeclaredField(
								"mBottomLeftStrip");
						rightStripField = tabWidget.getClass()
								.getDeclaredField("mBottomRightStrip");
						if (!leftStripField.isAccessible()) {
							leftStripField.setAccessible(true);
						}
						if (!rightStripField.isAccessible()) {
							rightStripField.setAccessible(true);
						}
						leftStripField.set(tabWidget, this.getResources()
								.getDrawable(R.drawable.tab_strip_bg));
						rightStripField.set(tabWidget, this.getResources()
								.getDrawable(R.drawable.tab_strip_bg));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						leftStripField = tabWidget.getClass().getDeclaredField(
								"mLeftStrip");
						rightStripField = tabWidget.getClass()
								.getDeclaredField("mRightStrip");
						if (!leftStripField.isAccessible()) {
							leftStripField.setAccessible(true);
						}
						if (!rightStripField.isAccessible()) {
							rightStripField.setAccessible(true);
						}
						leftStripField.set(tabWidget, this.getResources()
								.getDrawable(R.drawable.tab_strip_bg));
						rightStripField.set(tabWidget, this.getResources()
								.getDrawable(R.drawable.tab_strip_bg));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The first tab is highlighted by hand here because the change listener that normally sets
		// the backgrounds is attached only on the next lines.
		tabHost.setCurrentTab(0);
        tabWidget.getChildAt(0).setBackgroundResource(R.drawable.selected_bg_tab);
        tabHost.setOnTabChangedListener(new TabChangeListener(this));
        tabInfoView.setOnClickListener(new InfoClickListener(this));
        tabDestView.setOnClickListener(new DestClickListener(this));
    }

	public static boolean isFirstLoad(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.isFirstLoad;
	}

	public static AutoCompleteTextView getSearchInput(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.searchInput;
	}

	/**
	 * Must run before bindGallery, ProductLoadTask and initCommentList, because each of them uses
	 * a list or cache assigned here. It also marks the first load as done.
	 */
	private void loadLocalData()
    {
    	commentList = new ArrayList();
    	productList = GlobalCache.getInstance().getProductImages();
    	imageCache = GlobalContext.getInstance().getImageCache();
    	isFirstLoad = false;
    }

	public static Button getSearchButton(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.searchButton;
	}

	Field leftStripField;
	Field rightStripField;
	View.OnTouchListener touchListener;
	/**
	 * The callback made here is passed to UserUtils in onCreate, so it has to exist before that
	 * constructor runs.
	 */
	private void createHandler()
    {
		shareListener = new ShareListenerImpl(this);
    }

	public static Boolean getShowFlag(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.showFlag;
	}

	/**
	 * Sets up the comment list. The footer holds the load button, and the adapter is bound to
	 * commentList, which the tasks fill later.
	 */
	private void initCommentList()
	{
		pageIndex = 0;
		footerView = LayoutInflater.from(this).inflate(
				R.layout.comment_list_row, null);
		footerButton = (Button) footerView
				.findViewById(R.id.btnRefreshBooks);
		// Each comment row is a map keyed by "name" and "comment", as built in CommentLoadTask.
		// mapKeys and mapIds pair those keys with txtName and txtComment in the same order.
		commentAdapter = new SimpleAdapter(this, commentList, R.layout.comment_item_row, this.mapKeys,this.mapIds);
		commentListView = (ListView) findViewById(R.id.commentList);
		// The footer is added before setAdapter because older ListView versions accept footers
		// only before an adapter is set.
		commentListView.addFooterView(footerView);
		// A zero cache colour hint keeps the list background from turning solid while it scrolls.
		commentListView.setCacheColorHint(0);
		commentListView.setAdapter(commentAdapter);
		commentListView.setOnScrollListener(new CommentScrollListener(this));
	}

	/**
	 * Field initialisers run when the activity is constructed, so these arrays are ready by the
	 * time onCreate calls initCommentList.
	 */
	private final String[] mapKeys = { "name","comment" };
	private final int[] mapIds = { R.id.txtName, R.id.txtComment};

	public static String getKeyword(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.keyword;
	}

	/**
	 * Wires the search bar. bindHeader has already hidden it, and ActionClickListener shows it
	 * again.
	 */
	private void bindSearch() {
		this.searchButton = (Button)findViewById(R.id.btnSearch);
		this.searchInput = (AutoCompleteTextView)findViewById(R.id.inputSearch);
		searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
		searchButton.setOnClickListener(new SearchClickListener(this));
	}

	public static ImageView getBackButton(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.backButton;
	}

	/**
	 * Binds the title bar's back, action and close controls. The search bar starts hidden.
	 */
	private void bindHeader()
    {
    	backButton = (ImageView)findViewById(R.id.backButton);
    	backButton.setOnClickListener(new BackClickListener(this));
    	actionButton = (Button)findViewById(R.id.btnAction);
    	actionButton.setOnClickListener(new ActionClickListener(this));
    	LinearLayout titleBarLayout = (LinearLayout)findViewById(R.id.layoutTitleBar);
    	((LinearLayout)findViewById(R.id.layoutSearch)).setVisibility(View.GONE);
    	((ImageView)findViewById(R.id.imgClose)).setOnClickListener(new CloseClickListener(this));
    }

	public static UserInfo getUserInfo(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.userInfo;
	}

	/**
	 * A missing extra comes back as null without an exception. Only a failure such as a bad cast
	 * reaches the catch, which logs it, leaves the fields that were not yet read unset, and lets
	 * onCreate continue.
	 */
	private void readIntentExtras()
    {
		try {
			Intent intent = getIntent();
			type = intent.getStringExtra("type");
			name = intent.getStringExtra("name");
			productId= intent.getStringExtra("id");
			productInfo = (ColonelInfo)intent.getSerializableExtra("productClass");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
    }
	
	public static int getPageIndex(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.pageIndex;
	}

	public static int getPageSize(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.pageSize;
	}

	public static String getType(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.type;
	}

	public static String getName(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.name;
	}

	public static String getProductId(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.productId;
	}

	public static QueryUtil getCacheManager(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.cacheManager;
	}

	public static View getFooterView(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.footerView;
	}

	public static ArrayList getCommentList(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.commentList;
	}

	/**
	 * Post-increment: the value returned is the page index before this call. With pageSize 10,
	 * successive loads start at rows 0, 10 and 20.
	 */
	public static int nextPageIndex(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.pageIndex++;
	}

	public static SimpleAdapter getCommentAdapter(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.commentAdapter;
	}

	public static Button getFooterButton(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.footerButton;
	}

	public static HashMap getImageCache(MakeupProductDetail makeupProductDetail) {
		return makeupProductDetail.imageCache;
	}

	public void refresh()
    {
    	
    }

	/**
	 * When the detector reports a gesture, such as a fling that switched tabs, the event is turned
	 * into a cancel before it is passed on. This stops child views from also treating it as a tap.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event))
			event.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(event);
	}

	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each setup step below relies on the ones before it. shareListener must exist before
        // UserUtils takes it, utils before bindInfoViews and initTabs use it, productInfo
        // before any bind method, and commentList before initCommentList hands it to the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail_tabs);
        createHandler();
    	userInfo = GlobalCache.getInstance().getUserInfo();
        adapter = new UserUtils(this, shareListener);
        utils = DataStore.getInstance();
    	readIntentExtras();
		loadLocalData();
		bindInfoViews();
		initTabs();
   		bindHeader();
   		bindRating();
   		bindGallery();
   		bindShareButtons();
   		bindSearch();
   		// Every occurrence of "com" is removed, not only a prefix: "com123" becomes "123". This
   		// needs both the "id" extra and a user from GlobalCache.
   		this.userInfo.pid = this.productId.replace("com", "");
      	requestHelper = new AsyncImageProductLoader();
      	// ProductLoadTask reads imageCache and productInfo, so it is started only after
      	// loadLocalData and readIntentExtras have run.
      	new ProductLoadTask(this).execute();
        // cacheManager is created before the first CommentLoadTask, whose doInBackground queries
        // through it.
        cacheManager = QueryUtil.getInstance(this);
        initCommentList();
        new CommentLoadTask(this).execute();
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
		// Empties the list taken from GlobalCache in loadLocalData, so that method must have run
		// before destruction.
		productList.clear();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.setting:
			Intent settingIntent = new Intent(this, Setting.class);
			startActivity(settingIntent);
			break;
		case R.id.notifications:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.exit:
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("确定退出？")
					.setPositiveButton("确定", new ExitConfirmListener(this))
					.setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
		// Every item, known or not, reports the selection as handled.
		return true;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		// Each return to the screen, including the first start and coming back from the comment
		// list, shows the overview tab.
		tabHost.setCurrentTab(0);
		MobclickAgent.onResume(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
	}

	/**
	 * The share buttons hand the product's share text to the matching kind of app: a text share
	 * for Weibo and QQ, a mail, or a text message.
	 */
	static class ShareWeiboListener implements View.OnClickListener {
		final MakeupProductDetail host;
		final String content;

		ShareWeiboListener(MakeupProductDetail host, String content) {
			this.host = host;
			this.content = content;
		}

		/**
		 * The base share intent: a plain-text send that any app accepting text can answer.
		 * Subclasses replace intent() and title() but reuse onClick.
		 */
		Intent intent() {
			return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content);
		}

		String title() {
			return "分享到微博";
		}

		/**
		 * Wrapping the intent in a chooser lets the user pick the app each time, with title() as
		 * the chooser heading.
		 */
		public void onClick(View v) {
			host.startActivity(Intent.createChooser(intent(), title()));
		}
	}

	static class ShareQqListener extends ShareWeiboListener {
		ShareQqListener(MakeupProductDetail host, String content) {
			super(host, content);
		}

		String title() {
			return "分享到QQ";
		}
	}

	static class ShareMailListener extends ShareWeiboListener {
		ShareMailListener(MakeupProductDetail host, String content) {
			super(host, content);
		}

		Intent intent() {
			// A mailto: URI with ACTION_SENDTO limits the choices to mail apps. The product name
			// becomes the subject and the share text becomes the body.
			return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT,
					host.productInfo.cosmetics_name).putExtra(Intent.EXTRA_TEXT, content);
		}

		String title() {
			return "邮件分享";
		}
	}

	static class ShareSmsListener extends ShareWeiboListener {
		ShareSmsListener(MakeupProductDetail host, String content) {
			super(host, content);
		}

		Intent intent() {
			// An smsto: URI with ACTION_SENDTO targets messaging apps, and the share text is
			// passed in the sms_body extra.
			return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", content);
		}

		String title() {
			return "短信分享";
		}
	}

	/** Reaching the footer loads the next page of comments while there is one. */
	static class CommentScrollListener implements AbsListView.OnScrollListener {
		private final MakeupProductDetail host;

		CommentScrollListener(MakeupProductDetail host) {
			this.host = host;
		}

		public void onScroll(AbsListView view, int first, int visible, int total) {
			// The footer counts as the last item, so first + visible >= total means it is on
			// screen. For example, rows 5 to 14 visible out of 15 gives 5 + 10 >= 15, so a load
			// starts. A zero total, a finished list (showFlag false) or a load in progress all
			// skip it.
			if (total > 0 && first + visible >= total && getShowFlag(host) && !host.loading) {
				new CommentLoadTask(host).execute();
			}
		}

		public void onScrollStateChanged(AbsListView view, int state) {
			// Only records the scroll state on the activity.
			host.scrollState = state;
		}
	}

	/** The keyboard goes away with the search box's focus. */
	static class SearchFocusListener implements View.OnFocusChangeListener {
		private final MakeupProductDetail host;

		SearchFocusListener(MakeupProductDetail host) {
			this.host = host;
		}

		/**
		 * The keyboard is hidden only when focus is lost. Gaining focus leaves it alone.
		 */
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				((InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	/** Searches the reviewed products for the keyword typed in the box. */
	static class SearchClickListener implements View.OnClickListener {
		private final MakeupProductDetail host;

		SearchClickListener(MakeupProductDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The trimmed text is stored on the activity first. Text that is empty or only spaces
			// shows a toast and opens nothing.
			String keyword = setKeyword(host, getSearchInput(host).getText().toString().trim());
			if (keyword.length() == 0) {
				Toast.makeText(host, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(host, MakeupCommentProductClass.class);
			intent.putExtra("type", "commentSearch");
			intent.putExtra("name", keyword);
			host.startActivity(intent);
		}
	}

	static class BackClickListener implements View.OnClickListener {
		private final MakeupProductDetail host;

		BackClickListener(MakeupProductDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.finish();
		}
	}

	/** The title bar's 搜索 opens the search bar. */
	static class ActionClickListener implements View.OnClickListener {
		private final MakeupProductDetail host;

		ActionClickListener(MakeupProductDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.findViewById(R.id.layoutSearch).setVisibility(View.VISIBLE);
			getSearchInput(host).requestFocus();
		}
	}

	static class CloseClickListener implements View.OnClickListener {
		private final MakeupProductDetail host;

		CloseClickListener(MakeupProductDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			// Clearing focus first makes SearchFocusListener hide the keyboard before the bar
			// disappears.
			getSearchInput(host).clearFocus();
			host.findViewById(R.id.layoutSearch).setVisibility(View.GONE);
		}
	}

	/** The exit item's confirmation: every screen the app has open closes, this one too. */
	static class ExitConfirmListener implements DialogInterface.OnClickListener {
		private final MakeupProductDetail host;

		ExitConfirmListener(MakeupProductDetail host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Finishes each activity recorded in the shared GlobalContext list, then this one.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}

	static class TouchListener implements View.OnTouchListener {
		private final MakeupProductDetail host;

		TouchListener(MakeupProductDetail host) {
			this.host = host;
		}

		public boolean onTouch(View v, MotionEvent event) {
			// Sends touches to the same detector that dispatchTouchEvent uses, so both routes give
			// the same tab flings.
			return getGestureDetector(host).onTouchEvent(event);
		}
	}

	/** A sideways fling moves to the next or the previous tab. */
	static class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private final MakeupProductDetail host;

		GestureListener(MakeupProductDetail host) {
			this.host = host;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling counts only when it moves at least 120 pixels sideways and is faster
			// sideways than up or down. The e1 null check covers flings that arrive without a
			// start event.
			if (e1 == null || Math.abs(e2.getX() - e1.getX()) < 120 || Math.abs(velocityX) < Math.abs(velocityY)) {
				return false;
			}
			TabHost tabs = getTabHost2(host);
			// A leftward fling (negative velocity) moves to the next tab, and a rightward one to
			// the previous. For example, flinging left from tab 1 selects tab 2, whose listener
			// then opens the comment list. Moves past either end are ignored.
			int next = tabs.getCurrentTab() + (velocityX < 0 ? 1 : -1);
			if (next < 0 || next >= getTabWidget(host).getChildCount()) {
				return false;
			}
			tabs.setCurrentTab(next);
			return true;
		}
	}

	/**
	 * The chosen tab shows selected. 查看评论 opens the product's comment list, where a comment is
	 * written; coming back shows 概述 again (onResume).
	 */
	static class TabChangeListener implements TabHost.OnTabChangeListener {
		private final MakeupProductDetail host;

		TabChangeListener(MakeupProductDetail host) {
			this.host = host;
		}

		public void onTabChanged(String tabId) {
			TabWidget tabs = getTabWidget(host);
			for (int i = 0; i < tabs.getChildCount(); i++) {
				// By the time this callback runs, getCurrentTab already returns the new tab, so
				// exactly that indicator gets the selected background.
				tabs.getChildAt(i).setBackgroundResource(i == getTabHost2(host).getCurrentTab()
						? R.drawable.selected_bg_tab : R.drawable.bg_tab);
			}
			if ("image".equals(tabId)) {
				Intent intent = new Intent(host, MakeupCommentList.class);
				intent.putExtra("type", "commentList");
				intent.putExtra("name", host.productInfo.cosmetics_name);
				intent.putExtra("id", getProductId(host));
				host.startActivity(intent);
			}
		}
	}

	static class InfoClickListener implements View.OnClickListener {
		private final MakeupProductDetail host;

		InfoClickListener(MakeupProductDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			getTabHost2(host).setCurrentTab(0);
		}
	}

	static class DestClickListener implements View.OnClickListener {
		private final MakeupProductDetail host;

		DestClickListener(MakeupProductDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			getTabHost2(host).setCurrentTab(1);
		}
	}

	/** A comment posted from this screen's dialogs shows in its list, which loads again. */
	static class ShareListenerImpl implements CallBack {
		private final MakeupProductDetail host;

		ShareListenerImpl(MakeupProductDetail host) {
			this.host = host;
		}

		public void afterLogin() {
		}

		public void afterPostMessage(String errorcode) {
			// Only the code "1" reloads. The paging offset goes back to the first page and the old
			// rows are cleared, so the new comment appears in a fresh list instead of being added
			// after the old pages.
			if ("1".equals(errorcode)) {
				host.pageIndex = 0;
				getCommentList(host).clear();
				new CommentLoadTask(host).execute();
			}
		}

		public void afterLogout() {
		}

		public void afterReg() {
		}
	}

	/** Loads the next page of the product's comments (get_comment_list); a short page is the last. */
	static class CommentLoadTask extends AsyncTask<Void, Void, ColonelInfoAndNum> {
		private final MakeupProductDetail host;
		private int start;

		CommentLoadTask(MakeupProductDetail host) {
			this.host = host;
		}

		protected void onPreExecute() {
			host.loading = true;
			getFooterButton(host).setText("正在加载...");
			// The offset is computed on the UI thread before the background query, so
			// doInBackground reads a fixed start even if pageIndex changes later.
			start = nextPageIndex(host) * getPageSize(host);
		}

		protected ColonelInfoAndNum doInBackground(Void... params) {
			// The query asks for pageSize rows starting at start, for this product's name and id
			// under "commentList". Its return value is passed to onPostExecute.
			return getCacheManager(host).queryColonelList(start, getPageSize(host), "commentList",
					getName(host), getProductId(host), "", "");
		}

		protected void onPostExecute(ColonelInfoAndNum result) {
			host.loading = false;
			getFooterButton(host).setText("加载更多");
			// The footer text is restored and loading is cleared before the null check, so a
			// failed request still lets scrolling try again.
			if (result == null) {
				return;
			}
			for (ColonelInfo info : result.colonellist) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("name", info.user);
				row.put("comment", info.comment);
				getCommentList(host).add(row);
			}
			getCommentAdapter(host).notifyDataSetChanged();
			// A full page keeps the footer and more loading. A short one ends it. For example,
			// with pageSize 10, num 10 keeps the footer visible, while num 7 hides it and sets
			// showFlag to false.
			getFooterView(host).setVisibility(setShowFlag(host, result.num >= getPageSize(host)) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Puts the product's picture in the gallery: the kept copy when the image cache still holds
	 * it, else the one the loader fetches, which is then kept for sharing (getImageBytes).
	 */
	static class ProductLoadTask extends AsyncTask<Void, Void, Bitmap> implements AsyncImageProductLoader.ImageCallback {
		private final MakeupProductDetail host;

		ProductLoadTask(MakeupProductDetail host) {
			this.host = host;
		}

		protected Bitmap doInBackground(Void... params) {
			// The lookup uses the product's image URL as the key, the same key compressImage
			// reads. A missing entry or a cleared reference both give null.
			SoftReference ref = (SoftReference) getImageCache(host).get(host.productInfo.cosmetics_imgurl);
			return ref == null ? null : (Bitmap) ref.get();
		}

		protected void onPostExecute(Bitmap kept) {
			if (kept != null) {
				// Adding to productList is what makes the gallery show the picture, because
				// GalleryAdapter counts and draws that list.
				getProductList(host).add(new SoftReference<Bitmap>(kept));
				((BaseAdapter) getGalleryAdapter(host)).notifyDataSetChanged();
			} else if (host.productInfo.cosmetics_imgurl != null) {
				// The loader is used only when the cache had nothing and the product has an image
				// URL. Its result comes back through imageLoaded.
				getRequestHelper(host).loadDrawable(host.productInfo.cosmetics_imgurl, this);
			}
		}

		public void imageLoaded(Bitmap bitmap, String url) {
			if (bitmap != null) {
				// A null bitmap is dropped. Otherwise the bitmap is stored under its URL as a soft
				// reference, where compressImage finds it for sharing.
				getImageCache(host).put(url, new SoftReference<Bitmap>(bitmap));
				((BaseAdapter) getGalleryAdapter(host)).notifyDataSetChanged();
			}
		}
	}

	/** The gallery shows the product pictures loaded so far. */
	static class GalleryAdapter extends BaseAdapter {
		private final MakeupProductDetail host;
		private final Context context;

		GalleryAdapter(MakeupProductDetail host, Context context) {
			this.host = host;
			this.context = context;
		}

		public int getCount() {
			return getProductList(host).size();
		}

		public Object getItem(int position) {
			return getProductList(host).get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled ImageView is reused, and any other view is replaced. Every item is sized
			// 200 by 120 pixels and scaled to fit inside.
			ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
			image.setLayoutParams(new Gallery.LayoutParams(WIDTH_MEDIUM, HEIGHT_SMALL));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Entries are soft references, so a bitmap may have been reclaimed. In that case the
			// shared default bitmap from GlobalCache is shown instead.
			Bitmap bitmap = (Bitmap) ((SoftReference) getItem(position)).get();
			image.setImageBitmap(bitmap != null ? bitmap : GlobalCache.getInstance().getDefaultBitmap());
			return image;
		}
	}
}
