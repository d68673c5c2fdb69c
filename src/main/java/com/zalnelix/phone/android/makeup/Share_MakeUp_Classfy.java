/*
 * Shows the makeup share categories as a screen of tappable sub-category labels. onCreate reads
 * the launching intent, takes the shared list from GlobalCache and starts LoadColonelTask2, which
 * fetches the categories off the main thread while the progress dialog shows. On success its
 * onPostExecute stores the result and calls buildColonelViews, which adds one title row per
 * category followed by rows of up to four sub-category labels. Tapping a label opens Share_MakeUp
 * with that category pair and closes this screen. The nested task and listener classes are static
 * and reach the activity's private state through the static accessors that take the host.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.mobclick.android.MobclickAgent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

import com.zalnelix.phone.android.makeup.util.UserUtils;
import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.FavoriteUniversity;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

public class Share_MakeUp_Classfy extends Activity {

	// 帖子类型
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;

	public static final String LOG_TAG = "PostDetail";

	public static final String FORUM_B_S_URL = "http://forum.example/b_s";
	public static final String FORUM_B_H_URL = "http://forum.example/b_h";
	public static final String FORUM_B_Y_URL = "http://forum.example/b_y";
	public static final String FAVORITE_URL = "http://forum.example/forum.php?mod=favorite";

	private LinearLayout bottomLayout;

	private ColonelInfo universityInfo;
	private String collegeName;
	private String collegeAlias;
	private String listType = null;
	private String favoriteType = null;
	private String postId;
	private String sessionKey;
	private String userToken;
	private LinearLayout toolbarLayout;
	private LinearLayout footerLayout;
	private WebView webView;
	private FavoriteUniversity favoriteManager;
	private String pendingKey;
	private LinearLayout headerLayout;
	private LinearLayout contentLayout;
	private UserUtils loader;
	private ProgressDialog progressDialog = null;

	private int pageIndex = 0;
	private int pageSize = 10;

	ColonelInfo selectedColonel = null;
	LinearLayout rootLayout = null;

	RelativeLayout leftPanel = null;
	RelativeLayout rightPanel = null;
	ImageView leftIcon = null;
	ImageView rightIcon = null;

	public ImageView backButton = null;

	TextView titleView = null;
	TextView subtitleView = null;
	TextView countView = null;
	TextView dateView = null;
	TextView authorView = null;
	TextView replyView = null;
	TextView viewView = null;
	TextView tagView = null;
	private ImageView shareIcon = null;
	public Button actionButton = null;
	Button secondButton = null;

	boolean isFirstLoad = true;
	boolean isLoading = false;
	boolean isDone = false;

	private EditText searchInputP;
	private EditText searchInputQ;
	private EditText searchInputR;
	private EditText searchInputS;
	private EditText searchInputT;
	private EditText searchInputU;

	public static final String BASE_URL = "http://forum.example/";
	private DataStore colonelCache;

	private HashMap colonelMap = null;

	private ArrayList colonelList = null;

	private QueryUtil serviceHelper = null;

	/**
	 * Null until LoadColonelTask2 succeeds; buildColonelViews reads it, so it must be set first,
	 * as onPostExecute does.
	 */
	private ColonelInfoAndNum colonelInfoAndNum = null;

	private ColonelInfoAndNum pendingColonelInfoAndNum = null;



	/**
	 * Takes the shared list held by GlobalCache rather than a copy of its own; onDestroy saves this
	 * same reference.
	 */
	private void loadColonelList() {
		//从applicant中得到整个综合信息
		colonelList = GlobalCache.getInstance().getColonelList();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_make_up_classfy);
		// Created before the task starts, because LoadColonelTask2.onPreExecute shows this dialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候");
		serviceHelper = QueryUtil.getInstance(this);
		colonelCache = DataStore.getInstance();

		// Must run before FavoriteUniversity is built, since its constructor receives userToken from
		// this object.
		readIntentExtras();
		favoriteManager = new FavoriteUniversity(this, userToken);

		loadColonelList();

		// The result arrives after onCreate has returned, so the category views are built later,
		// on the main thread, in onPostExecute.
		LoadColonelTask2 task = new LoadColonelTask2(this);
		task.execute();
		bindBackButton();

	}

	private void randomizeTextColor(TextView t) {
		// A new Random is seeded from the clock on every call, so calls within the same
		// millisecond give the same color.
		t.setTextColor((int) (16711425 * new Random(System.currentTimeMillis()).nextDouble()) - 16776961);
	}

	/**
	 * Each extra is null when the intent lacks it; an exception is logged and leaves every field
	 * after the failing read unset.
	 */
	private void readIntentExtras() {
		try {
			Intent intent = getIntent();
			favoriteType = intent.getStringExtra("favtype");
			listType = intent.getStringExtra("type");
			collegeName = intent.getStringExtra("name");
			collegeAlias = intent.getStringExtra("name2");
			postId = intent.getStringExtra("id");
			universityInfo = (ColonelInfo) intent
					.getSerializableExtra("universityClass");
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	private void buildColonelViews() {
		// The array length drives the loop; the num field is not read here.
		int size = colonelInfoAndNum.colonellist.length;

		// This local hides the contentLayout field, so views go into dynamic_view_container from
		// the inflated layout.
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.dynamic_view_container);
		for (int i = 0; i < size; i++) {

			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(20, 20, 20, 0);
			itemLayout.setGravity(Gravity.RIGHT);
			itemLayout.setBackgroundResource(R.drawable.rebbeck);
			itemLayout.setLayoutParams(layoutParams);

			TextView typeTitle = new TextView(this);

			typeTitle.setText(colonelInfoAndNum.colonellist[i].title);
			String name = colonelInfoAndNum.colonellist[i].title;

			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params3.setMargins(5, 5, 10, 5);
			typeTitle.setLayoutParams(params3);
			typeTitle.setTextSize(16);

			typeTitle.setTextColor(Color.WHITE);
			itemLayout.addView(typeTitle);

			contentLayout.addView(itemLayout);

			// 类型以"--"分隔，每行最多放四个
			String[] types = colonelInfoAndNum.colonellist[i].type.split("--");

			// index advances only inside the inner loop, so each pass of this loop builds exactly
			// one row.
			for (int index = 0, icount = types.length; index < icount;) {
				LinearLayout subItemLayout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams2.setMargins(20, 0, 20, 0);
				// index is the first label of the row, so it is 0, 4, 8 and so on: only the second
				// row (index 4) is white; every other row, including the first, uses the same
				// drawable resource.
				if(index == 0){
					subItemLayout.setBackgroundResource(2131230725);


			    }else if(index == 4){
			    	subItemLayout.setBackgroundColor(Color.WHITE);
			    }else{
				subItemLayout.setBackgroundResource(2131230725);
			    }

				subItemLayout.setLayoutParams(layoutParams2);

				// (index + 1) <= icount is the same as index < icount; it ends the last row early
				// when fewer than four labels remain.
				for (int j = 0; j < 4 && (index + 1) <= icount; j++) {
					TextView typeText = new TextView(this);
					typeText.setText(types[index]);
					// The tag carries the category title and the sub-category for
					// ColonelClickListener2, which splits it back on "--".
					typeText.setTag(name + "--" + types[index]);
					index++;

					typeText.setTextSize(15);
					typeText.setTextColor(Color.BLACK);
					LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams3.setMargins(30, 10, 0, 10);
					typeText.setLayoutParams(layoutParams3);
					subItemLayout.addView(typeText);
					// Each label gets its own listener object holding this activity.
					typeText.setOnClickListener(new ColonelClickListener2(this));
				}

				contentLayout.addView(subItemLayout);

			}
		}
	}

	private void bindBackButton() {
		backButton = (ImageView) findViewById(R.id.setting_return);

		backButton.setOnClickListener(new BackClickListener3(this));

	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.nav_menu, menu);

		return true;
	}



	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy()");
		// Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
		// It can still be showing here if the task's onPostExecute returned early on isFinishing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		// Runs after super.onDestroy(). The list saved here is the one from GlobalCache, including
		// any changes made while this screen was open.
		this.favoriteManager.closeDB();
		this.colonelCache.save(colonelList);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch, the default one included, ends by returning true, so the selection is
		// always reported as handled.
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent intent = new Intent(Share_MakeUp_Classfy.this,
					Setting.class);
			startActivity(intent);

			break;
		case R.id.menu_notification_settings:
			ServiceManager.viewNotificationSettings(Share_MakeUp_Classfy.this);

			break;

		case R.id.menu_exit:

			// The positive button runs ExitDialogListener; the negative button's null listener
			// only closes the dialog.
			AlertDialog isExit = new AlertDialog.Builder(this)
					.setTitle("退出")
					// 设置对话框标题

					.setMessage("确定退出？")
					// 设置显示的内容

					.setPositiveButton("确定",
							new ExitDialogListener(this))
					// 确定按钮的响应事件

					.setNegativeButton("取消",
							null).show();

			break;

		default:

			break;
		}

		return true;
	}

	@Override
	public void onPause() {
		Log.i(LOG_TAG, "onPause()");
		super.onPause();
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

	// 静态访问方法
	public static ColonelInfoAndNum setColonelInfoAndNum(Share_MakeUp_Classfy classfy, ColonelInfoAndNum info) {
		// Returns the same object it stores, so a caller can use the result directly.
		classfy.colonelInfoAndNum = info;
		return info;
	}

	/**
	 * These static accessors let the static nested classes below read the activity's private
	 * fields through their host reference.
	 */
	public static String getPendingKey(Share_MakeUp_Classfy classfy) {
		return classfy.pendingKey;
	}

	public static QueryUtil getServiceHelper(Share_MakeUp_Classfy classfy) {
		return classfy.serviceHelper;
	}

	public static void populateColonelViews(Share_MakeUp_Classfy classfy) {
		// Must follow setColonelInfoAndNum, since buildColonelViews reads colonelInfoAndNum.
		classfy.buildColonelViews();
	}

	public static ArrayList getColonelList(Share_MakeUp_Classfy classfy) {
		return classfy.colonelList;
	}

	public static ProgressDialog getProgressDialog(Share_MakeUp_Classfy classfy) {
		return classfy.progressDialog;
	}

	public static ColonelInfo getUniversityInfo(Share_MakeUp_Classfy classfy) {
		return classfy.universityInfo;
	}

	public static FavoriteUniversity getFavoriteManager(Share_MakeUp_Classfy classfy) {
		return classfy.favoriteManager;
	}

	public static ImageView getShareIcon(Share_MakeUp_Classfy classfy) {
		return classfy.shareIcon;
	}

	/**
	 * Loads the makeup shares' categories (the colonel list's "cate" answer, R.string.colonel_baseurl
	 * with mod=cate): each row's title is a category and its type the sub-categories joined by "--".
	 */
	static class LoadColonelTask2 extends AsyncTask<Void, Void, ColonelInfoAndNum> {
		/**
		 * The task holds the activity until it finishes; onPostExecute checks isFinishing before
		 * touching any views.
		 */
		private final Share_MakeUp_Classfy host;

		LoadColonelTask2(Share_MakeUp_Classfy host) {
			this.host = host;
		}

		@Override
		protected void onPreExecute() {
			getProgressDialog(host).show();
		}

		@Override
		protected ColonelInfoAndNum doInBackground(Void... params) {
			// If the base string were "host/api?mod=list", the URL becomes
			// "host/api?mod=cate&type=makeup". Without "mod=list" in the base string, only
			// "&type=makeup" is appended.
			String url = host.getString(R.string.colonel_baseurl).replace("mod=list", "mod=cate") + "&type=makeup";
			try {
				// Only the "content" array is kept. It is turned back into a string so Gson can
				// map each element to a ColonelInfo.
				String list = new JSONObject(GlobalUtil.getInstance().httpGet(url)).getJSONArray("content").toString();
				ColonelInfoAndNum info = new ColonelInfoAndNum();
				info.colonellist = new Gson().fromJson(list, ColonelInfo[].class);
				// num is the number of categories, not the number of sub-categories.
				info.num = info.colonellist.length;
				return info;
			} catch (Exception e) {
				Log.e(LOG_TAG, "load " + url, e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum info) {
			// Returning here leaves the dialog showing; onDestroy dismisses it.
			if (host.isFinishing()) {
				return;
			}
			getProgressDialog(host).dismiss();
			if (info == null) {
				Toast.makeText(host, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			setColonelInfoAndNum(host, info);
			populateColonelViews(host);
		}
	}

	/** Opens the makeup shares of the sub-category tapped (its tag is "category--sub-category"). */
	static class ColonelClickListener2 implements View.OnClickListener {
		private final Share_MakeUp_Classfy host;

		ColonelClickListener2(Share_MakeUp_Classfy host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The tag always has "--" between title and sub-category, so the split gives at least
			// two parts. If the title itself contains "--", the split falls at that first
			// occurrence instead.
			String[] names = v.getTag().toString().split("--");
			Intent intent = new Intent(host, Share_MakeUp.class);
			// With CLEAR_TOP, an existing Share_MakeUp in the task is brought forward and the
			// screens above it are closed instead of a second one being stacked. This screen then
			// finishes as well.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("c", names[0]);
			intent.putExtra("second_c", names[1]);
			host.startActivity(intent);
			host.finish();
		}
	}

	static class BackClickListener3 implements View.OnClickListener {
		private final Share_MakeUp_Classfy host;

		BackClickListener3(Share_MakeUp_Classfy host) {
			this.host = host;
		}

		public void onClick(View v) {
			// Finishing here still runs onDestroy, so the shared list is saved and the favorites
			// database closed as on any other exit.
			host.finish();
		}
	}

	/** Closes every screen of the app that GlobalContext holds. */
	static class ExitDialogListener implements DialogInterface.OnClickListener {
		private final Share_MakeUp_Classfy host;

		ExitDialogListener(Share_MakeUp_Classfy host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Each entry is cast to Activity and finished. The list is cleared only after the
			// loop, and this screen finishes whether or not it was in the list.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			GlobalContext.getInstance().getActs().clear();
			host.finish();
		}
	}
}
