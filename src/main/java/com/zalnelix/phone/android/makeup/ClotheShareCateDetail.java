/*
 * Shows one screen of clothing categories. onCreate reads the launching intent's extras, opens
 * FavoriteUniversity and the list held by GlobalCache, and starts ColonelCategoryTask. The task
 * shows the progress dialog, queries the categories off the main thread, and on success stores
 * them in colonelData and has buildColonelViews draw them. Each category becomes a title row,
 * followed by rows of up to four tappable sub-category names; a tap opens MakeupClotheTwoList for
 * that name. The static accessors let the nested task and listeners reach the activity's private
 * fields, and onDestroy closes the favorites database and saves the cached list through DataStore.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.mobclick.android.MobclickAgent;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import com.zalnelix.phone.android.makeup.util.UserUtils;
import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.FavoriteUniversity;
import com.zalnelix.phone.android.makeup.util.DataStore;

public class ClotheShareCateDetail extends Activity {
	public static final String LOG_TAG = "PostDetail";
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_THREE = 3;
	public static final int STATE_FOUR = 4;
	public static final String urlBy = "http://www.portal.example/b_y";
	public static final String urlBh = "http://www.portal.example/b_h";
	public static final String BASE_URL = "http://www.portal.example/";
	public static final String urlBs = "http://www.portal.example/b_s";
	public static final String favoriteUrl = "http://www.portal.example/forum.php?mod=favorite";

	private String categoryName;

	// Data source
	private String categoryType = null;
	private int pageIndex = 0;
	private int pageSize = 10;

	ColonelInfo colonelInfo = null;

	LinearLayout rootLayout = null;
	RelativeLayout topBar = null;
	RelativeLayout bottomBar = null;
	ImageView shareIcon = null;
	ImageView favoriteIcon = null;
	public ImageView backIcon = null;
	TextView titleText = null;
	private ColonelInfo universityClassInfo;
	TextView typeText = null;
	TextView countText = null;
	TextView dateText = null;
	TextView authorText = null;

	TextView replyText = null;
	TextView viewText = null;
	TextView summaryText = null;

	private ImageView arrowView = null;
	public Button actionButton = null;
	Button extraButton = null;

	private WebView webView;

	boolean isVisible = true;

	boolean isRefreshing = false;
	boolean isLoadingMore = false;

	// Favorite handler
	private FavoriteUniversity favoriteHelper;

	private String favType = null;

	// 数据存储
	private DataStore dataStore;
	// 进入本页的ID
	private String itemId;
	// 进入本页的名称
	private String itemName;
	private String itemName2;

	private UserUtils shareController;

	private HashMap paramMap = null;
	private ArrayList cachedList = null;
	/**
	 * Created in onCreate before the task starts, because the task's onPreExecute shows it;
	 * onDestroy dismisses it if it is still showing.
	 */
	private ProgressDialog progressDialog = null;
	private QueryUtil sessionHelper = null;

	/**
	 * Null until ColonelCategoryTask succeeds. buildColonelViews dereferences it, so it may only
	 * run after setColonelData.
	 */
	private ColonelInfoAndNum colonelData = null;
	private LinearLayout listLayout;
	private LinearLayout detailLayout;
	private LinearLayout contentLayout;
	private LinearLayout footerLayout;
	private LinearLayout headerLayout;


	/**
	 * Returns its argument, so the assignment can be used inside an expression.
	 */
	public static ColonelInfoAndNum setColonelData(ClotheShareCateDetail ctx, ColonelInfoAndNum data) { ctx.colonelData = data; return data; }
	public static String getCategoryName(ClotheShareCateDetail ctx) { return ctx.categoryName; }
	public static QueryUtil getSessionHelper(ClotheShareCateDetail ctx) { return ctx.sessionHelper; }
	public static ArrayList getCachedList(ClotheShareCateDetail ctx) { return ctx.cachedList; }
	public static ProgressDialog getProgressDialog(ClotheShareCateDetail ctx) { return ctx.progressDialog; }
	public static ColonelInfo getUniversityClassInfo(ClotheShareCateDetail ctx){ return ctx.universityClassInfo;}
	public static FavoriteUniversity getFavoriteHelper(ClotheShareCateDetail ctx) { return ctx.favoriteHelper; }
	public static ImageView getArrowView(ClotheShareCateDetail ctx) { return ctx.arrowView; }


	/**
	 * Takes the list reference held by the GlobalCache singleton; onDestroy passes this same
	 * reference to DataStore.saveList.
	 */
	private void loadCachedList() { cachedList = GlobalCache.getInstance().getCachedList(); }

	/** Sets a random text color on the given view */
	private void setRandomTextColor(TextView view) {
		view.setTextColor((int) (16711425 * new Random(System.currentTimeMillis()).nextDouble()) - 16776961);
	}

	private void readIntentExtras() {
		// The extras are read in order inside one try. If any read throws, for example a
		// ClassCastException when "universityClass" holds another type, the reads after it are
		// skipped, their fields stay null and the failure is only logged.
		try {	Intent intent = getIntent();
		favType = intent.getStringExtra("favtype");
		categoryType = intent.getStringExtra("type");
		itemName = intent.getStringExtra("name");
		itemName2 = intent.getStringExtra("name2");
		itemId = intent.getStringExtra("id");
		universityClassInfo = (ColonelInfo) intent.getSerializableExtra("universityClass");
		}
		catch (Exception e) { 
			Log.e("PostDetail", e.getMessage(), e); 
		}
	} 

	/**
	 * 页面初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated first, because bindBackButton and buildColonelViews look
		// their views up in it.
		setContentView(R.layout.colonelclasstwo);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候");

		// sessionHelper must be set before the task starts, since doInBackground reads it through
		// getSessionHelper.
		sessionHelper = QueryUtil.getInstance(this);
		dataStore = DataStore.getInstance();
		// Read intent extras
		readIntentExtras();

		// Favorite handler
		favoriteHelper = new FavoriteUniversity(this, favType);

		// Extras are read before FavoriteUniversity is built because it takes favType. The cached list
		// loaded here is saved back in onDestroy.
		loadCachedList();

		// execute runs onPreExecute right here, so the dialog shows at once. onPostExecute is
		// posted to the main thread and cannot run before onCreate returns, so the back button is
		// bound before any rows are built.
		new ColonelCategoryTask(this).execute(new String[0]);
		bindBackButton();
	}


	/** Find views and bind listeners at back button */
	private void bindBackButton() {
		this.backIcon = ((ImageView) findViewById(R.id.backButton));
		this.backIcon.setOnClickListener(new ClotheShareBackListener(this));

	}


	/**
	 * Builds a title row for each category and rows of up to four sub-category entries below it.
	 */
	private void buildColonelViews() {

		//多少条记录
		int n = colonelData.colonellist.length;
		// Rows are appended to whatever ll_class already holds; nothing is removed first.
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.ll_class);
		for (int i = 0; i < n; i++) {
			// 分类标题栏
			LinearLayout temp = new LinearLayout(this);
			LinearLayout.LayoutParams tempLp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			tempLp.setMargins(20, 20, 20, 0);
			temp.setGravity(Gravity.RIGHT);
			temp.setBackgroundResource(R.drawable.title_bg);
			temp.setLayoutParams(tempLp);
			//创建标题内容头
			TextView tempTextView = new TextView(this);
			
			tempTextView.setText(colonelData.colonellist[i].title);
			// Kept so that every sub-category view of this category can be tagged with its title.
			final String s = colonelData.colonellist[i].title;
			LinearLayout.LayoutParams tempLp2 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tempLp2.setMargins(5, 5, 10, 5);
			tempTextView.setLayoutParams(tempLp2);
			tempTextView.setTextSize(16f);
			tempTextView.setTextColor(Color.WHITE);
			temp.addView(tempTextView);
			layout.addView(temp);
			// 获取子类别的名称
			String[] typeArray = colonelData.colonellist[i].type.split("--");
			int n2 = typeArray.length;
			int index = 0;
			// Each pass builds one row of up to four names, so six names give a row of a to d,
			// then a row of e and f.
			while (index < n2) {
				LinearLayout temp2 = new LinearLayout(this);
				LinearLayout.LayoutParams tempLp3 = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				tempLp3.setMargins(20, 0, 20, 0);
				// index at the start of a row is always a multiple of four (0, 4, 8, ...). Only
				// the second row, which starts at 4, gets the white background; the first and
				// every later row use list_top_bg.
				if (index == 0) {

					temp2.setBackgroundResource(R.drawable.list_top_bg);

				} else if (index == 4) {
					temp2.setBackgroundColor(Color.WHITE);

				} else {

					temp2.setBackgroundResource(R.drawable.list_top_bg);

				}
				temp2.setLayoutParams(tempLp3);
				int j = 0;
				//j递增，小于4
				while (j < 4 && index + 1 <= n2) {

					TextView tempTextView2 = new TextView(this);
					tempTextView2.setText(typeArray[index]);
					// The tag has the form "title--name", for example "Coats--Wool".
					// SubCategoryClickListener takes its last "--" part, so a title that itself
					// contains "--" still yields the right name.
					tempTextView2.setTag(s + "--"
							+ typeArray[index]);
					index++;
					j++;
					tempTextView2.setTextSize(15f);
					tempTextView2.setTextColor(Color.BLACK);
					LinearLayout.LayoutParams tempLp4 = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tempLp4.setMargins(30, 10, 0, 10);
					tempTextView2.setLayoutParams(tempLp4);
					temp2.addView(tempTextView2);
					//子类信息绑定监听
					tempTextView2.setOnClickListener(new SubCategoryClickListener(this));
				}
				layout.addView(temp2);
			}
		}
	}

	/**
	 * Static bridge so that ColonelCategoryTask can call the private builder once it has stored
	 * the data.
	 */
	public static void refreshColonelViews(ClotheShareCateDetail ctx) {
		ctx.buildColonelViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	// -------------------- Options menu --------------------

	/** Menu item selection */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item ids are compared as raw numbers, so they have to match the ids generated for
		// main_menu's items.
		switch (item.getItemId()) {
		case 2131165831:	startActivity(new Intent(this, Setting.class));
		break;
		case 2131165832:	ServiceManager.viewNotificationSettings(this);
		break;
		case 2131165833:
			// The positive button runs ClotheShareExitListener. The negative one has no listener,
			// so it only closes the dialog.
			new AlertDialog.Builder(this).setTitle("\u9000\u51FA").setMessage("\u786E\u5B9A\u9000\u51FA\uFF1F").setPositiveButton("\u786E\u5B9A", new ClotheShareExitListener(this)).setNegativeButton("\u53D6\u6D88", null).show();
			break;
		default:
			break;
		}
		// Returns true for every id, unknown ones included, so the selection is always reported as
		// handled.
		return true;
	}

	// -------------------- Activity events --------------------

	@Override
	protected void onDestroy() {
		Log.i("PostDetail", "onDestroy()");
		// The dialog is dismissed before super.onDestroy, because a dialog still showing when its
		// activity is destroyed leaks its window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		// closeDB assumes onCreate got far enough to build favoriteHelper. The list saved next is
		// the one loadCachedList took from GlobalCache.
		favoriteHelper.closeDB();
		dataStore.saveList(cachedList);
	}

	@Override
	public void onPause() {
		Log.i("PostDetail", "onPause()");
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume, so the time between the two calls is
		// measured.
		MobclickAgent.onPause(this);	// 统计时长
	}

	@Override
	public void onResume() {
		Log.i("PostDetail", "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);	// 统计时长
	}

	@Override
	public void onStart() {
		Log.i("PostDetail", "onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i("PostDetail", "onStop()");
		super.onStop();
	}

	/** Loads the categories with their sub-categories ("a--b--c" in type), then builds their rows. */
	static class ColonelCategoryTask extends AsyncTask<String, Void, ColonelInfoAndNum> {
		/**
		 * The task keeps this reference to the activity until it finishes.
		 */
		private final ClotheShareCateDetail host;

		ColonelCategoryTask(ClotheShareCateDetail host) {
			this.host = host;
		}

		@Override
		protected void onPreExecute() {
			getProgressDialog(host).show();
		}

		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// Runs on a worker thread and passes the fixed arguments 0 and 100, plus categoryType,
			// itemName and itemName2 as readIntentExtras set them, which may be null.
			return getSessionHelper(host).queryColonelList(0, 100, host.categoryType, host.itemName,
					host.itemName2, null, null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			getProgressDialog(host).dismiss();
			// A null result counts as a network failure: a toast is shown, colonelData stays null
			// and no rows are built.
			if (result == null) {
				Toast.makeText(host, "网络连接失败", Toast.LENGTH_SHORT).show();
				return;
			}
			setColonelData(host, result);
			refreshColonelViews(host);
		}
	}

	/** A sub-category, tagged "category--name", opens its outfits. */
	static class SubCategoryClickListener implements View.OnClickListener {
		final ClotheShareCateDetail host;

		SubCategoryClickListener(ClotheShareCateDetail host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// Only the last "--" part is used. An empty sub-category name gives a tag such as
			// "Coats--", which String.split cuts to the title alone, so the title is sent instead.
			String[] tag = ((String) v.getTag()).split("--");
			Intent intent = new Intent(host, MakeupClotheTwoList.class);
			intent.putExtra("favtype", "clothe");
			intent.putExtra("type", "clotheTwoListGet");
			intent.putExtra("name", tag[tag.length - 1]);
			host.startActivity(intent);
		}
	}

	/**
	 * Reuses the parent's host field and constructor but replaces the click with finishing the
	 * screen.
	 */
	static class ClotheShareBackListener extends SubCategoryClickListener {
		ClotheShareBackListener(ClotheShareCateDetail host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			host.finish();
		}
	}

	/** Closes every registered screen and this one. */
	static class ClotheShareExitListener implements DialogInterface.OnClickListener {
		private final ClotheShareCateDetail host;

		ClotheShareExitListener(ClotheShareCateDetail host) {
			this.host = host;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Finishes each activity held in GlobalContext's list, then the host itself.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}
}
