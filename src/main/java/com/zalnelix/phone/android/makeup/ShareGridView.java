/*
 * Shows a two-tab picture gallery: the first tab pages looks from a remote list into three
 * columns, and the second lists the favourites kept in a local store. onCreate reads the filter
 * values from the launching intent, builds both tabs' column layouts, the tab strip and the sort
 * buttons, and then starts one LoadShareTask for the first page. The nested listener and task
 * classes are static and reach the screen's state only through the host they are given, mostly via
 * the static accessor methods. The page counter, the per-tab placement counters, the id-to-item
 * maps and the static sort mode are shared between the task, the scroll, sort and tab listeners,
 * and the click handler that opens ShareDetail.
 */
package com.zalnelix.phone.android.makeup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.google.gson.Gson;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;


import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.FavoriteUniversity;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.util.AsyncImageListViewLoader;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.zalnelix.phone.android.makeup.util.ColonelApiClient;
import com.zalnelix.phone.android.makeup.util.ColonelAdapterHelper;

/**
 * 分享网格列表页面，分“随便看看”和“宝贝收藏”两个标签。
 */
public class ShareGridView extends TabActivity {

    public static final String TAG = "ColonelList";

    private static final int MAX_WIDTH = 250;

    private static final int MIN_HEIGHT = 120;

    private static final int DEFAULT_HEIGHT = 200;
    
    /**
     * The sort mode is static, so one value is shared by every instance of the screen.
     * SortClickListener sets it to a value from 1 to 4, and LoadShareTask sends it as the sort
     * parameter.
     */
    private static int sortMode = 1;

    /**
     * Refilled from the "uid" preference each time onCreate runs; it is an empty string when that
     * preference is missing.
     */
    public static String userId = "";

    private ArrayList items;

    /**
     * Zero-based index of the next page to request. The start offset is page * pageSize, so page 2
     * asks from item 24.
     */
    private int page = 0;

    /**
     * The number of rows asked for in each request. A reply with exactly this many rows is taken
     * as a sign that more pages may follow.
     */
    private int pageSize = 12;

    private int offset = 0;

    private int limit = 12;

    private QueryUtil colonelManager = null;

    private String keyword = null;

    private String sortKey;

    private String sortOrder;

    private GlobalContext activityManager;

    private ArrayList shelfList = null;

    private ArrayList bookMarkList = null;

    private ArrayList resultList = null;

    private ListView listView = null;

    private View loadingView = null;

    private boolean firstLoad = true;

    /**
     * True only after a page came back full. The scroll listener loads the next page only while
     * this is set, and onPreExecute clears it so that a load in flight cannot be started twice.
     */
    private boolean hasMore = false;

    /**
     * The most recently started load task. reload cancels it before clearing the columns, so that
     * a late reply is not added to the emptied grid.
     */
    private LoadShareTask loadTask = null;

    /**
     * Category filter taken from the intent; it is "no" when the extra is absent.
     */
    private String cate = "no";

    private Boolean enableRefresh = true;

    private final String[] imageKeys = {"img"};

    private final int[] imageIds = {R.id.image_view};

    private ArrayList mainList = null;

    private LinearLayout sortLayout1, sortLayout2, sortLayout3, sortLayout4;

    private TextView filterText1 = null;

    private TextView filterText2 = null;

    private TextView filterText3 = null;

    private TextView filterText4 = null;

    /**
     * Colour used to mark the selected sort button; the others are set to a fixed grey.
     */
    public ColorStateList textColor = null;

    private String shareKey = null;

    private DataStore cache = null;

    private SharedPreferences prefs;

    private HashMap settingMap = null;

    private LinearLayout loadingLayout = null;

    private Button reloadButton = null;

    int itemCount = 0;

    String errorMsg = null;

    private ImageView backButton;

    private ImageView homeIcon;

    private AutoCompleteTextView searchInput;

    private Button searchButton;

    private Button moreButton;

    private LinearLayout headerLayout;

    private LinearLayout footerLayout;

    private LinearLayout gridLayout0;

    private LinearLayout columnLayout1, columnLayout2, columnLayout3;

    private LinearLayout secondColumnLayout1, secondColumnLayout2;

    private LinearLayout secondColumnLayout3, secondColumnLayout4;

    private Display display;

    /**
     * Width in pixels of one grid column: a third of the screen width.
     */
    private int columnWidth;


    private AssetManager assets;

    /**
     * DataStore singleton used in initTabs to check the platform version string, and released in
     * onDestroy.
     */
    private DataStore versionChecker = null;

    private DataStore updateChecker = null;

    ScrollView scrollView1 = null;

    ScrollView scrollView2 = null;

    private List leftItems = null;

    private List rightItems = null;

    private ExpandableListView expandableList;

    private ImageButton imageButton;

    public int currentPage = 0;

    public LinearLayout contentLayout1 = null;

    public LinearLayout contentLayout2 = null;

    /**
     * Local favourites store ("share_fav") that fills the second tab. Its database is closed in
     * onDestroy.
     */
    private FavoriteUniversity favorites = null;

    private GridView gridView1 = null;

    private GridView gridView2 = null;

	private Button refreshButton;

	private Button shareButton;

    private ColonelApiClient apiClient = null;

    private ProgressDialog progressDialog = null;

    private TabHost tabHost;
    
    private TabWidget tabWidget = null;

    View.OnTouchListener tabTouchListener;

    Field leftStripField;

    Field rightStripField;

    /**
     * Maps an item id to its ColonelInfo for the first tab. The whole map goes to ShareDetail when
     * an item is clicked.
     */
    private HashMap cacheMap = null;

    /**
     * Maps an item id to its ColonelInfo for the favourites tab, handed to ShareDetail the same
     * way as cacheMap.
     */
    private HashMap urlMap = null;
    
    /**
     * Number of items placed in the first tab since the last reload. Taken modulo 3, it picks the
     * column for the next item.
     */
    private int loadedCount1 = 0;
    
    /**
     * The same placement counter for the favourites tab, reset each time that tab is rebuilt.
     */
    private int loadedCount2 = 0;
    
    private int loadedCount3 = 0;
    
    private int loadedCount4 = 0;
    
    public int pendingCount = 0;
    
    private TableRow tableRow = null;
    
    private AsyncImageListViewLoader imageDownloader = null;
    
    private ColonelAdapterHelper imageLoader = null;
    
    private ListView listView2 = null;
    
    private ArrayAdapter adapter = null;
    
    private PopupWindow popupWindow = null;
    
    private ImageView logoImage = null;
    
    private String secondCate = null;
    
    public ArrayList cachedList = null;
    
	private FrameLayout tabContent;
    
    /**
     * 应用全局共享数据
     */
    private GlobalCache shareDataManager = null;

    private Animation animation;

    private GestureDetector gestureDetector;

    /**
     * Captures the platform's default HTTPS host name verifier when the class loads.
     */
    static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * The order of the steps matters. readIntent has to set cate, keyword and secondCate before
     * the load task builds its URL. initState has to create the lists and maps that onPostExecute
     * fills. versionChecker has to be set before initTabs checks it, and columnWidth has to be
     * computed before the column init methods apply it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_grid);
        userId = PreferenceHelper.getString(this, "uid", "");
        /*
         * 集成友盟反馈接口
         */
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
        readIntent();
        activityManager = GlobalContext.getInstance();
        // The activity is added to the shared GlobalContext activity list on every creation.
        activityManager.getActs().add(this);
        // Creates the shelf, bookmark and cache collections. It must run before any load task or
        // favourites refresh touches them.
        initState();
        
        apiClient = new ColonelApiClient(this);
        favorites = new FavoriteUniversity(this, "share_fav");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候");
        colonelManager = QueryUtil.getInstance(this);
        versionChecker = DataStore.getInstance();
                
        // 获得屏幕宽度
        display = getWindowManager().getDefaultDisplay();
        // Integer division drops any remainder: a 720-pixel-wide screen gives 240-pixel columns,
        // and a 1080-pixel one gives 360.
        columnWidth = display.getWidth() / 3;

        assets = getAssets();
        // 图片下载器
        imageDownloader = new AsyncImageListViewLoader();
        imageLoader = new ColonelAdapterHelper();

        initRefreshButton();
        initFirstColumns();
        initSecondColumns();
        initTabs();
        initShareButton();
        initBackButton();
        initFilterButtons();

        // The first page load is started last, so that the loading layout and the three columns it
        // fills already exist.
        new LoadShareTask(this).execute();
    }

    private void initRefreshButton() {
        // 刷新按钮
        refreshButton = (Button) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new RefreshClickListener(this));
    }

    /**
     * Looks up the first tab's three columns and gives each one exactly a third of the screen
     * width, so the pictures line up across the row.
     */
    private void initFirstColumns() {

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        loadingLayout.setVisibility(View.GONE);

        gridLayout0 = (LinearLayout) findViewById(R.id.public_pageone_layout);

        columnLayout1 = (LinearLayout) findViewById(R.id.public_pageone__content1);

        columnLayout2 = (LinearLayout) findViewById(R.id.public_pageone__content2);

        columnLayout3 = (LinearLayout) findViewById(R.id.public_pageone__content3);

        ViewGroup.LayoutParams lp = columnLayout1.getLayoutParams();
        lp.width = columnWidth;
        columnLayout1.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = columnLayout2.getLayoutParams();
        lp2.width = columnWidth;
        columnLayout2.setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = columnLayout3.getLayoutParams();
        lp3.width = columnWidth;
        columnLayout3.setLayoutParams(lp3);

        scrollView1 = (ScrollView) findViewById(R.id.scrollview1);

        // The scroll listener both feeds the tab-swipe gesture and triggers loading the next page
        // at the bottom.
        scrollView1.setOnTouchListener(new ShelfScrollTouchListener(this));

    }

    /**
     * Prepares the favourites tab. Only columns 2, 3 and 4 are given the third-width;
     * addColonelView places favourites only into those three, and column 1 is just looked up.
     */
    private void initSecondColumns() {

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        loadingLayout.setVisibility(View.GONE);

        secondColumnLayout1 = (LinearLayout) findViewById(R.id.public_content1);

        secondColumnLayout2 = (LinearLayout) findViewById(R.id.public_content2);

        secondColumnLayout3 = (LinearLayout) findViewById(R.id.public_content3);

        secondColumnLayout4 = (LinearLayout) findViewById(R.id.public_content4);

        ViewGroup.LayoutParams lp = secondColumnLayout2.getLayoutParams();
        lp.width = columnWidth;
        secondColumnLayout2.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = secondColumnLayout3.getLayoutParams();
        lp2.width = columnWidth;
        secondColumnLayout3.setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = secondColumnLayout4.getLayoutParams();
        lp3.width = columnWidth;
        secondColumnLayout4.setLayoutParams(lp3);

        scrollView2 = (ScrollView) findViewById(R.id.scrollview2);

        // On this tab, touches only feed the swipe gesture. Favourites are read in one go, so
        // there is no paging.
        scrollView2.setOnTouchListener(new BookmarkScrollTouchListener(this));

    }

    /**
     * The tab tags "shelf" and "bookMark" must match the string that TabChangeListener compares
     * against. Changing the tag of the second tab would stop favourites from being shown.
     */
    private void initTabs() {

        logoImage = (ImageView) findViewById(R.id.logo_image);
        tableRow = (TableRow) findViewById(R.id.table_row);
        contentLayout1 = (LinearLayout) findViewById(R.id.shelf_layout);
        contentLayout2 = (LinearLayout) findViewById(R.id.bookmark_layout);
        contentLayout2.setVisibility(View.GONE);
        tabHost = getTabHost();
        tabWidget = tabHost.getTabWidget();
	    tabContent = tabHost.getTabContentView();
        tabHost.addTab(tabHost.newTabSpec("shelf").setIndicator("随便看看").setContent(R.id.shelf_tab));
        tabHost.addTab(tabHost.newTabSpec("bookMark").setIndicator("宝贝收藏").setContent(R.id.bookmark_tab));
        // One detector serves the tab strip and both scroll views, so a sideways fling anywhere
        // switches tabs.
        gestureDetector = new GestureDetector(new TabGestureListener(this));
        tabTouchListener = new TabTouchListener(this);
        String release = Build.VERSION.RELEASE;
        String version = release.length() > 3 ? release.substring(0, 3) : release;
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            // Each tab indicator is fixed at 70 pixels high, regardless of screen density.
            tabWidget.getChildAt(i).getLayoutParams().height = 70;
            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_bg_normal);
            TextView title = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            title.setTextColor(getResources().getColorStateList(android.R.color.white));
            title.setTextSize(16.0F);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 0, 0, 5);
            // The first three characters of Build.VERSION.RELEASE are read as the version (a shorter one, "15", whole):
            // "2.1-update1" gives "2.1" and "2.3.3" gives "2.3". They are parsed only after
            // isNumeric accepts them. If versionChecker is null, both strip replacements are
            // skipped and the tabs keep the platform strip.
            if (versionChecker != null && versionChecker.isNumeric(version)) {
                // 旧版 TabWidget 的底部分隔条字段名不同，通过反射替换其图片
                if (Float.valueOf(version).floatValue() <= 2.1) {
                    try {
                        // Both field lookups must succeed before either field is set. If the first
                        // one throws, neither strip is replaced.
                        leftStripField = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
                        rightStripField = tabWidget.getClass().getDeclaredField("mBottomRightStrip");
                        if (!leftStripField.isAccessible()) {
                            leftStripField.setAccessible(true);
                        }
                        if (!rightStripField.isAccessible()) {
                            rightStripField.setAccessible(true);
                        }
                        leftStripField.set(tabWidget, getResources().getDrawable(R.drawable.tab_strip));
                        rightStripField.set(tabWidget, getResources().getDrawable(R.drawable.tab_strip));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The same replacement as above, under the field names read for versions
                        // above 2.1. Any failure is only printed.
                        leftStripField = tabWidget.getClass().getDeclaredField("mLeftStrip");
                        rightStripField = tabWidget.getClass().getDeclaredField("mRightStrip");
                        if (!leftStripField.isAccessible()) {
                            leftStripField.setAccessible(true);
                        }
                        if (!rightStripField.isAccessible()) {
                            rightStripField.setAccessible(true);
                        }
                        leftStripField.set(tabWidget, getResources().getDrawable(R.drawable.tab_strip));
                        rightStripField.set(tabWidget, getResources().getDrawable(R.drawable.tab_strip));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Selecting tab 0 before the change listener is attached means this first selection does
        // not trigger a favourites refresh. That is why the selected background is set by hand on
        // the next line.
        tabHost.setCurrentTab(0);
        tabWidget.getChildAt(0).setBackgroundResource(R.drawable.tab_bg_selected);
        tabHost.setOnTabChangedListener(new TabChangeListener(this));

    }

    private void initShareButton() {
        shareButton = (Button) findViewById(R.id.share_button);
        shareButton.setOnClickListener(new ShareClickListener(this));
    }

    private void initBackButton() {
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new BackClickListener(this));
    }

    /**
     * The four sort layouts map to modes 1 to 4. Only the first label is marked at start, matching
     * the initial sortMode of 1.
     */
    private void initFilterButtons() {

        filterText1 = (TextView) findViewById(R.id.sort_button1);

        filterText2 = (TextView) findViewById(R.id.sort_button2);
        filterText3 = (TextView) findViewById(R.id.sort_button3);
        filterText4 = (TextView) findViewById(R.id.sort_button4);
        textColor = getBaseContext().getResources().getColorStateList(R.color.file_size);
        filterText1.setTextColor(textColor);
        sortLayout1 = (LinearLayout) findViewById(R.id.sort_button_layout_1);
        sortLayout1.setOnClickListener(new FirstSortClickListener(this));
        sortLayout2 = (LinearLayout) findViewById(R.id.sort_button_layout_2);
        sortLayout2.setOnClickListener(new SecondSortClickListener(this));
        sortLayout3 = (LinearLayout) findViewById(R.id.sort_button_layout_3);
        sortLayout3.setOnClickListener(new ThirdSortClickListener(this));
        sortLayout4 = (LinearLayout) findViewById(R.id.sort_button_layout_4);
        sortLayout4.setOnClickListener(new FourthSortClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_share_grid, menu);
        return true;
    }

    /**
     * Undoes onCreate's registrations: releases the version checker, removes this screen from the
     * shared activity list, and closes the favourites database before the platform teardown.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        versionChecker.release();
        activityManager.getActs().remove(this);
        if (favorites != null) {
            favorites.closeDB();
        }
        super.onDestroy();
    }

    /**
     * Back does not simply close this screen. It starts the HomeNew hub and finishes this one, and
     * returning true stops the default back handling from also running. All other keys go to the
     * platform.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (( keyCode == KeyEvent.KEYCODE_BACK )) {
            Intent intent = new Intent();
            intent.setClass(this, HomeNew.class);
            startActivity(intent);
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Settings and feedback open other screens. Exit asks first, and only the confirm button runs
     * ExitConfirmListener, while cancel just closes the dialog. Every item, known or not, is
     * reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent(this, Setting.class);
                startActivity(intent);
                break;
            case R.id.action_feedback:
                ServiceManager.viewNotificationSettings(this);
                break;
            case R.id.exit:
                new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？").setPositiveButton("确定",
                        new ExitConfirmListener(this)).setNegativeButton("取消", null).show();
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        // The analytics agent is paused here and resumed in onResume, so the two calls stay paired
        // over the screen's lifetime.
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
     * Creates empty per-screen collections and picks up the app-wide rule data and the shared
     * cache that supplies the placeholder bitmap.
     */
    private void initState() {
        shelfList = new ArrayList();
        bookMarkList = new ArrayList();
        settingMap = GlobalContext.getInstance().getRuleData();
        shareDataManager = GlobalCache.getInstance();
        cacheMap = new HashMap();
        urlMap = new HashMap();
        cachedList = new ArrayList();
        firstLoad = false;
    }

    /**
     * Builds one grid cell. A layoutType of 0 means the first tab and 1 means favourites. The type
     * value 0, 1 or anything else picks the left, middle or right column. For example, the seventh
     * first-tab item has counter 6, and 6 % 3 = 0 puts it in columnLayout1. The placeholder bitmap
     * is shown until the real picture arrives.
     */
    private void addColonelView(final ColonelInfoAndNum info, final String imageUrl, final int type,
            final String field, final int layoutType, final String colonelName,
            final String fieldId, final String shareKey) {

        View view = LayoutInflater.from(ShareGridView.this).inflate(R.layout.image_list_element, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.page_one_eleleft_img);
        imageView.setImageBitmap(shareDataManager.getDefaultBitmap());
        linearLayout.setOnClickListener(new ColonelClickListener(this, field, layoutType));
        // Only favourites get a long-press, since only they can be deleted.
        if (layoutType == 1) {
            linearLayout.setOnLongClickListener(new ColonelLongClickListener(this, colonelName, fieldId));
        }
        if (type == 0) {
            if (layoutType == 0) {
                columnLayout1.addView(view);
            } else {
                secondColumnLayout2.addView(view);
            }
        } else if (type == 1) {
            if (layoutType == 0) {
                columnLayout2.addView(view);
            } else {
                secondColumnLayout3.addView(view);
            }
        } else {
            if (layoutType == 0) {
                columnLayout3.addView(view);
            } else {
                secondColumnLayout4.addView(view);
            }
        }

        // The tag is set before the load starts. Each callback compares it with the loaded URL so
        // that a late picture is not drawn into the wrong cell.
        imageView.setTag(imageUrl);
        // First-tab pictures go through the list image loader and are also stored in the soft
        // cache by key. Favourites go through the adapter helper with the API client and the item
        // name.
        if(layoutType == 0){
            imageDownloader.loadDrawable(imageUrl, new ShareImageCallback(this, view, shareKey, info, imageView));
        }else{
            imageLoader.loadImage(apiClient, colonelName, imageUrl, new FavoriteImageCallback(this, imageView));
        }
    }

    /**
     * Each missing extra becomes the literal "no", so the URL always carries a value for cate,
     * keyword and second_cate.
     */
    private void readIntent() {
        try {
            Intent intent = getIntent();
            cate = intent.getStringExtra("cate");
            if (cate == null) {
                cate = "no";
            }

            keyword = intent.getStringExtra("keyword");
            if (keyword == null) {
                keyword = "no";
            }

            secondCate = intent.getStringExtra("second_cate");
            if (secondCate == null) {
                secondCate = "no";
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Looks the loading layout up again before hiding it, so it works even if the field has not
     * been set.
     */
    private void hideLoadingLayout() {
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.GONE);
    }

    public static int getSortMode() {
        return sortMode;
    }

    /**
     * Static bridge that lets the nested static classes reach the private addColonelView on a
     * given screen.
     */
    public static void appendColonelView(ShareGridView view, ColonelInfoAndNum info, String imageUrl, int type,
            String field, int layoutType, String colonelName, String fieldId, String shareKey) {
        view.addColonelView(info, imageUrl, type, field, layoutType, colonelName, fieldId, shareKey);
    }

    /**
     * These static accessors expose the host's private fields to the nested classes. Each setter
     * returns the value it stores.
     */
    public static int getLoadedCount1(ShareGridView view) {
        return view.loadedCount1;
    }

    /**
     * Post-increment returns the value before adding one, so the first item placed gets 0 and
     * lands in the left column.
     */
    public static int incrementLoadedCount1(ShareGridView view) {
        return view.loadedCount1++;
    }

    public static int setLoadedCount1(ShareGridView view, int loadedCount1) {
        view.loadedCount1 = loadedCount1;
        return loadedCount1;
    }

    public static int getLoadedCount2(ShareGridView view) {
        return view.loadedCount2;
    }

    public static int incrementLoadedCount2(ShareGridView view) {
        return view.loadedCount2++;
    }

    public static int setLoadedCount2(ShareGridView view, int loadedCount2) {
        view.loadedCount2 = loadedCount2;
        return loadedCount2;
    }

    public static int getLoadedCount3(ShareGridView view) {
        return view.loadedCount3;
    }

    public static int incrementLoadedCount3(ShareGridView view) {
        return view.loadedCount3++;
    }

    public static int setLoadedCount3(ShareGridView view, int loadedCount3) {
        view.loadedCount3 = loadedCount3;
        return loadedCount3;
    }

    public static int getLoadedCount4(ShareGridView view) {
        return view.loadedCount4;
    }

    public static int setLoadedCount4(ShareGridView view, int loadedCount4) {
        view.loadedCount4 = loadedCount4;
        return loadedCount4;
    }

    public static LinearLayout getLoadingLayout(ShareGridView view) {
        return view.loadingLayout;
    }

    public static LinearLayout getColumnLayout1(ShareGridView view) {
        return view.columnLayout1;
    }

    public static LinearLayout getColumnLayout2(ShareGridView view) {
        return view.columnLayout2;
    }

    public static LinearLayout getColumnLayout3(ShareGridView view) {
        return view.columnLayout3;
    }

    public static LinearLayout getSecondColumnLayout2(ShareGridView view) {
        return view.secondColumnLayout2;
    }

    public static LinearLayout getSecondColumnLayout3(ShareGridView view) {
        return view.secondColumnLayout3;
    }

    public static LinearLayout getSecondColumnLayout4(ShareGridView view) {
        return view.secondColumnLayout4;
    }

    public static DataStore getVersionChecker(ShareGridView view) {
        return view.versionChecker;
    }

    public static int getColumnWidth(ShareGridView view) {
        return view.columnWidth;
    }

    public static int getOffset(ShareGridView view) {
        return view.offset;
    }

    public static int incrementOffset(ShareGridView view) {
        // Also returns the old value and then advances the offset by one.
        return view.offset++;
    }

    public static int setOffset(ShareGridView view, int offset) {
        view.offset = offset;
        return offset;
    }

    public static int getLimit(ShareGridView view) {
        return view.limit;
    }

    public static int getPage(ShareGridView view) {
        return view.page;
    }

    /**
     * Returns the old page; LoadShareTask ignores that result and only relies on the increment.
     */
    public static int incrementPage(ShareGridView view) {
        return view.page++;
    }

    public static int setPage(ShareGridView view, int page) {
        view.page = page;
        return page;
    }

    public static int getPageSize(ShareGridView view) {
        return view.pageSize;
    }

    public static FrameLayout getTabContent(ShareGridView view) {
        return view.tabContent;
    }

    public static TextView getFilterText1(ShareGridView view) {
        return view.filterText1;
    }

    public static TextView getFilterText2(ShareGridView view) {
        return view.filterText2;
    }

    public static TextView getFilterText3(ShareGridView view) {
        return view.filterText3;
    }

    public static TextView getFilterText4(ShareGridView view) {
        return view.filterText4;
    }

    public static Button getRefreshButton(ShareGridView view) {
        return view.refreshButton;
    }

    public static Button getShareButton(ShareGridView view) {
        return view.shareButton;
    }

    public static boolean setFirstLoad(ShareGridView view, boolean firstLoad) {
        view.firstLoad = firstLoad;
        return firstLoad;
    }

    public static GestureDetector getGestureDetector(ShareGridView view) {
        return view.gestureDetector;
    }

    public static TabWidget getTabWidget(ShareGridView view) {
        return view.tabWidget;
    }

    public static ArrayList getBookMarkList(ShareGridView view) {
        return view.bookMarkList;
    }

    public static ArrayList getShelfList(ShareGridView view) {
        return view.shelfList;
    }

    public static HashMap getUrlMap(ShareGridView view) {
        return view.urlMap;
    }

    public static HashMap getCacheMap(ShareGridView view) {
        return view.cacheMap;
    }

    public static ProgressDialog getProgressDialog(ShareGridView view) {
        return view.progressDialog;
    }

    public static FavoriteUniversity getFavorites(ShareGridView view) {
        return view.favorites;
    }

    public static ImageView getBackButton(ShareGridView view) {
        return view.backButton;
    }

    public static String getCate(ShareGridView view) {
        return view.cate;
    }

    public static QueryUtil getColonelManager(ShareGridView view) {
        return view.colonelManager;
    }

    public static ArrayAdapter getAdapter(ShareGridView view) {
        return view.adapter;
    }

    public static String getKeyword(ShareGridView view) {
        return view.keyword;
    }

    public static String getSecondCate(ShareGridView view) {
        return view.secondCate;
    }

    /**
     * Loads the next page of shared looks from the colonel list (R.string.colonel_baseurl, type
     * "clothe", with the screen's cate, second_cate, keyword and sort) into the first tab's columns.
     * The reply has the shape QueryUtil reads: {"content": [ColonelInfo...]}.
     */
    static class LoadShareTask extends AsyncTask<Void, Void, ColonelInfo[]> {
        /**
         * The screen whose fields the task reads and fills. onPostExecute touches its views, so it
         * runs on the UI thread.
         */
        private final ShareGridView host;

        LoadShareTask(ShareGridView host) {
            this.host = host;
        }

        @Override
        protected void onPreExecute() {
            // Clearing hasMore first keeps a second bottom-of-scroll touch from starting a
            // parallel load while this one runs.
            host.hasMore = false;
            host.loadTask = this;
            getLoadingLayout(host).setVisibility(View.VISIBLE);
        }

        @Override
        protected ColonelInfo[] doInBackground(Void... params) {
            // The multiplication binds tighter than string concatenation, so start is a number:
            // page 1 with 12 rows gives "&start=12&rows=12". Text filters are URL-encoded, and
            // sort is the shared static mode.
            String url = host.getString(R.string.colonel_baseurl) + "&type=clothe&cate=" + encode(getCate(host))
                    + "&second_cate=" + encode(getSecondCate(host)) + "&keyword=" + encode(getKeyword(host))
                    + "&sort=" + getSortMode() + "&start=" + getPage(host) * getPageSize(host) + "&rows=" + getPageSize(host);
            try {
                // Any failure, whether network, a missing "content" array or Gson parsing, ends in
                // the catch. The URL is logged there, and null goes back to onPostExecute.
                String list = new JSONObject(GlobalUtil.getInstance().httpGet(url)).getJSONArray("content").toString();
                return new Gson().fromJson(list, ColonelInfo[].class);
            } catch (Exception e) {
                Log.e(TAG, "load " + url, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ColonelInfo[] list) {
            // The loading layout is hidden before the result is checked, so it disappears on
            // failure as well as on success.
            getLoadingLayout(host).setVisibility(View.GONE);
            // On failure the page is not advanced and hasMore stays false, so scrolling will not
            // retry. The refresh or a sort button starts a new first-page load.
            if (list == null) {
                Toast.makeText(host, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            // One summary object is shared by the whole batch. Its start offset is worked out from
            // the page before incrementPage below advances it.
            ColonelInfoAndNum info = new ColonelInfoAndNum();
            info.colonellist = list;
            info.num = list.length;
            info.start = getPage(host) * getPageSize(host);
            for (ColonelInfo c : list) {
                getShelfList(host).add(c);
                getCacheMap(host).put(c.id, c);
                // The item id serves as field, name, delete key and cache key. The column comes
                // from the running counter, so placement continues across pages: after 12 items,
                // the 13th gets counter 12 and goes to column 0.
                appendColonelView(host, info, c.img, incrementLoadedCount1(host) % 3, c.id, 0, c.id, c.id, c.id);
            }
            incrementPage(host);
            // A full page of 12 leaves paging open. Seven or zero items close it until the next
            // reload.
            host.hasMore = list.length == getPageSize(host);
        }

        /**
         * Encodes a filter value as UTF-8 form text, for example a space becomes "+". If encoding
         * throws, the raw value is used.
         */
        private static String encode(String value) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (Exception e) {
                return value;
            }
        }

        /** Empties the first tab and loads its first page again. */
        static void reload(ShareGridView host) {
            // cancel(false) lets the background request finish, but a cancelled AsyncTask skips
            // onPostExecute, so its stale rows never reach the cleared grid.
            if (host.loadTask != null) {
                host.loadTask.cancel(false);
            }
            getColumnLayout1(host).removeAllViews();
            getColumnLayout2(host).removeAllViews();
            getColumnLayout3(host).removeAllViews();
            getShelfList(host).clear();
            getCacheMap(host).clear();
            // Resetting the page and the placement counter makes the next load ask from start 0
            // and put its first item in the left column again.
            setPage(host, 0);
            setLoadedCount1(host, 0);
            new LoadShareTask(host).execute();
        }

        /** Fills the second tab ("宝贝收藏") with the favourites kept in share_fav. */
        static void showFavorites(ShareGridView host) {
            // Rebuilds the favourites tab from scratch on the UI thread. Views, list, map and
            // counter are cleared first so that entries are not doubled.
            getSecondColumnLayout2(host).removeAllViews();
            getSecondColumnLayout3(host).removeAllViews();
            getSecondColumnLayout4(host).removeAllViews();
            getBookMarkList(host).clear();
            getUrlMap(host).clear();
            setLoadedCount2(host, 0);
            // Reads up to 100 favourites into bookMarkList. The loop below casts each entry to
            // ColonelInfo.
            getFavorites(host).queryShopInfo(0, 100, getBookMarkList(host));
            for (Object o : getBookMarkList(host)) {
                ColonelInfo c = (ColonelInfo) o;
                getUrlMap(host).put(c.id, c);
                // Favourites show the item's mix picture rather than the img picture used on the
                // first tab.
                appendColonelView(host, null, c.mix, incrementLoadedCount2(host) % 3, c.id, 1, c.id, c.id, c.id);
            }
        }
    }

    /** Shows a first-tab picture and keeps it under the item's key for ShareDetail's flipper. */
    static class ShareImageCallback implements AsyncImageListViewLoader.ImageCallback {
        /**
         * Key under which the loaded bitmap is kept in the app-wide soft image cache.
         */
        private final String shareKey;
        private final ImageView imageView;

        ShareImageCallback(ShareGridView host, View view, String shareKey, ColonelInfoAndNum info, ImageView imageView) {
            this.shareKey = shareKey;
            this.imageView = imageView;
        }

        public void imageLoaded(Bitmap bitmap, String imageUrl) {
            // A failed download leaves the placeholder and stores nothing in the cache.
            if (bitmap == null) {
                return;
            }
            // The bitmap is cached even when the cell has since moved on to another URL. Only the
            // drawing below depends on the tag.
            GlobalContext.getInstance().getsoftImageCache().put(shareKey, new SoftReference<Bitmap>(bitmap));
            if (imageUrl.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /** Shows a favourite's picture, from the kept copy or the network. */
    static class FavoriteImageCallback implements ColonelAdapterHelper.ImageCallback {
        private final ImageView imageView;

        FavoriteImageCallback(ShareGridView host, ImageView imageView) {
            this.imageView = imageView;
        }

        public void imageLoaded(Bitmap bitmap, String imageUrl) {
            // Draws only a real bitmap whose URL still matches the cell's tag; otherwise the
            // placeholder stays.
            if (bitmap != null && imageUrl != null && imageUrl.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /** Opens the look in ShareDetail, with the items of its tab to swipe through. */
    static class ColonelClickListener implements View.OnClickListener {
        private final ShareGridView host;
        private final String field;
        private final int layoutType;

        ColonelClickListener(ShareGridView host, String field, int layoutType) {
            this.host = host;
            this.field = field;
            this.layoutType = layoutType;
        }

        public void onClick(View v) {
            Intent intent = new Intent(host, ShareDetail.class);
            // The whole map of the tab, either cacheMap or urlMap, is sent as a Serializable extra
            // together with the clicked id, and "type" is sent as the text "0" or "1".
            intent.putExtra("class", layoutType == 0 ? getCacheMap(host) : getUrlMap(host));
            intent.putExtra("name", field);
            intent.putExtra("type", String.valueOf(layoutType));
            host.startActivity(intent);
        }
    }

    /** A long press on a favourite offers to remove it. */
    static class ColonelLongClickListener implements View.OnLongClickListener {
        private final ShareGridView host;
        private final String fieldId;

        ColonelLongClickListener(ShareGridView host, String colonelName, String fieldId) {
            this.host = host;
            this.fieldId = fieldId;
        }

        public boolean onLongClick(View v) {
            new AlertDialog.Builder(host).setTitle("删除收藏").setMessage("确定删除这条收藏？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes by item id and then rebuilds the whole tab, so the grid and
                            // the counters match the store again.
                            getFavorites(host).delFavorite(fieldId);
                            LoadShareTask.showFavorites(host);
                        }
                    }).setNegativeButton("取消", null).show();
            // Returning true consumes the long press, so the cell's click does not also open the
            // detail screen.
            return true;
        }
    }

    /** The four sort buttons (最新, 最热, 评论, 人气): marks the chosen one and reloads in that order. */
    static class SortClickListener implements View.OnClickListener {
        private final ShareGridView host;
        private final int mode;

        SortClickListener(ShareGridView host, int mode) {
            this.host = host;
            this.mode = mode;
        }

        public void onClick(View v) {
            // Writes the static mode first so that the reload below sends the new sort value.
            // Picking the already active button still reloads.
            sortMode = mode;
            TextView[] texts = { getFilterText1(host), getFilterText2(host), getFilterText3(host), getFilterText4(host) };
            for (int i = 0; i < texts.length; i++) {
                // The button index is mode minus one: mode 3 marks the third label with textColor,
                // and the other three become opaque grey.
                if (i == mode - 1) {
                    texts[i].setTextColor(host.textColor);
                } else {
                    texts[i].setTextColor(0xff666666);
                }
            }
            LoadShareTask.reload(host);
        }
    }

    /**
     * Mode 1, the first sort button. The following subclasses give modes 2, 3 and 4, in the order
     * of the labels.
     */
    static class FirstSortClickListener extends SortClickListener {
        FirstSortClickListener(ShareGridView host) {
            super(host, 1);
        }
    }

    static class SecondSortClickListener extends SortClickListener {
        SecondSortClickListener(ShareGridView host) {
            super(host, 2);
        }
    }

    static class ThirdSortClickListener extends SortClickListener {
        ThirdSortClickListener(ShareGridView host) {
            super(host, 3);
        }
    }

    static class FourthSortClickListener extends SortClickListener {
        FourthSortClickListener(ShareGridView host) {
            super(host, 4);
        }
    }

    static class RefreshClickListener implements View.OnClickListener {
        private final ShareGridView host;

        RefreshClickListener(ShareGridView host) {
            this.host = host;
        }

        /**
         * Drops everything on the first tab and loads page 0 again with the current filters and
         * sort.
         */
        public void onClick(View v) {
            LoadShareTask.reload(host);
        }
    }

    /** Hands the touch to the tab gesture; let go at the bottom of the first tab, the next page loads. */
    static class ShelfScrollTouchListener implements View.OnTouchListener {
        private final ShareGridView host;

        ShelfScrollTouchListener(ShareGridView host) {
            this.host = host;
        }

        public boolean onTouch(View v, MotionEvent event) {
            // The event is fed to the fling detector first, so a swipe on the list still switches
            // tabs.
            getGestureDetector(host).onTouchEvent(event);
            ScrollView scroll = (ScrollView) v;
            // At the bottom, scrollY plus the view height reaches the child's height: a 3000-pixel
            // child in an 800-pixel view at scrollY 2200 gives 3000 and loads the next page.
            // hasMore blocks a repeat while a load runs or after the last page.
            if (event.getAction() == MotionEvent.ACTION_UP && host.hasMore
                    && scroll.getScrollY() + scroll.getHeight() >= scroll.getChildAt(0).getHeight()) {
                new LoadShareTask(host).execute();
            }
            // Returning false leaves the ScrollView to do its own scrolling.
            return false;
        }
    }

    static class BookmarkScrollTouchListener implements View.OnTouchListener {
        private final ShareGridView host;

        BookmarkScrollTouchListener(ShareGridView host) {
            this.host = host;
        }

        public boolean onTouch(View v, MotionEvent event) {
            getGestureDetector(host).onTouchEvent(event);
            return false;
        }
    }

    static class TabTouchListener implements View.OnTouchListener {
        private final ShareGridView host;

        TabTouchListener(ShareGridView host) {
            this.host = host;
        }

        public boolean onTouch(View v, MotionEvent event) {
            // Returns the detector's verdict, so the event is consumed only when a fling switched
            // tabs.
            return getGestureDetector(host).onTouchEvent(event);
        }
    }

    /** A sideways fling switches between the two tabs. */
    static class TabGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final ShareGridView host;

        TabGestureListener(ShareGridView host) {
            this.host = host;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event can be null. Horizontal moves under 120 pixels, and all purely
            // vertical moves, are left to scrolling. Velocity is not checked.
            if (e1 == null || Math.abs(e1.getX() - e2.getX()) < 120) {
                return false;
            }
            // Moving the finger leftwards, with the start x greater than the end x (for example
            // 400 to 200, a distance of 200), opens tab 1, the favourites. Moving rightwards opens
            // tab 0.
            host.getTabHost().setCurrentTab(e1.getX() > e2.getX() ? 1 : 0);
            return true;
        }
    }

    /** Marks the chosen tab and shows its content; the favourites tab is read afresh each time. */
    static class TabChangeListener implements TabHost.OnTabChangeListener {
        private final ShareGridView host;

        TabChangeListener(ShareGridView host) {
            this.host = host;
        }

        public void onTabChanged(String tabId) {
            TabWidget widget = getTabWidget(host);
            // Only the tab matching the host's current index gets the selected background; all the
            // others are reset to normal.
            for (int i = 0; i < widget.getChildCount(); i++) {
                widget.getChildAt(i).setBackgroundResource(i == host.getTabHost().getCurrentTab()
                        ? R.drawable.tab_bg_selected : R.drawable.tab_bg_normal);
            }
            // The tag "bookMark" comes from initTabs. Each switch to that tab shows the favourites
            // layout and reads the store again, so changes made elsewhere appear.
            boolean marks = "bookMark".equals(tabId);
            host.contentLayout1.setVisibility(marks ? View.GONE : View.VISIBLE);
            host.contentLayout2.setVisibility(marks ? View.VISIBLE : View.GONE);
            if (marks) {
                LoadShareTask.showFavorites(host);
            }
        }
    }

    /** Offers the app's share targets for a line about the gallery. */
    static class ShareClickListener implements View.OnClickListener {
        private final ShareGridView host;

        ShareClickListener(ShareGridView host) {
            this.host = host;
        }

        public void onClick(View v) {
            // Sends a plain-text line built from the app name through the system chooser. No
            // picture or link is attached.
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, host.getString(R.string.app_name) + "：随便看看搭配分享");
            host.startActivity(Intent.createChooser(send, "分享"));
        }
    }

    /** Back to the hub, as the back key does. */
    static class BackClickListener implements View.OnClickListener {
        private final ShareGridView host;

        BackClickListener(ShareGridView host) {
            this.host = host;
        }

        public void onClick(View v) {
            // Same outcome as the back key in onKeyDown: the hub is started, then this screen
            // closes.
            host.startActivity(new Intent(host, HomeNew.class));
            host.finish();
        }
    }

    /** Closes every screen of the app that GlobalContext holds. */
    static class ExitConfirmListener implements DialogInterface.OnClickListener {
        private final ShareGridView host;

        ExitConfirmListener(ShareGridView host) {
            this.host = host;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Finishes every activity registered in the shared list, including this one, which
            // onCreate added.
            for (Object act : GlobalContext.getInstance().getActs()) {
                ((android.app.Activity) act).finish();
            }
            // The list is cleared after the loop rather than during it, so the iteration does not
            // change the collection it is walking.
            GlobalContext.getInstance().getActs().clear();
            host.finish();
        }
    }
}
