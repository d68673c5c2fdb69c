/*
 * Shows one makeup share in full, lets the user swipe between the shares passed in with it, and
 * lists paged comments beneath. The intent's map from a picture key to ColonelInfo, together with
 * the shared image cache, decides which pictures enter the ViewFlipper and the thumbnail Gallery.
 * currentIndex and currentColonel follow the share on screen; onFling moves both, then showColonel
 * refreshes the texts and the favourite icon. Comments are fetched in the background a page at a
 * time, when the list comes to rest at its end or the footer button is pressed. Nested static
 * classes, each given the activity in its constructor, handle the header, menu icons, favourites,
 * sharing, search and exit. onCreate's init steps run in a fixed order because later steps read
 * fields that earlier ones set.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.PostInfo;
import com.zalnelix.phone.android.makeup.bean.PostInfoAndNum;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.mobclick.android.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.zalnelix.phone.android.makeup.util.UserUtils;
import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.FavoriteUniversity;
import com.zalnelix.phone.android.makeup.util.DateFormatter;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.util.CallBack;
import com.zalnelix.phone.android.makeup.util.AsyncImageViewLoader;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

/**
 * Registered as its own gesture listener: dispatchTouchEvent feeds every touch to gestureDetector,
 * and onFling is the only listener method here that acts.
 */
public class Share_MakeUp_Detail extends Activity implements GestureDetector.OnGestureListener {
	public static final int MSG_TYPE_1 = 1;
	public static final int MSG_TYPE_2 = 2;
	public static final int MSG_TYPE_3 = 3;
	public static final int MSG_TYPE_4 = 4;
	public static final int MSG_TYPE_5 = 5;
	public static final int MSG_TYPE_6 = 6;
	public static final String LOG_TAG = "ColonelList";
	Field reflectField;
	Field reflectField2;
	/**
	 * Comment paging: pageNumber counts the pages already appended, so the next request starts at
	 * pageNumber * pageSize.
	 */
	private int pageNumber = 0;
	private int pageSize = 10;
	private QueryUtil listLoader = null;
	/**
	 * Rows for the comment list, each a map with "name" and "comment" keys that SimpleAdapter
	 * binds through fromKeys and toIds. listAdapter reads this list directly, so rows are added
	 * here and then notifyDataSetChanged is called.
	 */
	private ArrayList dataList = null;
	/**
	 * Filled from the intent's "class" extra, each value the ColonelInfo of one share. The same
	 * key strings index imageCache and become the tags of the flipper's ImageViews.
	 */
	@SuppressWarnings("unchecked")
	private HashMap colonelMap = null;
	private ArrayList extraList = null;
	private ListView listView = null;
	private View footerView = null;
	private boolean isFirstLoad = true;
	private boolean unusedFlag = false;
	private String colonelType = null;
	private final String[] fromKeys = new String[] { "name", "comment" };
	private final int[] toIds = new int[] { R.id.contentText, R.id.colonelDesc };
	private String unusedText = null;
	@SuppressWarnings("unused")
	private Boolean flagValid = true;
	private int selectedIndex;
	private String lastKey = null;
	private UserInfo userInfo = null;
	@SuppressWarnings("unused")
	private CallBack dataListener;
	private UserUtils dataAdapter = null;
	public ColonelInfo colonelInfo = null;
	Gallery gallery = null;
	private String selectedName;
	private SimpleAdapter listAdapter = null;
	private SpinnerAdapter spinnerAdapter = null;
	private RelativeLayout shareLayout;
	private RatingBar ratingBar = null;
	private TabHost tabHost;
	private TabWidget tabWidget;
	LinearLayout headerLayout = null;
	LinearLayout contentLayout = null;
	LinearLayout ratingLayout = null;
	LinearLayout commentLayout = null;
	LinearLayout priceLayout = null;
	LinearLayout footerLayout = null;
	ImageView imageLeft = null;
	ImageView imageRight = null;
	public TextView contentText = null;
	TextView unusedText1 = null;
	TextView unusedText2 = null;
	TextView unusedText3 = null;
	TextView unusedText4 = null;
	private Button loadMoreButton;
	private Button unusedButton;
	Button unusedButton2 = null;
	TextView unusedText5 = null;
	TextView unusedText6 = null;
	TextView typeText = null;
	TextView titleText = null;
	TextView unusedText7 = null;
	TextView unusedText8 = null;
	TextView dateText = null;
	TextView unusedText9 = null;
	private ImageView backButton;
	private ImageView unusedImage;
	private Button searchButton;
	private AutoCompleteTextView searchInput;
	@SuppressWarnings("unused")
	private HashMap extraMap;
	private Animation unusedAnim1 = null;
	private Animation unusedAnim2 = null;
	private DataStore imageLoader = null;
	/**
	 * Shared cache from GlobalContext that maps a key to a SoftReference of its Bitmap. A
	 * reference can lose its bitmap under memory pressure, so any get() may return null.
	 */
	@SuppressWarnings("unused")
	private HashMap imageCache;
	private ColonelInfo currentColonel = null;// 当前显示的化妆记录
	public ImageView avatarImage = null;// 用户头像
	private ImageView favoriteIcon = null;
	private FavoriteUniversity favoriteManager = null;
	private ProgressDialog progressDialog = null;
	@SuppressWarnings("unused")
	private String colonelName;
	private HashMap configMap = null;
	private ViewFlipper flipper;
	private GestureDetector gestureDetector;
	private int currentIndex = 0;// 当前索引
	private int maxIndex = 0;// 最大索引数
	private ImageView favoriteIcon2 = null;
	private LinearLayout contentLayout2 = null;
	private ImageView menuIconA = null;
	private ImageView menuIconB = null;
	private ImageView menuIconC = null;
	private ImageView menuIconD = null;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports a handled gesture, which here means a fling that moved the
		// flipper, the event goes on to the views as ACTION_CANCEL. That way the list or gallery
		// under the finger does not also treat it as a tap or a drag.
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_colonel_list, menu);
		return true;
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_colonel_detail);

		userInfo = GlobalCache.getInstance().getUserInfo();
		imageLoader = DataStore.getInstance();
		// initListener must run before UserUtils is built, because the UserUtils constructor takes
		// dataListener and would otherwise receive null.
		initListener();
		dataAdapter = new UserUtils(this, dataListener);
		favoriteManager = new FavoriteUniversity(this, "share_makeup");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候");

		// readIntent sets colonelMap and currentColonel, and initData sets imageCache and
		// configMap. Every later step reads these fields, so this order must stay.
		readIntent();
		initData();
		initFlipper();
		initTextViews();
		initHeader();
		initMenuIcons();
		initSearch();
		initRatingBar();
		initGallery();
		initListView();
		loadAvatar();
	}

	/**
	 * A shares the text, B opens the comment form, C closes this screen and D opens the
	 * categories, as the listener classes below show.
	 */
	private void initMenuIcons() {
		menuIconA = (ImageView) findViewById(R.id.menuIconA);
		menuIconA.setOnClickListener(new MenuIconAClickListener(this));
		menuIconB = (ImageView) findViewById(R.id.menuIconB);
		menuIconB.setOnClickListener(new MenuIconBClickListener(this));
		menuIconD = (ImageView) findViewById(R.id.menuIconD);
		menuIconD.setOnClickListener(new MenuIconDClickListener(this));
		menuIconC = (ImageView) findViewById(R.id.menuIconC);
		menuIconC.setOnClickListener(new MenuIconCClickListener(this));
	}

	/**
	 * imageCache and configMap are shared through GlobalCache, not owned here. Both must be set
	 * before initFlipper and initHeader run.
	 */
	private void initData() {
		// Starts empty; only DetailScrollListener adds rows to it.
		dataList = new ArrayList();
		imageCache = GlobalContext.getInstance().getImageCache();
		configMap = GlobalContext.getInstance().getRuleData();
		isFirstLoad = false;
	}

	private void initFlipper() {
		gestureDetector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		loadImageViews();
	    // loadImageViews has already set currentIndex to the added child whose tag equals
	    // colonelName, so the flipper opens on the share the caller picked. maxIndex is then the
	    // last child position.
	    flipper.setDisplayedChild(currentIndex);
	    maxIndex = flipper.getChildCount() - 1;
	}
	
	/**
	 * Adds one ImageView for each map entry whose picture is still alive in imageCache and skips
	 * the rest, so currentIndex counts only the pictures added. Example: with keys A, B, C in
	 * iteration order and B not cached, the children are A at 0 and C at 1; if colonelName is C,
	 * currentIndex becomes 1. The order follows HashMap iteration, not the caller's list.
	 */
	@SuppressWarnings("rawtypes")
	private void loadImageViews() {
		int i = 0;
		Set colonelSet = colonelMap.entrySet();
		for (Iterator it = colonelSet.iterator(); it != null && it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry == null) {
				continue;
			}
			String url = (String) entry.getKey();
			
			SoftReference softRef = (SoftReference) imageCache.get(url);
			if (softRef == null) {
				continue;
			}
			Bitmap bitmap = (Bitmap) softRef.get();
			if (bitmap == null || softRef == null || bitmap.isRecycled()) {
				continue;
			}
			ImageView imageView = new ImageView(this);
			// The key is kept as the tag; showColonel reads it back to find the ColonelInfo of the
			// child on screen.
			imageView.setTag(url);
			// Full width, 400 pixels high, centred.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 400);
			layoutParams.gravity = Gravity.CENTER;
			imageView.setLayoutParams(layoutParams);
			imageView.setImageBitmap(bitmap);
			if (colonelName.equals(url)) {
			    currentIndex = i;
			}
			flipper.addView(imageView);
			i++;
		}
	}

	/**
	 * currentColonel.user serves both as the cache key and as the address given to
	 * AsyncImageViewLoader. On a cache miss, a background load starts whose callback fills the
	 * view and the cache, so the next visit takes the first branch.
	 */
	@SuppressWarnings("unchecked")
	private void loadAvatar() {
		avatarImage = (ImageView) findViewById(R.id.avatarImage);
		if (imageCache.containsKey(currentColonel.user)) {
			SoftReference softRef = (SoftReference) imageCache
					.get(currentColonel.user);
			Bitmap bitmap = (Bitmap) softRef.get();
			avatarImage.setImageBitmap(bitmap);
		} else {
			AsyncImageViewLoader vatarLoader = new AsyncImageViewLoader();
			vatarLoader.loadDrawable(currentColonel.user,
					new AvatarLoadCallback(this));
		}
	}

	private void initRatingBar() {
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar.setStepSize(10.0F);
		// The grade string must parse as an integer, or parseInt throws NumberFormatException. It
		// is scaled by 1/20, so "80" gives 4.0.
		float rating = Integer.parseInt(currentColonel.cosmetics_grade) / 20.0F;
		ratingBar.setRating(rating);
	}

	private void initListener() {
		dataListener = new DetailDataListener(this);
	}

	private void initListView() {
		pageNumber = 0;
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer,
				null);
		loadMoreButton = (Button) footerView
				.findViewById(R.id.loadMoreListItemButton);

		listAdapter = new SimpleAdapter(this, dataList, R.layout.list_item,
				fromKeys, toIds);
		listView = (ListView) findViewById(R.id.listView);
		// The footer holds the load-more button. addFooterView comes before setAdapter because
		// older ListView versions require it, and the footer counts as one extra item in the
		// scroll totals.
		listView.addFooterView(footerView);
		// A transparent cache colour hint keeps the list's background visible while it scrolls.
		listView.setCacheColorHint(0);
		listView.setAdapter(listAdapter);
		// One listener serves both scrolling and the footer button. Both paths therefore share its
		// atEnd and loading flags, and one pending request blocks the other.
		DetailScrollListener scrollListener = new DetailScrollListener(this);
		listView.setOnScrollListener(scrollListener);
		loadMoreButton.setOnClickListener(scrollListener);
	}

	private void initGallery() {
		gallery = (Gallery) findViewById(R.id.gallery);
		// The adapter copies the cached pictures once, at this moment.
		spinnerAdapter = new GalleryAdapter(this, this);
		gallery.setAdapter(spinnerAdapter);
	}

	private void initTextViews() {

		dateText = (TextView) findViewById(R.id.dateText);
		titleText = (TextView) findViewById(R.id.titleText);
		typeText = (TextView) findViewById(R.id.typeText);
		contentText = (TextView) findViewById(R.id.contentText);

		titleText.setText("化妆分享");
		// Filled here from the share the caller picked; showColonel refreshes the same views after
		// each fling.
		dateText.setText(DateFormatter.format(
				currentColonel.age, "yyyy-MM-dd"));
		typeText.setText(currentColonel.type + "元");
		contentText.setText(currentColonel.content);
	}

	private void initHeader() {
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new DetailBackClickListener(this));
		favoriteIcon = (ImageView) findViewById(R.id.favoriteIcon);
		// Only the filled icon is set here; otherwise the layout's own icon stays. showColonel
		// sets both states.
		if (favoriteManager.exists(currentColonel.id)) {
			favoriteIcon.setImageResource(R.drawable.favorited_24);
		}
		favoriteIcon.setOnClickListener(new FavoriteClickListener(this));
		shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
		// A "1" under this rule key in configMap hides the buy area. Any other value, or a missing
		// key, leaves the area shown.
		if ("1".equals(configMap.get("隐藏搭配分享去购买"))) {
			shareLayout.setVisibility(View.GONE);
		}
		shareLayout.setOnClickListener(new ShareLayoutClickListener(this));
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.favoriteLayout);
		LinearLayout layout2 = (LinearLayout) findViewById(R.id.favoriteLayout2);
		ImageView imageView1 = (ImageView) findViewById(R.id.shareToFriend2);
		imageView1.setOnClickListener(new ShareToFriendClickListener(this));
	}

	private void initSearch() {
		searchButton = (Button) findViewById(R.id.searchButton);
		searchInput = (AutoCompleteTextView) findViewById(R.id.searchInput);
		searchInput
				.setOnFocusChangeListener(new SearchFocusListener(this));
		searchButton.setOnClickListener(new DetailSearchClickListener(this));
	}

	// Current image encoded as PNG, or null if the bitmap is gone
	private byte[] getImageBytes() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Reads the entry for colonelName, so after a fling it encodes the picture then on screen.
		// PNG is lossless, so the quality value 100 has no effect.
		Bitmap bitmap = (Bitmap) ((SoftReference) imageCache.get(colonelName)).get();
		byte[] bytes;
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			bytes = stream.toByteArray();
		} else {
			bytes = null;
		}
		return bytes;
	}

	private void readIntent() {
		// Any exception, a missing "class" extra included, is only logged, so onCreate goes on
		// with whatever fields were set so far.
		try {
			Intent intent = getIntent();
			colonelType = intent.getStringExtra("type");
			colonelName = intent.getStringExtra("name");
			colonelMap = (HashMap) intent.getSerializableExtra("class");
			// The share to open first is the map entry under the "name" extra.
			currentColonel =  (ColonelInfo) colonelMap.get(colonelName);
			

		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy()");
		super.onDestroy();
		// favoriteManager is set partway through onCreate, so it can still be null here.
		if (favoriteManager != null) {
			favoriteManager.closeDB();
		}
	}

	@Override
	public void onPause() {
		Log.i(LOG_TAG, "onPause()");
		super.onPause();
		// Paired with the call in onResume so that MobclickAgent can time how long the screen is
		// in front.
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

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean flag = false;
		// Only a horizontal drag of more than 120 pixels counts. For example, a drag from x=300 to
		// x=150 gives 150 and moves to the next picture, while a 100-pixel drag does nothing and
		// returns false.
		if (e1.getX() - e2.getX() > 120) {
 
			// currentIndex wraps the same way ViewFlipper.showNext wraps, so it keeps naming the
			// child on screen: from maxIndex it goes back to 0.
			if (currentIndex >= maxIndex) {
				currentIndex = 0;
			} else {
				currentIndex++;
			}
			Animation leftInAnimation = AnimationUtils
					.loadAnimation(this, R.anim.left_in);
			Animation leftOutAnimation = AnimationUtils
					.loadAnimation(this, R.anim.left_out);
			flipper.setInAnimation(leftInAnimation);
			flipper.setOutAnimation(leftOutAnimation);
			flipper.showNext();
			// Must come after the index change, because showColonel reads the child at
			// currentIndex.
			showColonel(flipper);
			flag = true;
		} else if (e1.getX() - e2.getX() < -120) {
			// A rightward drag moves back, wrapping from 0 to maxIndex just as showPrevious does.
			if (currentIndex <= 0) {
				currentIndex=maxIndex;
			} else {
				currentIndex--;
			}
			Animation rightInAnimation = AnimationUtils
					.loadAnimation(this, R.anim.right_in);
			Animation rightOutAnimation = AnimationUtils.loadAnimation(this,
					R.anim.right_out);
			flipper.setInAnimation(rightInAnimation);
			flipper.setOutAnimation(rightOutAnimation);
			flipper.showPrevious();
			showColonel(flipper);
			flag = true;
		}
		// True makes dispatchTouchEvent cancel the event for the views below.
		return flag;
	}

	/**
	 * Looks up the ColonelInfo whose key is the tag of the child at currentIndex and makes it
	 * currentColonel. From then on, favourites, sharing and buying act on the picture on screen.
	 * If there is no child at that index, nothing changes.
	 */
	public void showColonel(ViewFlipper flipper) {
		View view = flipper.getChildAt(currentIndex);
		if (view != null) {
			colonelName = view.getTag().toString();
			currentColonel = (ColonelInfo) colonelMap.get(colonelName);
			typeText.setText(currentColonel.type + "元");
			contentText.setText(currentColonel.content);
			dateText.setText(DateFormatter.format(
					currentColonel.age, "yyyy-MM-dd"));
			// Both states are set, because the previous share's icon may differ.
			if (favoriteManager.exists(currentColonel.id)) {
				favoriteIcon.setImageResource(R.drawable.favorited_24);
			} else {
				favoriteIcon.setImageResource(R.drawable.favorite_24);
			}
		}
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, Setting.class));
			break;

		case R.id.notification_settings:
			ServiceManager.viewNotificationSettings(this);
			break;

		case R.id.menu_exit:
			// Only the positive button acts; DetailExitListener does the closing.
			new AlertDialog.Builder(this).setTitle("退出") // 设置对话框标题
					.setMessage("确定退出？") // 设置显示的内容
					.setPositiveButton("确定", new DetailExitListener(this)) // 增加一个确定按钮
					.setNegativeButton("取消", null) // 设置取消按钮
					.show();
		}
		// Returns true for every item, including items not handled above.
		return true;
	}

	/** Shows the sharer's avatar once it has loaded, and keeps it for the next visit. */
	static class AvatarLoadCallback implements AsyncImageViewLoader.ImageCallback {
		private final Share_MakeUp_Detail host;

		AvatarLoadCallback(Share_MakeUp_Detail host) {
			this.host = host;
		}

		public void imageLoaded(Bitmap bitmap, String imageUrl) {
			// A failed load, which gives a null bitmap, leaves the view and the cache untouched,
			// so the next visit tries again.
			if (bitmap != null) {
				host.imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				host.avatarImage.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Closes this screen; MenuIconCClickListener reuses it for the C icon.
	 */
	static class DetailBackClickListener implements View.OnClickListener {
		private final Share_MakeUp_Detail host;

		DetailBackClickListener(Share_MakeUp_Detail host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.finish();
		}
	}

	/** What UserUtils reports back: only the outcome is shown. */
	static class DetailDataListener implements CallBack {
		private final Share_MakeUp_Detail host;

		DetailDataListener(Share_MakeUp_Detail host) {
			this.host = host;
		}

		public void afterLogin() {
			Toast.makeText(host, "登录成功", Toast.LENGTH_SHORT).show();
		}

		public void afterPostMessage(String errorcode) {
			// Only errorcode "1" counts as success; any other value, null included, shows the
			// failure toast.
			Toast.makeText(host, "1".equals(errorcode) ? "评论成功" : "评论失败", Toast.LENGTH_SHORT).show();
		}

		public void afterLogout() {
		}

		public void afterReg() {
			Toast.makeText(host, "注册成功", Toast.LENGTH_SHORT).show();
		}
	}

	/** Closes every screen of the app that GlobalContext holds. */
	static class DetailExitListener implements DialogInterface.OnClickListener {
		private final Share_MakeUp_Detail host;

		DetailExitListener(Share_MakeUp_Detail host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Every activity GlobalContext holds is finished first. The list is cleared only after
			// the loop, which keeps the iteration intact, and host is finished on its own at the
			// end.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			GlobalContext.getInstance().getActs().clear();
			host.finish();
		}
	}

	/** At the end of the comment list, or on its 加载更多, the next page of the share's comments (colonel.php?mod=post) is added. */
	static class DetailScrollListener implements AbsListView.OnScrollListener, View.OnClickListener {
		private final Share_MakeUp_Detail host;
		/**
		 * atEnd is recomputed on every onScroll. loading is up from the start of a request until
		 * its result arrives, so only one page loads at a time.
		 */
		private boolean atEnd;
		private boolean loading;

		DetailScrollListener(Share_MakeUp_Detail host) {
			this.host = host;
		}

		public void onScroll(AbsListView view, int first, int visible, int total) {
			// True once the last visible position reaches the item count, footer included; for
			// example, first 5, visible 6 and total 11 give 11 ≥ 11.
			atEnd = first + visible >= total;
		}

		public void onScrollStateChanged(AbsListView view, int state) {
			// Loads only when the list has come to rest at its end and no request is pending. This
			// also fetches the first page, since nothing else fills dataList.
			if (!atEnd || state != SCROLL_STATE_IDLE || loading) {
				return;
			}
			loading = true;
			new AsyncTask<Void, Void, PostInfoAndNum>() {
				@Override
				protected PostInfoAndNum doInBackground(Void... params) {
					// The offset is pageNumber * pageSize: with pageNumber 2 and pageSize 10, it
					// asks for rows 20 to 29 of the comments on currentColonel.
					return QueryUtil.getInstance(host).queryPostList("colonepost", null, host.currentColonel.id, null,
							host.pageNumber * host.pageSize, host.pageSize);
				}

				@Override
				protected void onPostExecute(PostInfoAndNum result) {
					// Cleared before the null check, so a failed request leaves pageNumber
					// unchanged and the same page is asked for on the next try.
					loading = false;
					if (result == null || result.postlist == null) {
						return;
					}
					for (PostInfo p : result.postlist) {
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("name", p.author_name);
						item.put("comment", p.content);
						host.dataList.add(item);
					}
					// Advances only after a page arrives, even when that page holds fewer than
					// pageSize posts.
					host.pageNumber++;
					host.listAdapter.notifyDataSetChanged();
				}
			}.execute();
		}

		public void onClick(View v) {
			// The button goes through the same checks. It loads only if the last onScroll found
			// the list at its end, which is the case while the footer is on screen.
			onScrollStateChanged(host.listView, SCROLL_STATE_IDLE);
		}
	}

	/** Opens the search screen with what was typed, to search the makeup shares (type 2). */
	static class DetailSearchClickListener implements View.OnClickListener {
		private final Share_MakeUp_Detail host;

		DetailSearchClickListener(Share_MakeUp_Detail host) {
			this.host = host;
		}

		public void onClick(View v) {
			Intent intent = new Intent();
			// Started by class name. The typed text is passed unchanged, an empty string included.
			intent.setClassName(host, "com.zalnelix.phone.android.makeup.MakeUp_Search");
			intent.putExtra("keyword", host.searchInput.getText().toString());
			intent.putExtra("type", 2);
			host.startActivity(intent);
		}
	}

	/** Clears the hint text from the search box while it has the focus. */
	static class SearchFocusListener implements View.OnFocusChangeListener {
		private final Share_MakeUp_Detail host;

		SearchFocusListener(Share_MakeUp_Detail host) {
			this.host = host;
		}

		public void onFocusChange(View v, boolean hasFocus) {
			host.searchInput.setHint(hasFocus ? "" : "搜索");
		}
	}

	/** Adds the share shown to the favourites (share_makeup), or takes it out when it is there. */
	static class FavoriteClickListener implements View.OnClickListener {
		private final Share_MakeUp_Detail host;

		FavoriteClickListener(Share_MakeUp_Detail host) {
			this.host = host;
		}

		public void onClick(View v) {
			ColonelInfo c = host.currentColonel;
			// A toggle keyed by c.id: the icon and toast follow whichever branch ran, so the icon
			// matches the stored state.
			if (host.favoriteManager.exists(c.id)) {
				host.favoriteManager.delFavorite(c.id);
				host.favoriteIcon.setImageResource(R.drawable.favorite_24);
				Toast.makeText(host, "已取消收藏", Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, String> fav = new HashMap<String, String>();
				fav.put("shop_id", c.id);
				fav.put("id", c.id);
				fav.put("type", c.type);
				fav.put("type1", c.type1);
				fav.put("title", c.title);
				fav.put("content", c.content);
				// the picture's address, so the favourites tab can show it
				fav.put("mix", c.img);
				host.favoriteManager.addFavorite(fav);
				host.favoriteIcon.setImageResource(R.drawable.favorited_24);
				Toast.makeText(host, "收藏成功", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** The pictures of the shares passed in, small, to pick from. */
	static class GalleryAdapter extends BaseAdapter {
		private final Share_MakeUp_Detail host;
		/**
		 * Holds strong references to the bitmaps it copies out of the soft cache, so these
		 * thumbnails stay in memory for as long as the adapter lives. Keys without a live bitmap
		 * are skipped.
		 */
		private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

		GalleryAdapter(Share_MakeUp_Detail host, Context context) {
			this.host = host;
			for (Object key : host.colonelMap.keySet()) {
				SoftReference ref = (SoftReference) host.imageCache.get(key);
				if (ref != null && ref.get() != null) {
					bitmaps.add((Bitmap) ref.get());
				}
			}
		}

		public int getCount() {
			return bitmaps.size();
		}

		public Object getItem(int position) {
			return bitmaps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView, 80 by 80 pixels, is made on each call.
			ImageView image = new ImageView(host);
			image.setImageBitmap(bitmaps.get(position));
			image.setLayoutParams(new Gallery.LayoutParams(80, 80));
			return image;
		}
	}

	/** Hands the share's text to another app's share screen. */
	static class ShareToFriendClickListener implements View.OnClickListener {
		private final Share_MakeUp_Detail host;

		ShareToFriendClickListener(Share_MakeUp_Detail host) {
			this.host = host;
		}

		public void onClick(View v) {
			// ACTION_SEND with text/plain, shown through a chooser, lets the user pick any app
			// that accepts shared text. Only the share's content is sent, not its picture.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, host.currentColonel.content);
			host.startActivity(Intent.createChooser(send, "分享给好友"));
		}
	}

	/**
	 * Same sharing action as the shareToFriend2 icon.
	 */
	static class MenuIconAClickListener extends ShareToFriendClickListener {
		MenuIconAClickListener(Share_MakeUp_Detail host) {
			super(host);
		}
	}

	/** Opens UserUtils' comment form. */
	static class MenuIconBClickListener implements View.OnClickListener {
		private final Share_MakeUp_Detail host;

		MenuIconBClickListener(Share_MakeUp_Detail host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The dialog comes from UserUtils; DetailDataListener, which was handed to UserUtils
			// in onCreate, holds the toasts for its results.
			host.dataAdapter.createDialog(UserUtils.POSTMESSAGEDIALOG).show();
		}
	}

	/**
	 * Closes this screen, the same as the back button.
	 */
	static class MenuIconCClickListener extends DetailBackClickListener {
		MenuIconCClickListener(Share_MakeUp_Detail host) {
			super(host);
		}
	}

	/** Opens the categories of the makeup shares. */
	static class MenuIconDClickListener implements View.OnClickListener {
		private final Share_MakeUp_Detail host;

		MenuIconDClickListener(Share_MakeUp_Detail host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.startActivity(new Intent(host, Share_MakeUp_Classfy.class));
		}
	}

	/** "去购买": the share's buying page (the colonel list's "buy" answer) in ShareWebView. */
	static class ShareLayoutClickListener implements View.OnClickListener {
		private final Share_MakeUp_Detail host;

		ShareLayoutClickListener(Share_MakeUp_Detail host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The address is colonel_baseurl with mod=list turned into mod=buy and the share's id
			// appended. For example, a base ending in "?mod=list" with id 42 gives
			// "?mod=buy&id=42". A base without mod=list gets only the id appended.
			Intent intent = new Intent(host, ShareWebView.class);
			intent.putExtra("url", host.getString(R.string.colonel_baseurl).replace("mod=list", "mod=buy")
					+ "&id=" + host.currentColonel.id);
			host.startActivity(intent);
		}
	}
}
