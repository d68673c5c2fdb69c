/*
 * Shows the app's menu keys as draggable three-column grids, nine cells to a page, inside a
 * horizontal ScrollLayout with a dot indicator, and keeps the user's arrangement across launches.
 * onCreate runs initViews, which merges the saved order with AppConfig.menuKeys and filters it by
 * channel into menuItems. Then rebuildPages cuts menuItems into pageItems, and setupPager builds
 * one DragGrid per page into gridList. A cell dragged onto another page is moved inside pageItems,
 * and commitPageChanges flattens, re-cuts and rebuilds every grid. onDestroy writes the grids'
 * current order back to preferences, and the back key opens an exit dialog whose confirm finishes
 * every activity held in GlobalContext.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.zalnelix.phone.android.analysis.common.RecommendAppList;
import com.zalnelix.phone.android.yaodian.util.PageIndicator;
import com.zalnelix.phone.android.yaodian.views.DragGrid;
import com.zalnelix.phone.android.yaodian.views.ScrollLayout;
import com.zalnelix.phone.android.update.business.AppUpdate;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;

import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeup.util.ResultChecker;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;
import com.zalnelix.phone.android.makeup.util.MenuAdapter;
import com.zalnelix.phone.android.makeup.util.ManifestUtil;
import com.zalnelix.phone.android.makeup.util.ChannelMatcher;
import com.zalnelix.phone.android.makeup.util.AppConfig;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

public class HomeNew extends Activity implements View.OnClickListener {

	// 请求状态码
	private final static int REQUEST_LOGIN = 1001;
	private final static int REQUEST_EXIT = 1002;

	/**
	 * Cells per page; rebuildPages cuts menuItems into chunks of this size, and createPage lays
	 * each chunk out three columns wide.
	 */
	public static final int PAGE_SIZE = 9;
	/**
	 * Preference key under which saveMenuOrder stores the order as keys joined by commas, read
	 * back by computeMenuOrder.
	 */
	public static final String ORDER_KEY = "index_order";
	public static String tempKey = "";
	public static String tempValue = "";

	public static String homeActivityName = "com.zalnelix.phone.android.tumor.activitys.Home";
	public static String loginActivityName = "com.zalnelix.phone.android.tumor.activitys.UserLogin";

	public static boolean pendingRefresh = false;
	public static boolean active = true;

	private LinearLayout pageLayout;
	private RelativeLayout menuContainer;
	private DragGrid itemGrid;
	private ScrollLayout scrollLayout;
	private PageIndicator pageIndiactor;
	private GlobalContext dataTask;
	private ImageButton _menuBtn;
	private ImageView _logoImage;
	private GifView _topImage1;
	private GifView _topImage2;
	private ImageView _topImage4;
	private ProgressBar loadingbar;
	private ImageView sign_image;
	private ArrayAdapter adapter;
	private Activity main;
	TextView _topText;
	LinearLayout.LayoutParams layoutParam;
	private CommonDialog exitDialog;
	TranslateAnimation mflashleft1;
	TranslateAnimation mflashleft2;
	Animation animlphaIn;
	Animation animlphaOut;
	private static final int mask = 1023;
	SensorManager mmanager;
	SensorEventListener ms;
	Vibrator vibrator;
	protected String title;
	public Intent intent;
	// 用于存储每一页的DragGrid
	public ArrayList gridList = new ArrayList();

	private ArrayList tempList = new ArrayList();
	// 用于存储每一页的item项
	public ArrayList pageItems = new ArrayList();
	/**
	 * Flat, ordered list of menu keys; rebuildPages splits it into pageItems, and
	 * commitPageChanges rebuilds it from them, dropping null and "none" entries.
	 */
	ArrayList menuItems = new ArrayList();
	/**
	 * Cleared by commitPageChanges once the pages have been rebuilt.
	 */
	boolean dirty = false;
	int count = 0;
	/**
	 * Screen density from onCreate, handed to every DragGrid that createPage builds, so it has to
	 * be read before setupPager runs.
	 */
	float density;

	private static final int pageCnt = 4;
	private static final int lineCnt = 2;

	private static final String TAG = "Index";
	private SharedPreferences preferences = null;
	// 默认选中的页码
	private int page = 0;
    private ImageView recommendView = null;
    // 搜索
    private AutoCompleteTextView searchView = null;

	private void setActiveDot(int i) {
		this.pageIndiactor.setActiveDot(i);
	}

	/**
	 * Fills menuItems in display order. When ResultChecker.isValid accepts the saved order string,
	 * AppConfig.menuKeys is first replaced by its merge with that order, and the result is then
	 * narrowed to the keys allowed for this channel. It appends without clearing menuItems first.
	 */
	private void loadMenuOrder() {
		if (ResultChecker.isValid(PreferenceHelper.getString(this, ORDER_KEY, ""))) {
			AppConfig.menuKeys = computeMenuOrder();
		}
		String s = "menus: ";
		for (int i = 0, l = AppConfig.menuKeys.length; i < l; i++) {
			s += AppConfig.menuKeys[i];
		}
		AppConfig.menuKeys = filterChannelMenus();
		for (int i = 0, l = AppConfig.menuKeys.length; i < l; i++) {
			menuItems.add(AppConfig.menuKeys[i]);
		}
	}

	/**
	 * Adds one page per AppConfig.pageCount, so rebuildPages must already have set pageCount and
	 * pageItems; gridList must be empty here because createPage looks up each new grid by its page
	 * index.
	 */
	private void setupPager() {
		for (int i = 0; i < AppConfig.pageCount; i++) {
			scrollLayout.addView(createPage(i));
		}
		// Page turns in the pager only move the indicator's active dot.
		scrollLayout.setPageListener(new PagerPageListener(this));
		menuContainer.setOnLongClickListener(new GridLongClickListener(this));
		setActiveDot(scrollLayout.getCurrentPage());
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Reads the order from the grids' adapters rather than from menuItems, page by page, and joins
	 * the keys with commas, with no comma after the last cell of the last page; pages [a, b] and
	 * [c] are stored as "a,b,c". One grid is read per entry in pageItems.
	 */
	private void saveMenuOrder() {
		int cnt = pageItems.size();
		String str = "";
		for (int i = 0; i < cnt; i++) {
			int size = ((DragGrid) gridList.get(i)).getAdapter().getCount();
			for (int j = 0; j < size; j++)
				if (i == cnt - 1 && j == size - 1)
					str = str
							+ ((DragGrid) gridList.get(i)).getAdapter()
									.getItem(j).toString();
				else
					str = str
							+ ((DragGrid) gridList.get(i)).getAdapter()
									.getItem(j).toString() + ",";
		}
		// Nothing is written unless ResultChecker.isValid accepts the joined string, so the
		// previously stored order stays in place.
		if (ResultChecker.isValid(str)) {
			SharedPreferences.Editor editor = getSharedPreferences(PreferenceHelper.NAME,
					MODE_PRIVATE).edit();
			editor.putString(ORDER_KEY, str);
			editor.commit();
		}
	}

	/**
	 * Merges the saved order with the current AppConfig.menuKeys: keys missing from the saved
	 * order come first in config order, then the saved keys that still exist in saved order, and
	 * saved keys no longer configured are dropped. For saved "b,a,x" and keys [a, b, c], newList
	 * is [c], cancelList is [x] and the result is [c, b, a].
	 */
	private String[] computeMenuOrder() {
		String orders[] = PreferenceHelper.getString(this, ORDER_KEY, "").split(",");
		ArrayList savedList = new ArrayList();
		ArrayList inputList = new ArrayList();
		ArrayList newList = new ArrayList();
		ArrayList cancelList = new ArrayList();
		for (String s : orders)
			savedList.add(s);
		for (String s : AppConfig.menuKeys)
			inputList.add(s);
		for (String s : AppConfig.menuKeys)
			if (!savedList.contains(s))
				newList.add(s);
		for (String s : orders)
			if (!inputList.contains(s))
				cancelList.add(s);
		// removeAll drops every copy of a cancelled key, duplicates included.
		savedList.removeAll(cancelList);
		newList.addAll(savedList);
		return (String[]) newList.toArray(new String[newList.size()]);
	}

	/**
	 * Keeps, in their order, the keys for which ChannelMatcher.matches accepts the channel key
	 * from GlobalContext together with the UMENG_CHANNEL value from the manifest metadata.
	 */
	private String[] filterChannelMenus() {
		int size = AppConfig.menuKeys.length;
		ArrayList list = new ArrayList();
		for (int i = 0; i < size; i++) {
			if (ChannelMatcher
					.matches(GlobalContext.getInstance().getChannelKey(),
							AppConfig.menuKeys[i],
							ManifestUtil.getMetaData(this, "UMENG_CHANNEL")))
				list.add(AppConfig.menuKeys[i]);
		}
		return (String[]) (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Returns the first index holding the string "none", skipping null entries, or -1 when there
	 * is none.
	 */
	public int indexOfNone(ArrayList al) {
		for (int i = 0; i < al.size(); i++) {
			if (al.get(i) != null
					&& ((String) al.get(i)).equals("none"))
				return i;
		}
		return -1;
	}

	/**
	 * Builds page i from pageItems.get(i), appends its grid to gridList, then fetches it back with
	 * gridList.get(i). Exactly i grids must therefore be in gridList before the call; setupPager
	 * starts from an empty list and commitPageChanges resets it. The itemGrid and pageLayout
	 * fields end up holding the last page built.
	 */
	public LinearLayout createPage(int i) {
		this.pageLayout = new LinearLayout(this.main);
		this.itemGrid = new DragGrid(this.main, this.density);
		this.itemGrid.setAdapter(new MenuAdapter(this.main,
				(ArrayList) this.pageItems.get(i)));
		this.itemGrid.setClickable(true);
		this.itemGrid.setSelected(true);
		this.itemGrid.setStretchMode(1);
		this.itemGrid.setNumColumns(3);
		this.itemGrid.setSelector(R.drawable.dot);
		this.itemGrid.setGravity(Gravity.CENTER);
		this.itemGrid.setColumnWidth(getResources().getDimensionPixelOffset(
				R.dimen.grid_column_width));
		this.itemGrid.setHorizontalSpacing(getResources()
				.getDimensionPixelOffset(R.dimen.grid_horizontal_spacing));
		this.itemGrid.setVerticalSpacing(getResources()
				.getDimensionPixelOffset(R.dimen.grid_vertical_spacing));
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				-1, -2);
		layoutParams.gravity = 7;
		this.itemGrid.setLayoutParams(layoutParams);
		// Each grid's click listener is bound to its page index, so a position is resolved inside
		// that page's own list.
		this.itemGrid.setOnItemClickListener(new GridItemClickListener(this, i));
		this.itemGrid.setPageListener(new GridPageListener(this));
		this.itemGrid.setOnItemChangeListener(new GridItemChangeListener(this));
		this.gridList.add(this.itemGrid);
		// The grid is added with the shared layoutParam and its 20-pixel side margins from
		// initViews, not with the params set on it above.
		this.pageLayout.addView((View) this.gridList.get(i),
				this.layoutParam);
		return this.pageLayout;
	}

	/**
	 * Must run after setContentView, since it looks up the indicator, pager and container. It
	 * loads menuItems first so rebuildPages has keys to cut.
	 */
	public void initViews() {
		loadMenuOrder();
		// 分页显示的导小圆点
		pageIndiactor = (PageIndicator) findViewById(R.id.indicator);
		// The dot count is fixed at two whatever AppConfig.pageCount turns out to be.
		pageIndiactor.setDotCount(2);
		pageIndiactor.setDotDrawable(getResources().getDrawable(
				R.drawable.point_bg));
		pageIndiactor.setDotSpacing(8);
        recommendView = (ImageView) findViewById(R.id.ico2);
		recommendView.setOnClickListener(new RecommendClickListener(this));
		menuContainer = (RelativeLayout) findViewById(R.id.froniter);
		scrollLayout = (ScrollLayout) findViewById(R.id.mScrollLayout);
		AppConfig.init(this);
		layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layoutParam.rightMargin = 20;
		layoutParam.leftMargin = 20;
		// itemGrid is only set by createPage, so a non-null value means pages were built before,
		// and the old ones are removed from the pager.
		if (itemGrid != null) {
			scrollLayout.removeAllViews();
		}
	}

	/**
	 * First index holding null, or -1.
	 */
	public int indexOfNull(ArrayList al) {
        for (int i = 0; i < al.size(); i++) {
            if (al.get(i) == null)
                return i;
        }
        return -1;
    }
	// 重新组装Item
    public void rebuildPages() {
        // Ceil over a float division lets a partial last page count. For example, 20 items give 3
        // pages holding items 0-8, 9-17 and 18-19, and an empty list gives no pages.
        AppConfig.pageCount = (int) Math.ceil(menuItems.size() / (float) PAGE_SIZE);
        this.pageItems = new ArrayList();
        for (int i = 0; i < AppConfig.pageCount; i++) {
            this.pageItems.add(new ArrayList());
            // The upper bound is clipped to menuItems.size() so the last page stops at the final
            // item.
            for (int j = i * PAGE_SIZE; j < ((i + 1) * PAGE_SIZE > 
            	menuItems.size() ? menuItems.size() : (i + 1) * PAGE_SIZE); j++)
                ((ArrayList) this.pageItems.get(i)).add(this.menuItems.get(j));
        }
    }

	/**
	 * Applies a drag by flattening pageItems back into menuItems, leaving out null and "none"
	 * cells, then re-cutting the pages and replacing every grid, since their adapters still hold
	 * the old page lists. gridList is renewed before createPage runs so indexes line up again, and
	 * the pager then returns to page 0.
	 */
	public void commitPageChanges() {
        this.menuItems = new ArrayList();
        for (int i = 0; i < this.pageItems.size(); i++) {
            for (int j = 0; j < ((ArrayList) this.pageItems.get(i)).size(); j++) {
                if ((((ArrayList) this.pageItems.get(i)).get(j) != null) 
                        && (!((String) ((ArrayList) this.pageItems.get(i)).get(j)).equals("none")))
                    menuItems.add(((String) ((ArrayList) this.pageItems.get(i)).get(j)).toString());
            }  
        }
        rebuildPages();
        scrollLayout.removeAllViews();
        gridList = new ArrayList();
        for (int i = 0; i < AppConfig.pageCount; i++) {
        	scrollLayout.addView(createPage(i));
        }
        dirty = false;
        scrollLayout.scrollToPage(0);
    }

	/**
	 * AlertDialog form of the exit prompt; its cancel button has no listener, so it only closes
	 * the dialog.
	 */
	protected void showExitConfirm() {
		new AlertDialog.Builder(this)
				.setTitle("退出")
				.setMessage("确定退出？")
				.setPositiveButton("确定", new ExitConfirmListener(this))
				.setNegativeButton("取消", null).show();
	}

	
	/**
	 * The exit prompt that the back key opens, built on CommonDialog.
	 */
	protected void showExitDialog() {
		exitDialog = new CommonDialog(this);
		exitDialog.setTitle("您是否退出？");
		exitDialog.setMessage("感谢您的使用！");
		exitDialog.setPositiveBtnListener(new ExitPositiveListener(this));
		exitDialog.setCancelBtnListener(new ExitNegativeListener(this));
		exitDialog.show();
	}

	@Override
	public void onClick(View v) {
        // Only ico2 is handled: it opens the recommended-apps list, and other ids do nothing.
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {
           case R.id.ico2:
               intent.setClass(this, RecommendAppList.class);
               startActivity(intent);
               break;
        }
    }

	/**
	 * Finishes each activity in GlobalContext's set that is not null and not already finishing.
	 */
	public void finishAllActivities() {
		HashSet<Activity> list = GlobalContext.getInstance().getActs();
		for (Activity act : list) {
			if (act != null && !act.isFinishing()) {
				act.finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.homenew);
		// Density must be known before setupPager creates DragGrids.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				displayMetrics);
		if (displayMetrics != null)
			this.density = displayMetrics.density;
		this.dataTask = GlobalContext.getInstance();
		// Putting this activity in GlobalContext's set lets finishAllActivities close it with the
		// rest.
		this.dataTask.getActs().add(this);
		GlobalContext.getInstance().registerAct(this);
		// main is the context createPage builds views with, so it is set before initViews and
		// setupPager.
		this.main = this;
		AppUpdate.getInstance(this).handCheckUpdate();

		// Order matters: initViews loads menuItems, rebuildPages splits them into pageItems, and
		// setupPager builds a grid for each page.
		initViews();

		rebuildPages();
		setupPager();
	}

	@Override
	protected void onDestroy() {
		// Saved while the grids still exist, since the order is read from their adapters.
		saveMenuOrder();
		GlobalContext.getInstance().unregisterAct(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key falls through to default handling; back is consumed and asks before
		// leaving.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The grid is taken by the pager's current page index, so gridList must hold a grid for that
	 * page.
	 */
	@Override
	protected void onPause() {
		// 拖放完成后恢复DragGrid
		((DragGrid)gridList.get(scrollLayout.getCurrentPage())).restoreSourceView();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reports the resume to MobclickAgent's session tracking.
		MobclickAgent.onResume(this);
	}

	/** The pager shows another page: its dot lights up. */
	static class PagerPageListener implements DragGrid.OnPageListener {
		private final HomeNew home;
		PagerPageListener(HomeNew home) { this.home = home; }
		public void onPageChange(int from, int to) {
			home.setActiveDot(to);
		}
	}

	/** A drag held at a page's edge turns the pager to the next page. */
	static class GridPageListener implements DragGrid.OnPageListener {
		private final HomeNew home;
		GridPageListener(HomeNew home) { this.home = home; }
		public void onPageChange(int from, int to) {
			home.scrollLayout.scrollToPage(to);
		}
	}

	/** A long press beside the grids does nothing of its own; the grids start drags themselves. */
	static class GridLongClickListener implements View.OnLongClickListener {
		private final HomeNew home;
		GridLongClickListener(HomeNew home) { this.home = home; }
		public boolean onLongClick(View v) {
			return false;
		}
	}

	/** A click on a menu cell opens its category, as Home's grid does. */
	static class GridItemClickListener implements AdapterView.OnItemClickListener {
		private final HomeNew home;
		private final int page;
		GridItemClickListener(HomeNew home, int page) {
			this.home = home;
			this.page = page;
		}
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Home.openCategory(home, (String) ((ArrayList) home.pageItems.get(page)).get(position));
		}
	}

	/**
	 * A cell dropped on another page leaves its own page (pageOffset pages back) and takes the place
	 * of the cell it was dropped on; the pages are then laid out again.
	 */
	static class GridItemChangeListener implements DragGrid.OnItemChangeListener {
		private final HomeNew home;
		GridItemChangeListener(HomeNew home) { this.home = home; }
		/**
		 * The page in view is the drop page, and the source lies pageOffset pages before it; the
		 * insert index is clamped to the end of the list. Dragging cell 4 of page 0 onto cell 2 of
		 * a full page 1 leaves lists of 8 and 10 items, which commitPageChanges re-cuts into 9 and
		 * 9, so page 1's first cell moves to the end of page 0.
		 */
		public void onItemChange(int from, int to, int pageOffset) {
			int target = home.scrollLayout.getCurrentPage();
			ArrayList source = (ArrayList) home.pageItems.get(target - pageOffset);
			ArrayList dest = (ArrayList) home.pageItems.get(target);
			Object item = source.remove(from);
			dest.add(Math.min(to, dest.size()), item);
			home.commitPageChanges();
		}
	}

	/** Confirming the exit closes every registered screen. */
	static class ExitConfirmListener implements DialogInterface.OnClickListener {
		private final HomeNew home;
		ExitConfirmListener(HomeNew home) { this.home = home; }
		public void onClick(DialogInterface dialog, int which) {
			home.finishAllActivities();
		}
	}

	/** The exit dialog's confirm closes every registered screen. */
	static class ExitPositiveListener implements DialogInterface.OnClickListener {
		private final HomeNew home;
		ExitPositiveListener(HomeNew home) { this.home = home; }
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			home.finishAllActivities();
		}
	}

	/** The exit dialog's cancel only closes it. */
	static class ExitNegativeListener implements DialogInterface.OnClickListener {
		private final HomeNew home;
		ExitNegativeListener(HomeNew home) { this.home = home; }
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** The recommend icon opens the recommended apps. */
	static class RecommendClickListener implements View.OnClickListener {
		private final HomeNew home;
		RecommendClickListener(HomeNew home) { this.home = home; }
		public void onClick(View v) {
			home.startActivity(new Intent(home, RecommendAppList.class));
		}
	}
}
