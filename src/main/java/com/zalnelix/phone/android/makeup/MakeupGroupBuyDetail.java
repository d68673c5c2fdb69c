/*
 * Shows one group buy that arrives in the intent as a ColonelInfo. The screen has a title, two
 * tabs, price, saving and rating fields, up to four thumbnails and a gallery built from the item's
 * comma-separated picture field, a button that opens the item's link, and a keyword search list
 * paged ten rows at a time. onCreate reads the intent before any init step, because the tab, price
 * and rating setup all read productInfo. It also starts InitTask only after the thumbnail loader
 * exists. Every helper is a static nested class that holds the activity as host and reads or
 * writes its fields directly. Paging goes through loadPage, which shares the items list with
 * listAdapter and uses currentPage and enabled to order its requests.
 */
package com.zalnelix.phone.android.makeup;

import android.app.AlertDialog;
import android.app.TabActivity;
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

/**
 * A TabActivity, so getTabHost in initTabs finds the tab host in detail_main_layout. Most fields
 * are filled by the init methods that onCreate calls and are later read by the nested listeners
 * through their host reference.
 */
public class MakeupGroupBuyDetail extends TabActivity {

    // 日志标签
    public static final String logTag = "ColonelList";
    // 界面的首次初始标识
    private boolean initialized = true;
    private boolean paused = false;

    /**
     * Consecutive menu ids, codeOne being Menu.FIRST and codeSix being Menu.FIRST + 5.
     */
    public static final int codeOne = Menu.FIRST;
    public static final int codeTwo = Menu.FIRST + 1;
    public static final int codeThree = Menu.FIRST + 2;
    public static final int codeFour = Menu.FIRST + 3;
    public static final int codeFive = Menu.FIRST + 4;
    public static final int codeSix = Menu.FIRST + 5;

    /**
     * Filled from the intent's "type" extra in readIntent.
     */
    private String type = null;
    // 列表项的键与对应的控件
    private final String[] mapKeys = new String[] {"name", "comment"};
    /**
     * Matched to mapKeys by index, so a row's "name" goes to contentTitle and its "comment" goes
     * to orgPrice; loadPage builds rows with exactly these two keys.
     */
    private final int[] mapViewIds = new int[] {R.id.contentTitle,
            R.id.orgPrice};

    private String unusedString = null;

    /**
     * Paging gate: loadPage clears it when a request starts and sets it again only when the
     * returned page was full, so ScrollListener never starts a second request while one is
     * running.
     */
    private Boolean enabled = true;
    // 分页查询用
    private int currentPage=0;

    // 每页显示10条
    private int pageSize=10;

    /**
     * Set at the end of onCreate; the task and loadPage fetch their own QueryUtil through
     * getInstance.
     */
    private QueryUtil statsHelper = null;
    // 分页显示的商品
    private ArrayList items = null;
    // 搜索框的关键词内容

    private String keyword=null;
    private ArrayList unusedList = null;
    private ListView listView = null;
    // 列表底部的加载更多视图
    private View footerView = null;
    private Button loadMoreButton = null;
    /**
     * Built over items in initListView, so rows that loadPage appends to items show up once the
     * adapter is notified.
     */
    private SimpleAdapter listAdapter = null;
    // 返回按钮
    private ImageView backImage = null;

    // 搜索按钮
    private Button searchButton = null;
    // 搜索关键字输入框
    private AutoCompleteTextView searchInput = null;

    private ImageView unusedImage = null;

    /**
     * Hidden in initButtons; when clicked it toggles the description bar.
     */
    private Button actionButton = null;

    private HashMap unusedMap = null;

    // 切换标签页
    private TabHost tabHost;
    /**
     * Read by TabChangeListener to restyle each indicator when the tab changes.
     */
    private TabWidget tabWidget;

    /**
     * Reflective handles to the TabWidget's private strip drawables; initTabs picks the field
     * names by platform version.
     */
    Field leftStripField;
    Field rightStripField;

    // 用户信息
    private UserInfo userInfo = null;

    /**
     * Built in onCreate with the activity and the current value of callback.
     */
    private UserUtils dataAdapter = null;

    // 接收传入的产品对象
    public ColonelInfo productInfo = null;

    // 回调使用
    private CallBack callback;

    // 传入的产品名称
    private String productName;

    // 图片集
    Gallery gallery = null;
    /**
     * Thumbnails at gallery positions 0 to 3; InitTask shows one per picture and hides the rest.
     */
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView fourthImage;

    /**
     * Created in onCreate before InitTask starts, because the task's onPostExecute loads the
     * thumbnails through it.
     */
    private AsyncImageProductLoader dataLoader = null;

    // 用于存放bitmap数据
    private HashMap bitmapCache = null;

    private SpinnerAdapter imgAdapter = null;

    /**
     * From the intent's "id" extra; onCreate strips every "com" from it to set userInfo.pid, so
     * the extra must be present.
     */
    private String productId = null;

    /**
     * The product image list taken from GlobalCache in initData and cleared in onDestroy.
     */
    private ArrayList cachedProducts;

    private int loadedCount = 0;

    // 产品评分
    private RatingBar ratingBar = null;

    // 头部信息框
    public LinearLayout headerLayout = null;
    // 头部价格框
    public LinearLayout priceRow = null;
    // 品牌框
    public LinearLayout brandRow = null;
    // 中部介绍框
    public LinearLayout descriptionLayout = null;
    // 商品名称框
    public LinearLayout nameRow = null;
    public LinearLayout extraLayout = null;

    ImageView imageP = null;
    ImageView imageQ = null;
    /**
     * Price and text views found in initPriceViews and filled from productInfo there.
     */
    public TextView currentPriceView = null;
    TextView originalPriceView = null;
    TextView discountView = null;
    TextView unusedTextU = null;
    TextView unusedTextV = null;
    public Button buyButton = null;
    TextView countView = null;
    TextView contentView = null;
    TextView savingView = null;
    TextView nameView = null;
    TextView priceView = null;

    private Animation slideInAnimation = null;
    private Animation slideOutAnimation = null;

    /**
     * DataStore singleton whose formatContent shapes the name and content text; onCreate sets it
     * before initPriceViews uses it.
     */
    private DataStore textFormatter = null;

    private HashMap cacheMap = null;


    /**
     * Creates the row list that initListView hands to the SimpleAdapter and that loadPage appends
     * to, so it must run before the list is set up.
     */
    private void initData() {
        this.items = new ArrayList();
        this.cachedProducts = GlobalCache.getInstance().getProductImages();
        this.cacheMap = GlobalContext.getInstance().getCache();

        // 设置首次加载的标识
        this.initialized = false;
    }

    /**
     * 读取传入的信息
     */
    private void readIntent() {
        // Any failure is logged and the fields keep the values read so far, with the rest left
        // null.
        try {
            Intent intent = getIntent();
            type = intent.getStringExtra("type");
            productName = intent.getStringExtra("name");
            productId = intent.getStringExtra("id");
            // The full item comes as a Serializable extra; the title, prices, grade, pictures and
            // link all come from it.
            productInfo = (ColonelInfo) intent
                    .getSerializableExtra("productClass");
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage(), ex);
        }
    }

    /**
     * Sets the header title from productInfo and builds the overview and detailed-introduction
     * tabs from views already in the layout.
     */
    private void initTabs() {
        TextView title = (TextView) findViewById(R.id.headText);
        title.setText(productInfo.title);

        tabHost = getTabHost();
        tabWidget = tabHost.getTabWidget();

        tabHost.addTab(tabHost.newTabSpec("info").setIndicator("概述")
                .setContent(R.id.detail_linear_ones));

        tabHost.addTab(tabHost.newTabSpec("dest").setIndicator("详细介绍")
                .setContent(R.id.detail_summary));

        /**
         * Override the background image of/for the currently not selected tabs.
         */
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            tabWidget.getChildAt(i).getLayoutParams().height = 50;
            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.sep);
            tabWidget.setVisibility(View.GONE);
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(
                    android.R.id.title);
            tv.setTextColor(this.getResources().getColorStateList(
                    android.R.color.white));
            // At most the first three characters of the release string are parsed. For example,
            // "2.1-update1" gives 2.1, "4.0.3" gives 4.0 and "15" gives 15.
            float ver = Float.valueOf(Build.VERSION.RELEASE.substring(0, Math.min(3, Build.VERSION.RELEASE.length())));
            // Android 2.1 and older name the strips mBottomLeftStrip and mBottomRightStrip, and
            // later versions name them mLeftStrip and mRightStrip. For example "2.1-update1"
            // parses to 2.1 and takes the first branch, while "2.2" takes the second. In both
            // branches the two strips get tab_indicator_fill.
            if (ver <= 2.1) {
                try {
                    leftStripField = tabWidget.getClass().getDeclaredField(
                            "mBottomLeftStrip");
                    rightStripField = tabWidget.getClass().getDeclaredField(
                            "mBottomRightStrip");
                    if (!leftStripField.isAccessible())
                        leftStripField.setAccessible(true);
                    if (!rightStripField.isAccessible())
                        rightStripField.setAccessible(true);

                    leftStripField.set(tabWidget, this.getResources()
                            .getDrawable(R.drawable.tab_indicator_fill));
                    rightStripField.set(tabWidget, this.getResources()
                            .getDrawable(R.drawable.tab_indicator_fill));
                } catch (Exception e) {
                    // A missing field or a denied access is printed and skipped, leaving the
                    // default strips.
                    e.printStackTrace();
                }
            } else {
                try {
                    leftStripField = tabWidget.getClass().getDeclaredField(
                            "mLeftStrip");
                    rightStripField = tabWidget.getClass().getDeclaredField(
                            "mRightStrip");
                    if (!leftStripField.isAccessible())
                        leftStripField.setAccessible(true);
                    if (!rightStripField.isAccessible())
                        rightStripField.setAccessible(true);

                    leftStripField.set(tabWidget, this.getResources()
                            .getDrawable(R.drawable.tab_indicator_fill));
                    rightStripField.set(tabWidget, this.getResources()
                            .getDrawable(R.drawable.tab_indicator_fill));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // After the loop every indicator has sep; the selected first tab gets tab_normal, the same
        // rule TabChangeListener applies on every change.
        tabHost.setCurrentTab(0);
        tabWidget.getChildAt(0).setBackgroundResource(R.drawable.tab_normal);

        // 监听选项卡切换事件
        tabHost.setOnTabChangedListener(new TabChangeListener(this));
    }

    /**
     * 初始化回调操作
     */
    private void initCallback() {
        // Wraps the activity in a CallbackListener so UserUtils can report login, logout,
        // registration and posting.
        this.callback = new CallbackListener(this);
    }



    /**
     * 初始化搜索组件
     */
    private void initSearch() {
        // 加载搜索栏并载入事件
        searchButton = (Button) findViewById(R.id.sbutton);
        // The focus listener selects the current words, and the button runs a fresh search from
        // page 0.
        searchInput = (AutoCompleteTextView) findViewById(R.id.searchInput);

        searchInput.setOnFocusChangeListener(new FocusListener(this));
        searchButton.setOnClickListener(new SearchListener(this));
    }

    /**
     * 初始化按钮
     */
    private void initButtons() {
        // 返回按钮
        backImage = (ImageView) findViewById(R.id.back);
        // Closes this screen only.
        backImage.setOnClickListener(new BackListener(this));

        // Hidden from the start; when shown, it shows or hides the description bar.
        actionButton = (Button) findViewById(R.id.action_button);
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(new ActionListener(this));

        // Opens the item's img link through an ACTION_VIEW intent.
        buyButton = (Button) findViewById(R.id.cBugButton);
        buyButton.setOnClickListener(new BuyListener(this));

        final LinearLayout localLayout1 = (LinearLayout) findViewById(R.id._zzsortBar);

        LinearLayout localLayout2 = (LinearLayout) findViewById(R.id.sBar);
        // The sort bar is hidden on this screen.
        localLayout2.setVisibility(View.GONE);
        // 底部菜单的图标选择
        ((ImageView) findViewById(R.id.footMenuButton))
                .setOnClickListener(new MenuClickListener(this));
    }

    /**
     * 初始化列表栏
     */
    private void initListView() {
        // Paging restarts from the first page each time the list is set up.
        this.currentPage = 0;

        LayoutInflater factory = LayoutInflater.from(this);
        // Inflated with no parent; the ListView takes it as a footer.
        footerView = factory.inflate(R.layout.load_more_button, null);
        loadMoreButton = (Button) footerView.findViewById(R.id.addMore); // 找到加载更多按钮

        // SimpleAdapter copies each row map's "name" and "comment" values into the row views by
        // index.
        this.listAdapter = new SimpleAdapter(this, items,
                R.layout.list_item_normal, mapKeys, mapViewIds);
        this.listView = (ListView) findViewById(R.id.mList);
        // The footer is added before setAdapter because older ListViews accept footers only before
        // an adapter is set. The footer also counts in the list's total, which ScrollListener
        // allows for.
        this.listView.addFooterView(footerView);
        // A transparent cache color hint keeps the rows from turning to a solid color while the
        // list scrolls.
        this.listView.setCacheColorHint(0);
        this.listView.setAdapter(listAdapter);
        // Scrolling to the end of the list loads the next page, once a search has been made.
        this.listView.setOnScrollListener(new ScrollListener(this));


    }

    /**
     * 初始化图片按钮
     */
    private void initImageButtons() {
        // Each thumbnail's listener selects the gallery position that matches its index in
        // InitTask's thumbnail array.
        firstImage = (ImageView) findViewById(R.id.imagePort);
        firstImage.setOnClickListener(new FirstImageListener(this));

        secondImage = (ImageView) findViewById(R.id.image2);
        secondImage.setOnClickListener(new SecondImageListener(this));

        thirdImage = (ImageView) findViewById(R.id.image3);
        thirdImage.setOnClickListener(new ThirdImageListener(this));

        fourthImage = (ImageView) findViewById(R.id.image4);
        fourthImage.setOnClickListener(new FourthImageListener(this));
    }

    /**
     * 初始化图库
     */
    private void initGallery() {
        gallery = (Gallery) this.findViewById(R.id.gallery);
        // The activity is passed both as context for new ImageViews and as host for reading
        // productInfo.
        imgAdapter = new GalleryAdapter(MakeupGroupBuyDetail.this,
                MakeupGroupBuyDetail.this);
        gallery.setAdapter(imgAdapter);


    }

    /**
     * 初始化产品价格视图
     */
    private void initPriceViews() {

        // Hidden along with extraLayout and, at the end, the description bar; only ActionListener
        // shows that bar again.
        headerLayout = (LinearLayout) findViewById(R.id.headerBar);
        headerLayout.setVisibility(View.GONE);

        priceRow = (LinearLayout) findViewById(R.id.priceBar);
        brandRow = (LinearLayout) findViewById(R.id.infoBar);
        descriptionLayout = (LinearLayout) findViewById(R.id.resultBar);
        extraLayout = (LinearLayout) findViewById(R.id.extraBar);
        extraLayout.setVisibility(View.GONE);
        nameRow = (LinearLayout) findViewById(R.id.nmBar);
        savingView = (TextView) findViewById(R.id.save);
        currentPriceView = (TextView) findViewById(R.id.cPrice);
        originalPriceView = (TextView) findViewById(R.id.orgPrice);
        discountView = (TextView) findViewById(R.id.discount);
        priceView = (TextView) findViewById(R.id.priceValue);
        nameView = (TextView) findViewById(R.id.productName);
        contentView = (TextView) findViewById(R.id.summaryValue);
        countView = (TextView) findViewById(R.id.cvCount);

        // Labels go by field: cosmetics_type1 is shown as the current price, cosmetics_type as the
        // original, cosmetics_brand as the discount and cosmetics_price as the item count. A null
        // field prints as "null".
        currentPriceView.setText("现价:"+productInfo.cosmetics_type1 + " 元 ");
        originalPriceView.setText(productInfo.cosmetics_type + " 元 ");
        discountView.setText(productInfo.cosmetics_brand+" 折");
        priceView.setText(productInfo.cosmetics_price+"件");
        nameView.setText(textFormatter.formatContent(productInfo.cosmetics_name));

        try {
            // The saving is original minus current, truncated to whole yuan; for example "199" and
            // "129.5" give 69.5, shown as "69元". If either price is null the view keeps its layout
            // text, and non-numeric text is caught and logged as "parse error".
            if (productInfo.cosmetics_type != null
                    && productInfo.cosmetics_type1 != null) {

                String saving1 = String.valueOf((int)
                        (
                Float.parseFloat(productInfo.cosmetics_type) -
                        Float.parseFloat(productInfo.cosmetics_type1)));
                savingView.setText(saving1+"元");
            }
        } catch (Exception e) {
            Log.i("a", "parse error");
        }
        contentView.setText(textFormatter.formatContent(productInfo.content));

        // Shown again only by ActionListener.
        descriptionLayout.setVisibility(View.GONE);

    }

    /**
     * 初始化评分组件
     */
    private void initRatingBar() {
        // The grade is read on a 0 to 100 scale and divided by 20 for stars, so "90" gives 4.5. A
        // non-numeric or missing grade makes parseInt throw, and nothing here catches it.
        ratingBar = (RatingBar) findViewById(R.id.rBar);
        ratingBar.setStepSize(10);

        float temp = Integer.parseInt(productInfo.cosmetics_grade) / 20f;
        ratingBar.setRating(temp);
    }


    /**
     * Order matters: the layout is set first, readIntent comes before any step that reads
     * productInfo, and textFormatter is set before initPriceViews formats text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_main_layout);


        // The logged-in user's record; its pid is set from productId further down.
        this.userInfo = GlobalCache.getInstance().getUserInfo();



        textFormatter = DataStore.getInstance();

        // Takes callback as it is at this point.
        this.dataAdapter = new UserUtils(this, this.callback);
        this.readIntent();
        this.initData();

        // initTabs, initPriceViews and initRatingBar all dereference productInfo, so readIntent
        // must already have filled it.
        this.initTabs();
        this.initPriceViews();
        this.initRatingBar();
        this.initButtons();

        this.initGallery();
        this.initImageButtons();


        // replace removes every "com" in the id, so "com12345" becomes "12345".
        userInfo.pid = productId.replace("com","");
        this.dataLoader = new AsyncImageProductLoader();

        // Started after dataLoader is assigned, because the task's UI step uses that loader.
        InitTask task = new InitTask(this);
        task.execute();
        statsHelper = QueryUtil.getInstance(this);

    }

    // 读取缓存中的bitmap数据
    private byte[] getBitmapBytesFromCache() {
        // Returns the productName bitmap as PNG bytes, or null when the map is null, the key is
        // missing, or the soft reference has been cleared. PNG is lossless, so the quality value
        // of 100 has no effect.
        if (bitmapCache != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap bitmap = null;
            if (bitmapCache.containsKey(this.productName)) {
                SoftReference<Bitmap> bitmapRef = (SoftReference<Bitmap>) bitmapCache
                        .get(productName);
                if (bitmapRef != null) {
                    bitmap = bitmapRef.get();
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        return baos.toByteArray();
                    }
                }

            }
        }
        return null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);

        // Returning true shows the menu inflated from activity_main.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the list taken from GlobalCache in initData as the screen is destroyed.
        Log.i(logTag, "onDestroy()");
        super.onDestroy();

        // 清空对象数据
        this.cachedProducts.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // Settings opens a new screen, notice opens the notification settings, and exit asks for
        // confirmation. Any item, handled or not, returns true.
        switch (menu.getItemId()) {
            case R.id.menu_setting:
                Intent intent = new Intent(MakeupGroupBuyDetail.this,
                        Setting.class);
                startActivity(intent);
                break;
            case R.id.menu_notice:
                ServiceManager.viewNotificationSettings(MakeupGroupBuyDetail.this);
                break;
            case R.id.menu_exit:
                new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？")
                        .setPositiveButton("确定", new ExitConfirmListener(this))
                        .setNegativeButton("取消", null).show();
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        Log.i(logTag, "onPause()");
        super.onPause();
        // Paired with the MobclickAgent call in onResume so each visit is counted as a session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        Log.i(logTag, "onResume()");
        super.onResume();
        // Every return to the screen shows the overview tab again.
        tabHost.setCurrentTab(0);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        Log.i(logTag, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i(logTag, "onStop()");
        super.onStop();
    }

    /** The group buy's pictures: its picture field holds one address or several, comma separated. */
    static String[] pictures(ColonelInfo info) {
        // Null or empty text gives an empty array, and anything else is split on commas. For
        // example "a.jpg,b.jpg" gives two entries, ",," yields none, and "a,,b" keeps an empty
        // middle entry.
        return info.cosmetics_imgurl == null || info.cosmetics_imgurl.length() == 0 ? new String[0]
                : info.cosmetics_imgurl.split(",");
    }

    /**
     * Loads the pictures into the four thumbnails (the gallery shows them through its adapter) and
     * reports the view to the group-buy counter.
     */
    static class InitTask extends AsyncTask<Void, Void, Void> {
        /**
         * Kept so that both steps can reach the activity's productInfo, thumbnails and loader.
         */
        private final MakeupGroupBuyDetail host;

        InitTask(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The group-buy count is reported off the UI thread, using the item's type and link.
            QueryUtil.getInstance(host).doGroupBuyCount(host.productInfo.type, host.productInfo.img);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With two pictures, the first two thumbnails are shown and loaded and the other two
            // are hidden. With six pictures, only the first four are used.
            final ImageView[] thumbs = {host.firstImage, host.secondImage, host.thirdImage, host.fourthImage};
            String[] urls = pictures(host.productInfo);
            for (int i = 0; i < thumbs.length; i++) {
                thumbs[i].setVisibility(i < urls.length ? View.VISIBLE : View.GONE);
                if (i < urls.length) {
                    final ImageView thumb = thumbs[i];
                    host.dataLoader.loadDrawable(urls[i], new AsyncImageProductLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String url) {
                            // A failed load leaves the thumbnail as it was.
                            if (bitmap != null) {
                                thumb.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }
    }

    /** The gallery's pictures, each loaded when its cell is first shown. */
    static class GalleryAdapter extends BaseAdapter {
        /**
         * Used only to create new ImageView cells.
         */
        private final android.content.Context context;
        private final MakeupGroupBuyDetail host;

        GalleryAdapter(android.content.Context context, MakeupGroupBuyDetail host) {
            this.context = context;
            this.host = host;
        }

        @Override
        public int getCount() {
            // The field is split again on each call; positions match getItem and getView as long
            // as productInfo's picture field is unchanged.
            return pictures(host.productInfo).length;
        }

        @Override
        public Object getItem(int position) {
            return pictures(host.productInfo)[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused when it is an ImageView; otherwise a new one is made.
            final ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
            String url = pictures(host.productInfo)[position];
            // The URL tag marks which picture the cell is showing now. If the cell is recycled
            // before its load finishes, the late bitmap no longer matches the tag and is dropped.
            image.setTag(url);
            // The shared default bitmap shows until the real picture arrives.
            image.setImageBitmap(GlobalCache.getInstance().getDefaultBitmap());
            // Each shown cell starts its own load through a new loader, separate from dataLoader.
            new AsyncImageProductLoader().loadDrawable(url, new AsyncImageProductLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    if (bitmap != null && imageUrl.equals(image.getTag())) {
                        image.setImageBitmap(bitmap);
                    }
                }
            });
            return image;
        }
    }

    /** Each thumbnail brings its picture up in the gallery. */
    static class FirstImageListener implements View.OnClickListener {
        private final MakeupGroupBuyDetail host;

        FirstImageListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Position 0 is the first picture, matching index 0 of InitTask's thumbnail array.
            host.gallery.setSelection(0);
        }
    }

    /**
     * Selects gallery position 1, the second picture.
     */
    static class SecondImageListener implements View.OnClickListener {
        private final MakeupGroupBuyDetail host;

        SecondImageListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.gallery.setSelection(1);
        }
    }

    /**
     * Selects gallery position 2, the third picture.
     */
    static class ThirdImageListener implements View.OnClickListener {
        private final MakeupGroupBuyDetail host;

        ThirdImageListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.gallery.setSelection(2);
        }
    }

    /**
     * Selects gallery position 3, the fourth picture.
     */
    static class FourthImageListener implements View.OnClickListener {
        private final MakeupGroupBuyDetail host;

        FourthImageListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.gallery.setSelection(3);
        }
    }

    /** 抢购 opens the group buy's own page on its site. */
    static class BuyListener implements View.OnClickListener {
        private final MakeupGroupBuyDetail host;

        BuyListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // The img field is treated as a URI, and the system picks the screen that handles it.
            host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(host.productInfo.img)));
        }
    }

    /** Shows or hides the description bar, whose text initPriceViews has already set. */
    static class ActionListener implements View.OnClickListener {
        private final MakeupGroupBuyDetail host;

        ActionListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Each click flips the bar: visible becomes gone, and gone or invisible becomes
            // visible.
            host.descriptionLayout.setVisibility(
                    host.descriptionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    static class BackListener implements View.OnClickListener {
        private final MakeupGroupBuyDetail host;

        BackListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Only this screen closes; the exit menu item is what closes all of them.
            host.finish();
        }
    }

    static class MenuClickListener implements View.OnClickListener {
        private final MakeupGroupBuyDetail host;

        MenuClickListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // Shows the menu that onCreateOptionsMenu inflated.
            host.openOptionsMenu();
        }
    }

    /** The chosen tab takes tab_normal, the others the separator, as initTabs sets them. */
    static class TabChangeListener implements TabHost.OnTabChangeListener {
        private final MakeupGroupBuyDetail host;

        TabChangeListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        public void onTabChanged(String tabId) {
            // Compares each indicator's index with the current tab, so exactly one indicator has
            // tab_normal after each change.
            for (int i = 0; i < host.tabWidget.getChildCount(); i++) {
                host.tabWidget.getChildAt(i).setBackgroundResource(
                        i == host.tabHost.getCurrentTab() ? R.drawable.tab_normal : R.drawable.sep);
            }
        }
    }

    /** What the login, post and register dialogs of UserUtils report back. */
    static class CallbackListener implements CallBack {
        private final MakeupGroupBuyDetail host;

        CallbackListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        public void afterLogin() {
            // Login, logout and registration all re-read the user record from GlobalCache, so
            // later steps see the new state.
            host.userInfo = GlobalCache.getInstance().getUserInfo();
        }

        public void afterPostMessage(String errorcode) {
            // An error code of "0" means success; any other code, including null, shows the
            // failure text.
            Toast.makeText(host, "0".equals(errorcode) ? "发表成功" : "发表失败", Toast.LENGTH_SHORT).show();
        }

        public void afterLogout() {
            host.userInfo = GlobalCache.getInstance().getUserInfo();
        }

        public void afterReg() {
            host.userInfo = GlobalCache.getInstance().getUserInfo();
        }
    }

    /** Loads the next page of group buys matching the keyword into the list under the detail. */
    static void loadPage(final MakeupGroupBuyDetail host) {
        // The gate closes before the thread starts, so scroll events during the request cannot
        // start another one. currentPage is read and then incremented, so the first call starts at
        // row 0, the second at 10 and the third at 20.
        host.enabled = false;
        final int start = host.currentPage++ * host.pageSize;
        new Thread() {
            @Override
            public void run() {
                // Searches group buys that are under way nationwide, in all categories, for the
                // current keyword, starting at row start.
                final ColonelInfoAndNum result = QueryUtil.getInstance(host).queryColonelList(start, host.pageSize,
                        "groupBuySearch", "全国", "正在进行", host.keyword, "全部");
                // Results are applied on the UI thread, because items backs the adapter and the
                // adapter may be notified only there.
                host.runOnUiThread(new Runnable() {
                    public void run() {
                        // Paging stays open only when num reaches pageSize; for example, num 7
                        // against pageSize 10 closes it. A null result also closes it, until a new
                        // search calls loadPage directly.
                        host.enabled = result != null && result.num >= host.pageSize;
                        if (result != null) {
                            for (ColonelInfo info : result.colonellist) {
                                HashMap<String, Object> row = new HashMap<String, Object>();
                                // The keys match mapKeys, so the title fills contentTitle and the
                                // current price fills orgPrice.
                                row.put("name", info.title);
                                row.put("comment", info.cosmetics_type1 + " 元");
                                host.items.add(row);
                            }
                            host.listAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }.start();
    }

    static class SearchListener implements View.OnClickListener {
        private final MakeupGroupBuyDetail host;

        SearchListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // An empty search still sets a non-null keyword, which ScrollListener needs before it
            // will page.
            host.keyword = host.searchInput.getText().toString().trim();
            // The old rows are dropped and paging restarts, so the new search starts at row 0.
            host.items.clear();
            host.currentPage = 0;
            loadPage(host);
        }
    }

    static class ScrollListener implements AbsListView.OnScrollListener {
        private final MakeupGroupBuyDetail host;

        ScrollListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int first, int visible, int total) {
            // The footer counts in total, so total > 1 means at least one real row. first +
            // visible >= total means the footer is on screen. For example, with 10 rows plus the
            // footer, first 5 and visible 6 reach 11 and load the next page. Before any search,
            // keyword is null and nothing loads.
            if (host.keyword != null && host.enabled && total > 1 && first + visible >= total) {
                loadPage(host);
            }
        }
    }

    /** The search box selects its words when it gets the focus, so typing replaces them. */
    static class FocusListener implements View.OnFocusChangeListener {
        private final MakeupGroupBuyDetail host;

        FocusListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Selecting all on focus means typed text replaces the old keyword.
            if (hasFocus) {
                host.searchInput.selectAll();
            }
        }
    }

    /** 确定 on the exit dialog finishes every open screen of the app. */
    static class ExitConfirmListener implements DialogInterface.OnClickListener {
        private final MakeupGroupBuyDetail host;

        ExitConfirmListener(MakeupGroupBuyDetail host) {
            this.host = host;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Finishes each activity listed in GlobalContext, then this one.
            for (Object act : GlobalContext.getInstance().getActs()) {
                ((android.app.Activity) act).finish();
            }
            host.finish();
        }
    }
}
