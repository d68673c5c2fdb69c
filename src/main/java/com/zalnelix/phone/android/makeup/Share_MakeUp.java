/*
 * Shows makeup shares on a two-tab screen. The first tab pages through items fetched from a remote
 * list, and the second shows favourites read through FavoriteUniversity. onCreate reads the intent
 * extras, looks up shared helpers, sizes three equal columns per tab, builds the tabs and starts
 * the first ColonelListLoadTask. Each loaded item goes through addColonelView into a column chosen
 * round-robin, with its picture fetched asynchronously. The nested listeners share the activity's
 * state (page index, column counters, the enabled gate, and the id-to-item maps mapA and mapB)
 * through the static accessors. Order buttons reset that state and reload, reaching the bottom of
 * the first tab loads the next page, switching to the second tab rebuilds the favourites, and
 * tapping an item opens Share_MakeUp_Detail with its tab's map.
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
 * While alive, the activity is kept in GlobalContext's activity list (added in onCreate, removed
 * in onDestroy), so the exit dialog can finish it together with the other registered screens.
 */
public class Share_MakeUp extends TabActivity
{

    public static final String LOG_TAG = "ColonelList";
    private static final int ITEM_WIDTH_LARGE = 250;
    private static final int ITEM_WIDTH_SMALL = 120;
    private static final int ITEM_HEIGHT = 200;
    /**
     * Not reassigned anywhere here, so getColumnSpan returns 1.
     */
    private static int sColumnCount = 1;
    /**
     * Public and static, so it outlives the instance. onCreate fills it from the "uid" preference,
     * with an empty string when none is stored.
     */
    public static String sUid = "";
    static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    private ImageView avatarView;
    private TabHost tabHost;
    private TabWidget tabWidget;
    private FrameLayout tabContent;
    
    private GestureDetector gestureDetector;
    private String categoryName;
    private String secondCategoryName;
    /**
     * Number of first-tab pages already added. Multiplied by pageSize it gives the next request's
     * start offset: after two pages, 2 * 12 = 24.
     */
    private int pageIndex = 0;
    /**
     * Rows asked for per request. It also serves as the end test: a reply shorter than this turns
     * paging off.
     */
    private int pageSize = 12;
    /**
     * Round-robin counter for first-tab items. Its old value modulo 3 picks the column, and reload
     * resets it to 0.
     */
    private int columnCounter = 0;
    private int columnCounterMax = 12;
    private QueryUtil dataSource = null;
    private String keyword = null;
    private ArrayList colonelListA = null;
    private ArrayList colonelListB = null;
    private ArrayList colonelListC = null;
    private ListView listView = null;
    private View emptyView = null;
    private boolean firstLoad = true;
    private boolean isExiting = false;
    private String loginState = "no";
    /**
     * Gate for scroll-triggered loading. A load clears it when it starts; the reply sets it again
     * on failure or after a full page.
     */
    private Boolean enabled = true;
    private final String[] imageKeys = { "img" };
    private final int[] imageIds = { R.id.product_photo };
    private ArrayList itemList = null;
    private TextView tabTextA = null;
    private TextView tabTextB = null;
    private TextView tabTextC = null;
    private TextView tabTextD = null;
    public ColorStateList tabTextColor = null;
    private String userId = null;
    private DataStore listAdapterHelper = null;
    private HashMap makeupMap = null;
    private LinearLayout columnContainer = null;
    private Button refreshButton = null;
    /**
     * Sort order sent as the "sort" URL parameter. The order buttons set it to 0 to 3 before
     * reloading.
     */
    int tabIndex = 0;
    private GlobalContext colonelManager;
    private GlobalCache manager = null;
    String selectedTab = null;
    private DataStore themeHelper = null;
    ScrollView topScroll = null;
    ScrollView bottomScroll = null;
    private List listA = null;
    private List listB = null;
    public int leftColumnIndex = 0;
    public LinearLayout leftColumn = null;
    public LinearLayout rightColumn = null;
    private FavoriteUniversity statsRecorder = null;
    private GridView gridA = null;
    private GridView gridB = null;
    private ColonelApiClient imageLoader = null;
    private ProgressDialog progressDialog = null;
    /**
     * Maps item id to ColonelInfo for the first tab. The whole map is handed to the detail screen
     * on a click.
     */
    private HashMap mapA = null;
    /**
     * Same as mapA, but for favourites. It is rebuilt on each showFavorites.
     */
    private HashMap mapB = null;
    private int loadCount = 0;
    private int pendingCount = 0;
    /**
     * Round-robin counter for favourite items, used like columnCounter and reset to 0 by
     * showFavorites.
     */
    private int rowCounter = 0;
    private int rowCounterMax = 0;
    public int rowIndex = 0;
    private TableRow tableRow = null;
    private AsyncImageListViewLoader imageCache = null;
    private ColonelAdapterHelper imageCacheHelper = null;
    private ListView listViewB = null;
    private ArrayAdapter arrayAdapter = null;
    private PopupWindow popupWindow = null;
    private ImageView imageViewA = null;
    private String imageUrl = null;
    private LinearLayout tabHotLayout;
    private LinearLayout tabNewLayout;
    private LinearLayout tabOtherLayout;
    private LinearLayout tabLayoutV;
    private LinearLayout tabLayoutW;
    private LinearLayout layoutE;
    private LinearLayout columnOneA;
    private LinearLayout columnTwoA;
    private LinearLayout columnThreeA;
    private LinearLayout columnOneB;
    private LinearLayout columnTwoB;
    private LinearLayout columnThreeB;
    private LinearLayout columnFourB;
    private LinearLayout tabLayoutR;
    public ArrayList itemsB = null;
    private Display display;
    /**
     * A third of the display width, e.g. 720 / 3 = 240. It is computed in onCreate before the
     * column init methods apply it.
     */
    private int columnWidth;
    private AssetManager assetManager;
    private Button searchButton;
    private AutoCompleteTextView searchInput;
    private SharedPreferences prefs;
    private ExpandableListView expandableList;
    private ImageView coverView;
    private ImageButton closeButton;
    private Animation slideAnimation;
    private ArrayList cachedList;
    private Button feedbackButton;
    private Button moreButton;
    private String categoryId;
    private String secondCategoryId;
    private Button bookmarkButton;
    
    public static int getPageCount(final Share_MakeUp makeup)
    {
        return makeup.loadCount;
    }
    
    /**
     * Post-increment: returns the count before adding one.
     */
    public static int incrementPageCount(final Share_MakeUp makeup)
    {
        return makeup.loadCount++;
    }
    
    public static LinearLayout getColumnLayoutC(final Share_MakeUp makeup)
    {
        return makeup.columnContainer;
    }
    
    public static LinearLayout getColumnLayoutD(final Share_MakeUp makeup)
    {
        return makeup.columnOneA;
    }
    
    public static LinearLayout getColumnLayoutE(final Share_MakeUp makeup)
    {
        return makeup.columnTwoA;
    }
    
    public static LinearLayout getColumnLayoutF(final Share_MakeUp makeup)
    {
        return makeup.columnThreeA;
    }
    
    public static DataStore getThemeHelper(final Share_MakeUp makeup)
    {
        return makeup.themeHelper;
    }
    
    public static int getColumnWidth(final Share_MakeUp makeup)
    {
        return makeup.columnWidth;
    }
    
    public static int getColumnCounter(final Share_MakeUp makeup)
    {
        return makeup.columnCounter;
    }
    
    public static int getColumnCounterMax(final Share_MakeUp makeup)
    {
        return makeup.columnCounterMax;
    }
    
    public static int getRowCounterMax(final Share_MakeUp makeup)
    {
        return makeup.rowCounterMax;
    }
    
    /**
     * Returns the old value and then adds one. With the counter at 4, it returns 4, so the item
     * goes to column 4 % 3 = 1, and the counter becomes 5.
     */
    public static int incrementColumnCounter(final Share_MakeUp makeup)
    {
        return makeup.columnCounter++;
    }
    
    public static FrameLayout getFrameLayout(final Share_MakeUp makeup)
    {
        return makeup.tabContent;
    }
    
    public static TextView getTextViewA(final Share_MakeUp makeupA)
    {
        return makeupA.tabTextA;
    }
    
    public static TextView getTextViewB(final Share_MakeUp makeup)
    {
        return makeup.tabTextB;
    }
    
    public static TextView getTextViewC(final Share_MakeUp makeup)
    {
        return makeup.tabTextC;
    }
    
    public static TextView getTextViewD(final Share_MakeUp makeup)
    {
        return makeup.tabTextD;
    }
    
    public static int getColumnSpan()
    {
        return sColumnCount;
    }
    
    /**
     * Each setter of this kind stores the value and returns it unchanged, so it can be used inside
     * an expression.
     */
    public static int setPendingCount(final Share_MakeUp makeup, final int count)
    {
        makeup.pendingCount = count;
        return count;
    }
    
    public static Button getFeedbackButton(final Share_MakeUp makeup)
    {
        return makeup.feedbackButton;
    }
    
    /**
     * Passes its arguments on by position, so the private method's parameter names do not match
     * these: the second argument is used as the picture URL, the fourth as the id given to the
     * click listener, and the last three as date, description and cache key.
     */
    public static void addColonelView(final Share_MakeUp makeup, final ColonelInfoAndNum info, final String text, final int index, final String imageUrl, final int type, final String name,
            final String date, final String description)
    {
        makeup.addColonelView(info, text, index, imageUrl, type, name, date, description);
    }
    
    // Adds an item view to one of the three columns; type 0 fills the first tab, any other type the bookmark tab.
    private void addColonelView(ColonelInfoAndNum colonelInfo, String imageUrl, int columnIndex, String name, int type, String date,
            final String description, final String title)
    {
        // The view is inflated without a parent, and it is attached below to the chosen column.
        final View v = LayoutInflater.from(this).inflate(R.layout.theme_list_item, null);
        final ImageView imageView = (ImageView)v.findViewById(R.id.product_photo);
        final LinearLayout i = (LinearLayout)v.findViewById(R.id.colonel_layout);
        // Placeholder picture, shown until the asynchronous load delivers a bitmap.
        imageView.setImageBitmap(this.manager.getDefaultBitmap());
        // The click listener gets the id and the type, so the detail screen receives the matching
        // tab's map and knows which tab it came from.
        i.setOnClickListener(new ItemClickListener2(this, name, type));
        // Long press (remove from favourites) is wired only for type 1, the favourites tab.
        if (type == 1)
        {
            imageView.setOnLongClickListener(new ItemLongClickListener(this, date, description));
        }
        // columnIndex is the caller's counter modulo 3: 0 and 1 pick the first two columns, and
        // any other value picks the third.
        if (columnIndex == 0)
        {
            if (type == 0)
            {
                this.columnOneA.addView(v);
            }
            else
            {
                this.columnTwoB.addView(v);
            }
        }
        else if (columnIndex == 1)
        {
            if (type == 0)
            {
                this.columnTwoA.addView(v);
            }
            else
            {
                this.columnThreeB.addView(v);
            }
        }
        else if (type == 0)
        {
            this.columnThreeA.addView(v);
        }
        else
        {
            this.columnFourB.addView(v);
        }
        // The tag is set before the load starts, so each callback can check that the view still
        // wants this URL before showing a bitmap.
        imageView.setTag(imageUrl);
        // First-tab pictures go through AsyncImageListViewLoader, whose callback also keeps the
        // bitmap under the title key. Favourites go through ColonelAdapterHelper with the
        // ColonelApiClient and the date argument.
        if (type == 0)
        {
            this.imageCache.loadDrawable(imageUrl, new ColonelLoadCallback2(this, v, title, colonelInfo, imageView));
        }
        else
        {
            this.imageCacheHelper.loadImage(this.imageLoader, date, imageUrl, new ImageLoadCallback(this, imageView));
        }
    }
    
    public static boolean setFirstLoad(final Share_MakeUp makeup, final boolean load)
    {
        makeup.firstLoad = load;
        return load;
    }
    
    public static int setRowCounterA(final Share_MakeUp makeup, final int count)
    {
        makeup.rowCounter = count;
        return count;
    }
    
    public static Button getBookmarkButton(final Share_MakeUp makeup)
    {
        return makeup.bookmarkButton;
    }
    
    /**
     * The button's listener returns to HomeNew and finishes this screen, the same as the back key.
     */
    private void initFeedbackButton()
    {
        this.feedbackButton = (Button)this.findViewById(R.id.feedback_button);
        this.feedbackButton.setOnClickListener(new BackButtonListener2(this));
    }
    
    public static int incrementPendingCount(final Share_MakeUp makeup)
    {
        return makeup.pendingCount++;
    }
    
    public static int setColumnCounter(final Share_MakeUp makeup, final int count)
    {
        makeup.columnCounter = count;
        return count;
    }
    
    /**
     * Looks up the first tab's three columns and gives each the width of a third of the screen, so
     * columnWidth must be set before this runs. The outer container stays hidden until a load
     * succeeds.
     */
    private void initColumnsA()
    {
        this.columnContainer = (LinearLayout)this.findViewById(R.id.columnContainer);
        this.columnContainer.setVisibility(View.GONE);
        this.layoutE = (LinearLayout)this.findViewById(R.id.columAE);
        this.columnOneA = (LinearLayout)this.findViewById(2131165679);
        this.columnTwoA = (LinearLayout)this.findViewById(R.id.columnE);
        this.columnThreeA = (LinearLayout)this.findViewById(R.id.columnF);
        ViewGroup.LayoutParams params = this.columnOneA.getLayoutParams();
        params.width = this.columnWidth;
        this.columnOneA.setLayoutParams(params);
        params = this.columnTwoA.getLayoutParams();
        params.width = this.columnWidth;
        this.columnTwoA.setLayoutParams(params);
        params = this.columnThreeA.getLayoutParams();
        params.width = this.columnWidth;
        this.columnThreeA.setLayoutParams(params);
        this.topScroll = (ScrollView)this.findViewById(R.id.columAAScollView);
        // This touch listener also drives paging: releasing a touch at the bottom starts the next
        // load.
        this.topScroll.setOnTouchListener(new TopScrollTouchListener(this));
    }
    
    public static int getPendingCount(final Share_MakeUp makeup)
    {
        return makeup.pendingCount;
    }
    
    public static int setPageCount(final Share_MakeUp makeup, final int count)
    {
        makeup.loadCount = count;
        return count;
    }
    
    /**
     * Sizes the three favourite columns that addColonelView fills, and attaches a touch listener
     * that only feeds the swipe detector.
     */
    private void initColumnsB()
    {
        this.columnContainer = (LinearLayout)this.findViewById(R.id.columnContainer);
        this.columnContainer.setVisibility(View.GONE);
        this.columnOneB = (LinearLayout)this.findViewById(R.id.columnA);
        this.columnTwoB = (LinearLayout)this.findViewById(R.id.columnB);
        this.columnThreeB = (LinearLayout)this.findViewById(R.id.columnC);
        this.columnFourB = (LinearLayout)this.findViewById(2131165687);
        ViewGroup.LayoutParams params = this.columnTwoB.getLayoutParams();
        params.width = this.columnWidth;
        this.columnTwoB.setLayoutParams(params);
        params = this.columnThreeB.getLayoutParams();
        params.width = this.columnWidth;
        this.columnThreeB.setLayoutParams(params);
        params = this.columnFourB.getLayoutParams();
        params.width = this.columnWidth;
        this.columnFourB.setLayoutParams(params);
        this.bottomScroll = (ScrollView)this.findViewById(R.id.columnBLayout);
        this.bottomScroll.setOnTouchListener(new BottomScrollTouchListener(this));
    }
    
    public static int incrementRowCounter(final Share_MakeUp makeup)
    {
        return makeup.rowCounter++;
    }
    
    public static int setRowCounterMax(final Share_MakeUp makeup, final int count)
    {
        makeup.rowCounterMax = count;
        return count;
    }
    
    /**
     * The lists and maps must exist before the first load task and the listeners add to them,
     * which is why onCreate calls this early.
     */
    private void initData()
    {
        this.colonelListA = new ArrayList();
        this.colonelListB = new ArrayList();
        // makeupMap and manager come from the same GlobalCache singleton.
        this.makeupMap = GlobalContext.getInstance().getCache();
        this.manager = GlobalCache.getInstance();
        this.mapA = new HashMap();
        this.mapB = new HashMap();
        this.itemsB = new ArrayList();
        this.firstLoad = false;
    }
    
    public static int getRowCounter(final Share_MakeUp makeup)
    {
        return makeup.rowCounter;
    }
    
    public static int setPageIndex(final Share_MakeUp makeup, final int index)
    {
        makeup.pageIndex = index;
        return index;
    }
    
    /**
     * Creates the two tabs, tagged "shelf" and "bookMark". TabChangeListener2 compares against the
     * "bookMark" tag, so the tag must not change on its own.
     */
    private void initTabs()
    {
        this.imageViewA = (ImageView)this.findViewById(2131165228);
        this.tableRow = (TableRow)this.findViewById(R.id.row_a);
        this.leftColumn = (LinearLayout)this.findViewById(R.id.columAA);
        this.rightColumn = (LinearLayout)this.findViewById(R.id.columnBB);
        this.rightColumn.setVisibility(View.GONE);
        this.tabHost = this.getTabHost();
        this.tabWidget = this.tabHost.getTabWidget();
        this.tabContent = this.tabHost.getTabContentView();
        this.tabHost.addTab(this.tabHost.newTabSpec("shelf").setIndicator("\u968f\u4fbf\u770b\u770b").setContent(R.id.shopping_view));
        this.tabHost.addTab(this.tabHost.newTabSpec("bookMark").setIndicator("\u5b9d\u8d1d\u6536\u85cf").setContent(R.id.book_mark_view));
        // One detector serves every scroll view's touch listener, so a sideways fling anywhere
        // switches tabs.
        this.gestureDetector = new GestureDetector(new GestureListener(this));
        this.tabTouchListener = new SwipeTouchListener(this);
        // Major.minor part of the platform version; shorter release strings are used whole.
        String release = Build.VERSION.RELEASE;
        // For example, "2.3.6" gives "2.3" and "4.0.4" gives "4.0", while a short release such as
        // "10" is kept as it is.
        String version = release.length() > 3 ? release.substring(0, 3) : release;
        for (int i = 0; i < this.tabWidget.getChildCount(); ++i)
        {
            // Each indicator gets a fixed height of 70 and the normal background, and its title is
            // centred at 16 (in sp, the default unit) with 5 pixels of bottom padding.
            this.tabWidget.getChildAt(i).getLayoutParams().height = 70;
            this.tabWidget.getChildAt(i).setBackgroundResource(R.drawable.btn_trade_normal);
            TextView tab = (TextView)this.tabWidget.getChildAt(i).findViewById(16908310);
            tab.setTextColor(this.getResources().getColorStateList(17170443));
            tab.setTextSize(16.0f);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 0, 0, 5);
            // The tab strip fields are private and named differently up to 2.1, so they are replaced through reflection.
            if (this.themeHelper != null && this.themeHelper.isNumeric(version))
            {
                // "2.1" parses to a float slightly below the double 2.1, so 2.1 itself takes this
                // branch. "2.2" and above take the other branch.
                if (Float.valueOf(version).floatValue() <= 2.1)
                {
                    try
                    {
                        this.bottomLeftStripField = this.tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
                        this.bottomRightStripField = this.tabWidget.getClass().getDeclaredField("mBottomRightStrip");
                        if (!this.bottomLeftStripField.isAccessible())
                        {
                            this.bottomLeftStripField.setAccessible(true);
                        }
                        if (!this.bottomRightStripField.isAccessible())
                        {
                            this.bottomRightStripField.setAccessible(true);
                        }
                        // Both strips get the same drawable. If the field lookup or the set fails,
                        // the stack trace is printed and the tabs keep their default strips.
                        this.bottomLeftStripField.set(this.tabWidget, getResources().getDrawable(R.drawable.tab_tent_line_nonshelf));
                        this.bottomRightStripField.set(this.tabWidget, getResources().getDrawable(R.drawable.tab_tent_line_nonshelf));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try
                    {
                        this.bottomLeftStripField = this.tabWidget.getClass().getDeclaredField("mLeftStrip");
                        this.bottomRightStripField = this.tabWidget.getClass().getDeclaredField("mRightStrip");
                        if (!this.bottomLeftStripField.isAccessible())
                        {
                            this.bottomLeftStripField.setAccessible(true);
                        }
                        if (!this.bottomRightStripField.isAccessible())
                        {
                            this.bottomRightStripField.setAccessible(true);
                        }
                        this.bottomLeftStripField.set(this.tabWidget, getResources().getDrawable(R.drawable.tab_tent_line_nonshelf));
                        this.bottomRightStripField.set(this.tabWidget, getResources().getDrawable(R.drawable.tab_tent_line_nonshelf));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The change listener is registered only after this, so the first tab's selected
        // background is set here by hand.
        this.tabHost.setCurrentTab(0);
        this.tabWidget.getChildAt(0).setBackgroundResource(R.drawable.btn_trade_selected);
        this.tabHost.setOnTabChangedListener(new TabChangeListener2(this));
    }
    
    public static GestureDetector getGestureDetector(final Share_MakeUp makeup)
    {
        return makeup.gestureDetector;
    }
    
    private void hideColumnContainer()
    {
        this.columnContainer = (LinearLayout)this.findViewById(R.id.columnContainer);
        this.columnContainer.setVisibility(View.GONE);
    }
    
    public static TabWidget getTabWidget(final Share_MakeUp makeup)
    {
        return makeup.tabWidget;
    }
    
    private void initBookmarkButton()
    {
        this.bookmarkButton = (Button)this.findViewById(R.id.bookmark_button);
        this.bookmarkButton.setOnClickListener(new BookmarkButtonListener(this));
    }
    
    public static ArrayList getColonelListB(final Share_MakeUp makeup)
    {
        return makeup.colonelListB;
    }
    
    private void initAvatar()
    {
        this.avatarView = (ImageView)this.findViewById(R.id.book_mark_select);
        this.avatarView.setOnClickListener(new AvatarClickListener(this));
    }
    
    public static LinearLayout getColumnTwoB(final Share_MakeUp makeup)
    {
        return makeup.columnTwoB;
    }
    
    /**
     * Any missing extra becomes the literal "no", which is then sent as is: with no keyword, the
     * URL carries keyword=no. A failure is logged, and fields not yet read stay null.
     */
    private void readIntentExtras()
    {
        try
        {
            final Intent intent = this.getIntent();
            this.categoryName = intent.getStringExtra("c");
            if (this.categoryName == null)
            {
                this.categoryName = "no";
            }
            this.keyword = intent.getStringExtra("keyword");
            if (this.keyword == null)
            {
                this.keyword = "no";
            }
            this.secondCategoryName = intent.getStringExtra("second_c");
            if (this.secondCategoryName == null)
            {
                this.secondCategoryName = "no";
            }
        }
        catch (Exception e)
        {
            Log.e("ColonelList", e.getMessage(), e);
        }
    }
    
    public static LinearLayout getColumnThreeB(final Share_MakeUp makeup)
    {
        return makeup.columnThreeB;
    }
    
    /**
     * The four order layouts are wired to sort indices 0, 2, 1 and 3, each matching the text view
     * it holds in OrderClickListener's array. Only the first text starts in the highlight colour,
     * matching tabIndex 0.
     */
    private void initTabViews()
    {
        this.tabTextA = (TextView)this.findViewById(R.id.shelf_text_button);
        this.tabTextB = (TextView)this.findViewById(R.id.new_text_button);
        this.tabTextC = (TextView)this.findViewById(R.id.hot_text_button);
        this.tabTextD = (TextView)this.findViewById(R.id.other_text_button);
        this.tabTextColor = this.getBaseContext().getResources().getColorStateList(R.color.tabColor);
        this.tabTextA.setTextColor(this.tabTextColor);
        (this.tabLayoutR = (LinearLayout)this.findViewById(R.id.shelf_text_layout)).setOnClickListener(new TabClickListener(this));
        (this.tabHotLayout = (LinearLayout)this.findViewById(R.id.hot_text_layout)).setOnClickListener(new TabClickListener2(this));
        (this.tabNewLayout = (LinearLayout)this.findViewById(R.id.new_text_layout)).setOnClickListener(new TabClickListener3(this));
        (this.tabOtherLayout = (LinearLayout)this.findViewById(R.id.other_text_layout)).setOnClickListener(new TabClickListener4(this));
    }
    
    public static LinearLayout getColumnFourB(final Share_MakeUp makeup)
    {
        return makeup.columnFourB;
    }
    
    public static HashMap getMapB(final Share_MakeUp makeup)
    {
        return makeup.mapB;
    }
    
    public static ProgressDialog getProgressDialog(final Share_MakeUp makeup)
    {
        return makeup.progressDialog;
    }
    
    public static FavoriteUniversity getStatsRecorder(final Share_MakeUp makeup)
    {
        return makeup.statsRecorder;
    }
    
    public static ImageView getAvatarView(final Share_MakeUp makeup)
    {
        return makeup.avatarView;
    }
    
    public static int getPageIndex(final Share_MakeUp makeup)
    {
        return makeup.pageIndex;
    }
    
    public static int getPageSize(final Share_MakeUp makeup)
    {
        return makeup.pageSize;
    }
    
    public static String getCategoryName(final Share_MakeUp makeup)
    {
        return makeup.categoryName;
    }
    
    public static QueryUtil getDataSource(final Share_MakeUp makeup)
    {
        return makeup.dataSource;
    }
    
    public static int incrementPageIndex(final Share_MakeUp makeup)
    {
        return makeup.pageIndex++;
    }
    
    public static ArrayAdapter getArrayAdapter(final Share_MakeUp makeup)
    {
        return makeup.arrayAdapter;
    }
    
    public static String getKeyword(final Share_MakeUp makeup)
    {
        return makeup.keyword;
    }
    
    public static String getSecondCategoryName(final Share_MakeUp makeup)
    {
        return makeup.secondCategoryName;
    }
    
    public static HashMap getMapA(final Share_MakeUp makeup)
    {
        return makeup.mapA;
    }
    
    public static ArrayList getColonelListA(final Share_MakeUp makeup)
    {
        return makeup.colonelListA;
    }
    
    Field bottomLeftStripField;
    Field bottomRightStripField;
    View.OnTouchListener tabTouchListener;
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.share_makeup);
        // Read before anything else, so later code in this run sees the stored uid.
        sUid = PreferenceHelper.getString(this, "uid", "");
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
        this.readIntentExtras();
        (this.colonelManager = GlobalContext.getInstance()).getActs().add(this);
        this.initData();
        this.imageLoader = new ColonelApiClient(this);
        this.statsRecorder = new FavoriteUniversity(this, "share_makeup");
        (this.progressDialog = new ProgressDialog(this)).setMessage("\u8bf7\u7a0d\u5019");
        this.dataSource = QueryUtil.getInstance(this);
        this.themeHelper = DataStore.getInstance();
        this.display = this.getWindowManager().getDefaultDisplay();
        // Integer division: a 480-pixel display gives columns 160 pixels wide.
        this.columnWidth = this.display.getWidth() / 3;
        this.assetManager = this.getAssets();
        this.imageCache = new AsyncImageListViewLoader();
        this.imageCacheHelper = new ColonelAdapterHelper();
        this.initFeedbackButton();
        // Both column inits run after columnWidth and the helpers above are set, and before the
        // first load adds views to these columns.
        this.initColumnsA();
        this.initColumnsB();
        this.initTabs();
        this.initBookmarkButton();
        this.initAvatar();
        this.initTabViews();
        // Fetches the first page: pageIndex is 0 here, so start=0.
        new ColonelListLoadTask(this).execute(new String[0]);
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.list_menu, menu);
        return true;
    }
    
    @Override
    protected void onDestroy()
    {
        Log.i("ColonelList", "onDestroy()");
        // Releases the shared DataStore. The FavoriteUniversity database is closed only if it was
        // created.
        this.themeHelper.release();
        if (this.statsRecorder != null)
        {
            this.statsRecorder.closeDB();
        }
        this.colonelManager.getActs().remove(this);
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            final Intent intent = new Intent();
            intent.setClass(this, HomeNew.class);
            this.startActivity(intent);
            this.finish();
            flag = true;
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.settings_menu:
            {
                this.startActivity(new Intent(this, Setting.class));
                break;
            }
            case R.id.notification_settings:
            {
                ServiceManager.viewNotificationSettings(this);
                break;
            }
            case R.id.close_app:
            {
                // The confirm button closes every registered screen. The null cancel listener only
                // dismisses the dialog.
                new AlertDialog.Builder(this).setTitle("\u9000\u51fa").setMessage("\u786e\u5b9a\u9000\u51fa\uff1f").setPositiveButton("\u786e\u5b9a", new ExitConfirmListener5(this)).setNegativeButton("\u53d6\u6d88", null).show();
                break;
            }
        }
        return true;
    }
    
    @Override
    public void onPause()
    {
        Log.i("ColonelList", "onPause()");
        super.onPause();
        // MobclickAgent is told of each pause here and of each resume in onResume, in matching
        // pairs.
        MobclickAgent.onPause(this);
    }
    
    @Override
    public void onResume()
    {
        Log.i("ColonelList", "onResume()");
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onStart()
    {
        Log.i("ColonelList", "onStart()");
        super.onStart();
    }
    
    @Override
    public void onStop()
    {
        Log.i("ColonelList", "onStop()");
        super.onStop();
    }

    /**
     * Loads the next page of makeup shares from the colonel list (R.string.colonel_baseurl, type
     * "makeup", with the category, second category, keyword and the chosen tab's order) into the first
     * tab's three columns. The reply has the shape QueryUtil reads: {"content": [ColonelInfo...]}.
     */
    static class ColonelListLoadTask extends AsyncTask<String, Void, ColonelInfo[]>
    {
        private final Share_MakeUp host;

        ColonelListLoadTask(final Share_MakeUp host)
        {
            this.host = host;
        }

        @Override
        protected void onPreExecute()
        {
            // Clearing the gate stops the scroll listener from starting a second load while this
            // one runs.
            host.enabled = false;
            getProgressDialog(host).show();
        }

        @Override
        protected ColonelInfo[] doInBackground(final String... params)
        {
            // The offset comes from the page count. On the third page (pageIndex 2) with pageSize
            // 12, the URL ends with sort=<tabIndex>&start=24&rows=12.
            final String url = host.getString(R.string.colonel_baseurl) + "&type=makeup&cate=" + encode(getCategoryName(host))
                    + "&second_cate=" + encode(getSecondCategoryName(host)) + "&keyword=" + encode(getKeyword(host))
                    + "&sort=" + host.tabIndex + "&start=" + getPageIndex(host) * getPageSize(host) + "&rows=" + getPageSize(host);
            try
            {
                // Any failure, whether network, a missing "content" array or a Gson mismatch, is
                // caught and logged, and null is returned.
                final String list = new JSONObject(GlobalUtil.getInstance().httpGet(url)).getJSONArray("content").toString();
                return new Gson().fromJson(list, ColonelInfo[].class);
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, "load " + url, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ColonelInfo[] list)
        {
            getProgressDialog(host).dismiss();
            // On failure the gate is set again so the user can retry by scrolling, and pageIndex
            // stays as it was, so the same page is asked for next time.
            if (list == null)
            {
                Toast.makeText(host, "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                host.enabled = true;
                return;
            }
            // The column container is hidden at start and is shown after the first successful
            // reply.
            getColumnLayoutC(host).setVisibility(View.VISIBLE);
            // One ColonelInfoAndNum is shared by every item of this page. It holds the page's
            // items, their count and their start offset.
            final ColonelInfoAndNum info = new ColonelInfoAndNum();
            info.colonellist = list;
            info.num = list.length;
            info.start = getPageIndex(host) * getPageSize(host);
            for (final ColonelInfo c : list)
            {
                getColonelListA(host).add(c);
                getMapA(host).put(c.id, c);
                // Each item's id is used as its name, date, description and image-cache key, and
                // its img field is used as its picture URL.
                addColonelView(host, info, c.img, incrementColumnCounter(host) % 3, c.id, 0, c.id, c.id, c.id);
            }
            // Advanced only after the page is added, so the next request asks for the following
            // offset.
            incrementPageIndex(host);
            // A full page means more may follow. A reply of 12 keeps paging on, while 7 items, or
            // an empty reply, turns it off until a reload runs.
            host.enabled = list.length == getPageSize(host);
        }

        private static String encode(final String value)
        {
            try
            {
                // The value is encoded as UTF-8. If encoding throws, the raw value is used
                // instead.
                return URLEncoder.encode(value, "UTF-8");
            }
            catch (Exception e)
            {
                return value;
            }
        }

        /** Empties the first tab and loads its first page again. */
        static void reload(final Share_MakeUp host)
        {
            // Clears the views, the list, the map, the page index and the column counter, so the
            // new order starts at offset 0 in the first column.
            getColumnLayoutD(host).removeAllViews();
            getColumnLayoutE(host).removeAllViews();
            getColumnLayoutF(host).removeAllViews();
            getColonelListA(host).clear();
            getMapA(host).clear();
            setPageIndex(host, 0);
            setColumnCounter(host, 0);
            new ColonelListLoadTask(host).execute(new String[0]);
        }

        /** Fills the second tab ("宝贝收藏") with the favourites kept in share_makeup. */
        static void showFavorites(final Share_MakeUp host)
        {
            // Rebuilt from scratch on each call, so deleted favourites disappear and new ones show
            // up.
            getColumnTwoB(host).removeAllViews();
            getColumnThreeB(host).removeAllViews();
            getColumnFourB(host).removeAllViews();
            getColonelListB(host).clear();
            getMapB(host).clear();
            setRowCounterA(host, 0);
            // queryShopInfo is given 0, 100 and colonelListB, and the loop below walks whatever
            // that list then holds.
            getStatsRecorder(host).queryShopInfo(0, 100, getColonelListB(host));
            for (final Object o : getColonelListB(host))
            {
                // Each entry is cast to ColonelInfo. Any other element type would throw
                // ClassCastException here.
                final ColonelInfo c = (ColonelInfo) o;
                getMapB(host).put(c.id, c);
                // Favourites use the mix field as the picture URL and type 1, which sends them to
                // the favourite columns with long-press removal.
                addColonelView(host, null, c.mix, incrementRowCounter(host) % 3, c.id, 1, c.id, c.id, c.id);
            }
        }
    }

    /** Shows a first-tab picture and keeps it under the item's key for Share_MakeUp_Detail's flipper. */
    static class ColonelLoadCallback2 implements AsyncImageListViewLoader.ImageCallback
    {
        private final String title;
        private final ImageView imageView;

        ColonelLoadCallback2(final Share_MakeUp host, final View view, final String title, final ColonelInfoAndNum info,
                final ImageView imageView)
        {
            this.title = title;
            this.imageView = imageView;
        }

        public void imageLoaded(final Bitmap bitmap, final String imageUrl)
        {
            // With no bitmap, nothing is cached and the placeholder stays.
            if (bitmap == null)
            {
                return;
            }
            // The bitmap is kept softly, keyed by the title (the item id), so the garbage
            // collector can drop it under memory pressure.
            GlobalContext.getInstance().getImageCache().put(title, new SoftReference<Bitmap>(bitmap));
            // The cache entry is always made, but the view is updated only if its tag still names
            // this URL.
            if (imageUrl.equals(imageView.getTag()))
            {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /** Shows a favourite's picture, from the kept copy or the network. */
    static class ImageLoadCallback implements ColonelAdapterHelper.ImageCallback
    {
        private final ImageView imageView;

        ImageLoadCallback(final Share_MakeUp host, final ImageView imageView)
        {
            this.imageView = imageView;
        }

        public void imageLoaded(final Bitmap bitmap, final String imageUrl)
        {
            // The bitmap is shown only when it is present and the view's tag still matches the
            // URL.
            if (bitmap != null && imageUrl != null && imageUrl.equals(imageView.getTag()))
            {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /** Opens the share in Share_MakeUp_Detail, with the items of its tab to swipe through. */
    static class ItemClickListener2 implements View.OnClickListener
    {
        private final Share_MakeUp host;
        private final String name;
        private final int type;

        ItemClickListener2(final Share_MakeUp host, final String name, final int type)
        {
            this.host = host;
            this.name = name;
            this.type = type;
        }

        public void onClick(final View v)
        {
            final Intent intent = new Intent(host, Share_MakeUp_Detail.class);
            // The key is the type: 0 sends the first tab's map, anything else the favourites map.
            // The type itself travels as the string "0" or "1".
            intent.putExtra("class", type == 0 ? getMapA(host) : getMapB(host));
            intent.putExtra("name", name);
            intent.putExtra("type", String.valueOf(type));
            host.startActivity(intent);
        }
    }

    /** A long press on a favourite offers to remove it. */
    static class ItemLongClickListener implements View.OnLongClickListener
    {
        private final Share_MakeUp host;
        private final String id;

        ItemLongClickListener(final Share_MakeUp host, final String date, final String description)
        {
            this.host = host;
            // The description argument is kept as the id. Its only caller fills it with the item's
            // id.
            this.id = description;
        }

        public boolean onLongClick(final View v)
        {
            new AlertDialog.Builder(host).setTitle("\u5220\u9664\u6536\u85cf").setMessage("\u786e\u5b9a\u5220\u9664\u8fd9\u6761\u6536\u85cf\uff1f")
                    .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            // Deletes the record, then rebuilds the favourites tab so the removed
                            // item disappears.
                            getStatsRecorder(host).delFavorite(id);
                            ColonelListLoadTask.showFavorites(host);
                        }
                    }).setNegativeButton("\u53d6\u6d88", null).show();
            return true;
        }
    }

    /** The four order tabs (随便看看, 最新, 最热, 其他): marks the chosen one and reloads in that order. */
    static class OrderClickListener implements View.OnClickListener
    {
        private final Share_MakeUp host;
        private final int index;

        OrderClickListener(final Share_MakeUp host, final int index)
        {
            this.host = host;
            this.index = index;
        }

        public void onClick(final View v)
        {
            // Set before the reload, so the new request carries this sort value.
            host.tabIndex = index;
            final TextView[] texts = { getTextViewA(host), getTextViewB(host), getTextViewC(host), getTextViewD(host) };
            for (int i = 0; i < texts.length; i++)
            {
                // The chosen text takes the default colour of the tabColor list, and the other
                // three are set to a fixed dark grey.
                texts[i].setTextColor(i == index ? host.tabTextColor.getDefaultColor() : 0xff222222);
            }
            // Reloads on each click, even when the chosen order is already the current one.
            ColonelListLoadTask.reload(host);
        }
    }

    static class TabClickListener extends OrderClickListener
    {
        TabClickListener(final Share_MakeUp host)
        {
            // Each subclass only fixes an index, which is both the sort value and the position of
            // its text in the array.
            super(host, 0);
        }
    }

    static class TabClickListener2 extends OrderClickListener
    {
        TabClickListener2(final Share_MakeUp host)
        {
            super(host, 2);
        }
    }

    static class TabClickListener3 extends OrderClickListener
    {
        TabClickListener3(final Share_MakeUp host)
        {
            super(host, 1);
        }
    }

    static class TabClickListener4 extends OrderClickListener
    {
        TabClickListener4(final Share_MakeUp host)
        {
            super(host, 3);
        }
    }

    /** Back to the hub, as the back key does. */
    static class BackButtonListener2 implements View.OnClickListener
    {
        private final Share_MakeUp host;

        BackButtonListener2(final Share_MakeUp host)
        {
            this.host = host;
        }

        /**
         * Same effect as the back key in onKeyDown: HomeNew is started, then this screen is
         * finished.
         */
        public void onClick(final View v)
        {
            host.startActivity(new Intent(host, HomeNew.class));
            host.finish();
        }
    }

    /** Hands the touch to the tab gesture; let go at the bottom of the first tab, the next page loads. */
    static class TopScrollTouchListener implements View.OnTouchListener
    {
        private final Share_MakeUp host;

        TopScrollTouchListener(final Share_MakeUp host)
        {
            this.host = host;
        }

        public boolean onTouch(final View v, final MotionEvent event)
        {
            // The detector sees each event first, so a fling that starts on the list still
            // switches tabs.
            getGestureDetector(host).onTouchEvent(event);
            final ScrollView scroll = (ScrollView) v;
            // The load starts on release at the bottom while the gate is open. For example, with a
            // child 2000 tall, a view 800 tall and the scroll at 1200, 1200 + 800 >= 2000 starts a
            // load.
            if (event.getAction() == MotionEvent.ACTION_UP && host.enabled
                    && scroll.getScrollY() + scroll.getHeight() >= scroll.getChildAt(0).getHeight())
            {
                new ColonelListLoadTask(host).execute(new String[0]);
            }
            // Returning false leaves the event to the ScrollView, so normal scrolling keeps
            // working.
            return false;
        }
    }

    static class BottomScrollTouchListener implements View.OnTouchListener
    {
        private final Share_MakeUp host;

        BottomScrollTouchListener(final Share_MakeUp host)
        {
            this.host = host;
        }

        public boolean onTouch(final View v, final MotionEvent event)
        {
            // The favourites tab has no paging. Its touches only feed the swipe detector.
            getGestureDetector(host).onTouchEvent(event);
            return false;
        }
    }

    static class SwipeTouchListener implements View.OnTouchListener
    {
        private final Share_MakeUp host;

        SwipeTouchListener(final Share_MakeUp host)
        {
            this.host = host;
        }

        public boolean onTouch(final View v, final MotionEvent event)
        {
            // The detector's result is returned, so the event is consumed only when it finishes a
            // gesture the listener handled.
            return getGestureDetector(host).onTouchEvent(event);
        }
    }

    /** A sideways fling switches between the two tabs. */
    static class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        private final Share_MakeUp host;

        GestureListener(final Share_MakeUp host)
        {
            this.host = host;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
        {
            // Flings with no start event, or a sideways travel under 120 pixels, are ignored.
            if (e1 == null || Math.abs(e1.getX() - e2.getX()) < 120)
            {
                return false;
            }
            // Moving left (start x greater than end x) opens tab 1, and moving right opens tab 0.
            // For example, x from 400 to 200 travels 200 and opens the favourites.
            host.getTabHost().setCurrentTab(e1.getX() > e2.getX() ? 1 : 0);
            return true;
        }
    }

    /** Marks the chosen tab; the favourites tab is read afresh each time it is shown. */
    static class TabChangeListener2 implements TabHost.OnTabChangeListener
    {
        private final Share_MakeUp host;

        TabChangeListener2(final Share_MakeUp host)
        {
            this.host = host;
        }

        public void onTabChanged(final String tabId)
        {
            final TabWidget widget = getTabWidget(host);
            for (int i = 0; i < widget.getChildCount(); i++)
            {
                // Only the current tab gets the selected background, and every other tab is reset
                // to normal.
                widget.getChildAt(i).setBackgroundResource(i == host.getTabHost().getCurrentTab()
                        ? R.drawable.btn_trade_selected : R.drawable.btn_trade_normal);
            }
            // The tab's tag, not its index, decides whether the favourites are reloaded.
            if ("bookMark".equals(tabId))
            {
                ColonelListLoadTask.showFavorites(host);
            }
        }
    }

    /** Shows the favourites tab. */
    static class BookmarkButtonListener implements View.OnClickListener
    {
        private final Share_MakeUp host;

        BookmarkButtonListener(final Share_MakeUp host)
        {
            this.host = host;
        }

        public void onClick(final View v)
        {
            // Changing the tab fires TabChangeListener2, which rebuilds the favourites. Pressing
            // this while already on tab 1 does not rebuild them.
            host.getTabHost().setCurrentTab(1);
        }
    }

    /** Opens the categories (Share_MakeUp_Classfy), which come back here with one chosen. */
    static class AvatarClickListener implements View.OnClickListener
    {
        private final Share_MakeUp host;

        AvatarClickListener(final Share_MakeUp host)
        {
            this.host = host;
        }

        public void onClick(final View v)
        {
            // This screen is not finished here, so it stays behind the category screen.
            host.startActivity(new Intent(host, Share_MakeUp_Classfy.class));
        }
    }

    /** Closes every screen of the app that GlobalContext holds. */
    static class ExitConfirmListener5 implements DialogInterface.OnClickListener
    {
        private final Share_MakeUp host;

        ExitConfirmListener5(final Share_MakeUp host)
        {
            this.host = host;
        }

        public void onClick(final DialogInterface dialog, final int which)
        {
            // Finishes every activity registered with GlobalContext, including this one, which
            // onCreate added.
            for (final Object act : GlobalContext.getInstance().getActs())
            {
                ((android.app.Activity) act).finish();
            }
            // The list is emptied after the loop, so it is not changed while it is being iterated.
            GlobalContext.getInstance().getActs().clear();
            host.finish();
        }
    }
}
