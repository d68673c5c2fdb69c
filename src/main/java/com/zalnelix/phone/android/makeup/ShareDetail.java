/*
 * Shows one shared look chosen from a map of looks passed in the starting Intent, and lets the
 * user swipe between those looks whose pictures are still in the shared soft-reference image
 * cache. onCreate reads the intent first, then builds the flipper, texts, title bar, share
 * buttons, rating, gallery, comment list and avatar; later steps read currentColonel, colonelMap
 * and bitmapCache set by earlier ones, so that order matters. Horizontal flings are caught in
 * dispatchTouchEvent and move currentIndex with wrap-around, and showColonel then refreshes the
 * detail views from the shown child's tag. Nested static listeners keep a reference to the
 * activity and read its current look to toggle favourites, hand text to other apps, page in
 * comments in the background, search, go home or exit.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
 * Implementing OnGestureListener lets the GestureDetector built in initFlipper report flings back
 * to onFling on this activity.
 */
public class ShareDetail extends Activity implements GestureDetector.OnGestureListener {
	public static final String LOG_TAG = "ColonelList";
	public static final int VALUE_ONE = 1;
	public static final int VALUE_TWO = 2;
	public static final int VALUE_THREE = 3;
	public static final int VALUE_FOUR = 4;
	public static final int VALUE_FIVE = 5;
	public static final int VALUE_SIX = 6;
	/**
	 * 加载更多
	 */
	private int pageIndex = 0;
	/**
	 * Rows per comment page; the offset sent is pageIndex times this, so page 2 asks from row 20
	 * for 10 rows.
	 */
	private int pageSize = 10;
	/**
	 * 列表加载器
	 */
	private QueryUtil listLoader = null;
	/**
	 * 列表显示的数据
	 */
	private ArrayList itemList = null;
	/**
	 * 传入数据
	 */
	private HashMap colonelMap = null;
	private HashMap colonelCache;
	private ArrayList pendingList = null;
	private ListView commentList = null;
	Field reflectedField = null;
	Field reflectedFieldSecond = null;
	private View footerView = null;
	private Button loadMoreButton = null;
	private boolean initialized = true;
	private boolean hasPendingUpdate = false;
	private String shareType = null;
	/**
	 * 列表初始化时的参数
	 */
	private final String[] itemKeys = new String[] { "name", "comment" };
	/**
	 * 列表初始化时的参数
	 */
	private final int[] itemViewIds = new int[] { R.id.content_text,
			R.id.comment_label };
	private String pendingTitle = null;
	private Boolean enabled = true;
	private String sharedImagePath = null;
	private UserInfo currentUser = null;
	private ImageView actionImage;
	private Button actionButton;
	private CallBack shareListener;
	private UserUtils shareController = null;
	private TabHost tabHost;
	private TabWidget tabWidget;
	// detail start
	/**
	 * 当前爆料
	 */
	public ColonelInfo colonel;
	Gallery gallery = null;
	/**
	 * 评论列表adapter
	 */
	private SimpleAdapter listAdapter = null;
	/**
	 * 本地图片缓存
	 */
	private HashMap bitmapCache = null;
	private SpinnerAdapter galleryAdapter = null;
	private int currentPosition = 0;
	/**
	 * 搜索
	 */
	private AutoCompleteTextView searchInput;
	private Button searchButton;
	private RatingBar ratingBar = null;
	LinearLayout topLayout = null;
	LinearLayout bottomLayout = null;
	LinearLayout leftLayout = null;
	LinearLayout rightLayout = null;
	LinearLayout infoLayout = null;
	LinearLayout detailLayout = null;

	ImageView coverImage = null;
	ImageView shareImage = null;
	public TextView contentText = null;
	TextView shareLabel = null;
	TextView dateLabel = null;
	TextView countLabel = null;
	TextView ratingLabel = null;
	Button shareButton = null;
	TextView authorText = null;
	TextView commentText = null;
	TextView typeText = null;
	TextView titleText = null;
	TextView timeText = null;
	TextView likeCountText = null;
	TextView dateText = null;
	TextView likeText = null;
	private Animation inAnimation = null;
	private Animation outAnimation = null;
	private DataStore sharedStore = null;
	private String currentName;
	private String shareTitle;
	private ColonelInfo currentColonel = null;
	public ImageView userAvatar = null;
	private FavoriteUniversity favoriteStore = null;
	private ProgressDialog loadingDialog = null;
	private HashMap settingsMap = null;

	// detail end
	/**
	 * 水平滚动 start
	 */
	private ViewFlipper imageFlipper;
	private GestureDetector gestureDetector;
	/**
	 * Position of the shown child in imageFlipper, and the child whose tag showColonel reads to
	 * pick the look.
	 */
	private int currentIndex = 0;
	/**
	 * Highest child position (child count minus one), set once in initFlipper; onFling wraps at
	 * it.
	 */
	private int lastIndex = 0;
	private ImageView selectedImage = null;
	private LinearLayout flipperLayout = null;

	// 水平滚动 end
	private void initFlipper() {
		// Passing this makes the activity the listener; dispatchTouchEvent feeds the detector
		// every touch.
		gestureDetector = new GestureDetector(this);
		imageFlipper = (ViewFlipper) findViewById(R.id.details2_lowview);
		this.populateFlipper();
		// Starts on the look named in the intent, whose position populateFlipper recorded.
		imageFlipper.setDisplayedChild(currentIndex);
		// With no children lastIndex ends at -1, and showColonel then finds no child and changes
		// nothing.
		lastIndex = imageFlipper.getChildCount();
		lastIndex--;
	}

	private void populateFlipper() {
		ImageView imageView = null;
		// HashMap iteration order is not insertion order, so the order of flipper pages, and which
		// look a swipe reaches, follow the map's own order.
		Iterator setIterator = this.colonelMap.entrySet().iterator();
		int tempIndex = 0;

		while (setIterator != null && setIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) setIterator.next();

			if (entry != null) {
				String tempKey = (String) entry.getKey();

				// Taken before tempIndex is incremented, so it is the child position the matching
				// view gets if its picture is cached.
				if (this.currentName.equals(tempKey)) {
					currentIndex = tempIndex;
				}

				// Values are SoftReference wrappers; a picture the VM has cleared gives null and
				// its look gets no page.
				SoftReference imageRef = (SoftReference) this.bitmapCache.get(tempKey);
				if (imageRef != null) {
					Bitmap bitmap = (Bitmap) imageRef.get();

					if (bitmap != null && imageRef != null && !bitmap.isRecycled()) {
						imageView = new ImageView(ShareDetail.this);
						// The tag holds the colonelMap key so showColonel can map a child back to
						// its ColonelInfo.
						imageView.setTag(tempKey);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, 400);
						params.gravity = Gravity.CENTER;
						imageView.setLayoutParams(params);
						// 设置图片
						imageView.setImageBitmap(bitmap);
						imageFlipper.addView(imageView);

						// Counting only added views keeps tempIndex equal to the child position of
						// the next view added.
						tempIndex++;
					}
				}
			}
		}
	}

	private void initListener() {
		shareListener = new ShareEventListener(this);
	}

	private void initData() {
		itemList = new ArrayList();
		// Both come from GlobalContext and are read by initFlipper, initHeader, initGallery and
		// loadAvatar, so this must run before them.
		bitmapCache = GlobalContext.getInstance().getsoftImageCache();
		settingsMap = GlobalContext.getInstance().getRuleData();
		initialized = false;
	}

	/**
	 * 标题栏
	 */
	private ImageView homeButton;
	private ImageView favoriteIcon;
	private RelativeLayout shareLayout;

	private void initHeader() {
		homeButton = (ImageView) findViewById(R.id.titlebar_home_button);
		homeButton.setOnClickListener(new HomeClickListener(this));

		favoriteIcon = (ImageView) findViewById(R.id.titlebar_favorite);

		// Needs favoriteStore (built in onCreate) and currentColonel (set by readIntent); a stored
		// id switches to the filled icon.
		if (favoriteStore.exists(currentColonel.id)) {
			favoriteIcon.setImageResource(R.drawable.ic_title_fav2);
		}

		favoriteIcon.setOnClickListener(new FavoriteClickListener(this));

		shareLayout = (RelativeLayout) findViewById(R.id.share_layout);

		// A rule value of exactly "1" hides the share row; a missing key or any other value leaves
		// it visible.
		if ("1".equals(settingsMap.get("隐藏搭配分享去购买"))) {
			shareLayout.setVisibility(View.GONE);
		}

		shareLayout.setOnClickListener(new ShareLayoutClickListener(this));

		LinearLayout hotLayout = (LinearLayout) findViewById(R.id.phone_checkbox);
		LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_layout);

		ImageView weiboImage = (ImageView) findViewById(R.id.titlebar_weibo_button);
		weiboImage.setOnClickListener(new ExtraClickListener(this));
	}

	/**
	 * 分享按钮
	 */
	private ImageView shareWeibo = null;
	private ImageView shareQzone = null;
	private ImageView shareRenren = null;
	private ImageView shareWechat = null;

	private void initShareButtons() {
		// Each bottom-bar button gets a HandOverClickListener subclass that differs only in the
		// label shown in the chooser.
		shareWeibo = (ImageView) findViewById(R.id.bottombar_button_weibo);
		shareWeibo.setOnClickListener(new WeiboClickListener(this));

		shareQzone = (ImageView) findViewById(R.id.bottombar_button_qzone);
		shareQzone.setOnClickListener(new QzoneClickListener(this));

		shareWechat = (ImageView) findViewById(R.id.bottombar_button_renren);
		shareWechat.setOnClickListener(new RenrenClickListener(this));

		shareRenren = (ImageView) findViewById(R.id.bottombar_button_wechat);
		shareRenren.setOnClickListener(new WechatClickListener(this));
	}

	private void initGallery() {
		gallery = (Gallery) findViewById(R.id.gallery);
		// The adapter reads colonelMap and bitmapCache in its constructor, so it must follow
		// readIntent and initData.
		galleryAdapter = new GalleryImageAdapter(this, ShareDetail.this);
		gallery.setAdapter(galleryAdapter);
	}

	private void initList() {
		// 列表
		pageIndex = 0;
		// Inflated without a parent; it becomes the list footer that holds the load-more button.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.list_loadmore_button, null);
		loadMoreButton = (Button) footerView.findViewById(R.id.load_more);

		listAdapter = new SimpleAdapter(this, itemList,
				R.layout.share_detail_comment_item, itemKeys, itemViewIds);

		commentList = (ListView) findViewById(R.id.comment_list);
		// Added before setAdapter, which older Android versions require for footer views.
		commentList.addFooterView(footerView);
		// A transparent cache hint keeps the list from drawing a solid colour behind rows while
		// scrolling.
		commentList.setCacheColorHint(Color.TRANSPARENT);
		commentList.setAdapter(listAdapter);

		// One instance serves both scrolling and the button, so they share its atEnd and loading
		// flags.
		ListScrollListener2 scrollListener = new ListScrollListener2(this);
		commentList.setOnScrollListener(scrollListener);
		loadMoreButton.setOnClickListener(scrollListener);
	}

	private void initSearch() {
		searchButton = (Button) findViewById(R.id.title_search_button);
		searchInput = (AutoCompleteTextView) findViewById(R.id.search_text);

		searchButton.setOnClickListener(new SearchClickListener(this));
	}

	private void initRating() {
		ratingBar = (RatingBar) findViewById(R.id.share_rating_bar);
		ratingBar.setStepSize(10f);

		// The grade string is parsed as an int and divided by 20, so "80" gives 4.0 stars; a
		// non-numeric grade throws NumberFormatException here.
		float score = Integer.parseInt(currentColonel.cosmetics_grade) / 20.0f;
		ratingBar.setRating(score);
	}

	private void bindTexts() {
		dateText = (TextView) findViewById(R.id.date_text);
		titleText = (TextView) findViewById(R.id.title_text);
		typeText = (TextView) findViewById(R.id.type_text);
		contentText = (TextView) findViewById(R.id.content_text);

		titleText.setText("搭配分享");
		dateText.setText(DateFormatter.format(currentColonel.age,
				"yyyy-MM-dd"));
		// The type field is shown with 元 appended, so "199" shows as "199元".
		typeText.setText(currentColonel.type + "元");
		contentText.setText(currentColonel.content);
	}

	private void loadAvatar() {
		userAvatar = (ImageView) findViewById(R.id.user_avatar);

		// currentColonel.user is both the cache key and the address handed to the loader;
		// AvatarCallback stores the result under that same address.
		if (bitmapCache.containsKey(currentColonel.user)) {
			userAvatar.setImageBitmap(((SoftReference<Bitmap>) bitmapCache
					.get(currentColonel.user)).get());
		} else {
			(new AsyncImageViewLoader()).loadDrawable(currentColonel.user,
					new AvatarCallback(this));
		}
	}

	/**
	 * 显示新的晒单
	 * 
	 * @param flipper
	 */
	public void showColonel(ViewFlipper flipper) {
		// Null when currentIndex is past the children, as with an empty flipper, in which case
		// nothing is updated.
		if (flipper.getChildAt(currentIndex) != null) {
			// The tag is the colonelMap key set in populateFlipper; currentName also keys
			// compressCurrentImage and the share form.
			currentName = flipper.getChildAt(currentIndex).getTag().toString();
			currentColonel = (ColonelInfo) colonelMap.get(currentName);

			typeText.setText(currentColonel.type + "元");
			contentText.setText(currentColonel.content);
			dateText.setText(DateFormatter.format(currentColonel.age,
					"yyyy-MM-dd"));
			ratingBar.setRating(Integer.parseInt(currentColonel.cosmetics_grade) / 20.0f);
			loadAvatar();

			// Both branches set the icon because the previous look's state may differ.
			if (favoriteStore.exists(currentColonel.id)) {
				favoriteIcon.setImageResource(R.drawable.ic_title_fav2);
			} else {
				favoriteIcon.setImageResource(R.drawable.ic_title_fav);
			}
		}
	}

	/**
	 * 读取Intent
	 */
	private void readIntent() {
		// Any exception is logged and fields assigned before it keep their values; a name absent
		// from the map leaves currentColonel null without an exception.
		try {
			Intent intent = getIntent();
			shareType = intent.getStringExtra("type");
			currentName = intent.getStringExtra("name");
			// The "class" extra is a serialized map from look name to ColonelInfo, the same names
			// used as picture cache keys.
			colonelMap = (HashMap) intent.getSerializableExtra("class");

			// 要显示的搭配
			currentColonel = (ColonelInfo) colonelMap.get(currentName);
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Returns PNG bytes of the current look's cached picture, or null when the cache, its entry or
	 * the collected bitmap is missing.
	 */
	private byte[] compressCurrentImage() {
		byte[] bytes = null;

		if (this.bitmapCache != null) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			if (this.bitmapCache.containsKey(this.currentName)) {
				SoftReference srImg = ((SoftReference) bitmapCache
						.get(currentName));

				if (srImg != null) {
					Bitmap bitMap = (Bitmap) srImg.get();

					if (bitMap != null) {
						// PNG is lossless, so the quality value of 100 has no effect on the
						// output.
						bitMap.compress(Bitmap.CompressFormat.PNG, 100,
								outStream);
						bytes = outStream.toByteArray();
					}
				}
			}
		}

		return bytes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_detail);

		currentUser = GlobalCache.getInstance().getUserInfo();
		sharedStore = DataStore.getInstance();
		shareController = new UserUtils(this, shareListener);
		// Favourites for this screen live in the "share_fav" store; onDestroy closes its database.
		favoriteStore = new FavoriteUniversity(this, "share_fav");

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("请稍候");

		// readIntent must come first, since nearly every later step reads colonelMap, currentName
		// or currentColonel.
		readIntent();
		initData();
		initFlipper();
		bindTexts();
		initHeader();
		initShareButtons();
		initSearch();
		initRating();
		initGallery();
		initList();
		loadAvatar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list, menu);

		return true;
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy()");

		super.onDestroy();

		if (favoriteStore != null) {
			// Guarded because onCreate may have failed before the store was created.
			favoriteStore.closeDB();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean triggered = false;

		// A leftward drag of more than 120 pixels (start x 400, end x 250 gives 150) shows the
		// next look; velocity is not used.
		if ((e1.getX() - e2.getX()) > 120) {
			triggered = true;

			// Wraps from the last page to the first, e.g. with lastIndex 2 and currentIndex 2 the
			// index becomes 0, matching showNext's own wrap.
			if (currentIndex >= lastIndex) {
				currentIndex = 0;
			} else {
				currentIndex++;
			}

			imageFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					2130903147));
			imageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					2130903148));
			imageFlipper.showNext();

			// Refreshes the texts, rating, avatar and favourite icon from the child now at
			// currentIndex.
			this.showColonel(imageFlipper);
		} else if ((e1.getX() - e2.getX()) < -120) {
			triggered = true;

			if (currentIndex <= 0) {
				currentIndex = lastIndex;
			} else {
				currentIndex--;
			}

			imageFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					2130903149));
			imageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					2130903150));
			imageFlipper.showPrevious();

			this.showColonel(imageFlipper);
		}

		return triggered;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before any child view, including the comment list and
		// gallery; it is null until initFlipper runs.
		if ((gestureDetector != null) && gestureDetector.onTouchEvent(ev)) {
			// 如果捕捉到该手势事件，则将事件设为CANCEL，
			// 保证该事件不会传递给child view
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True is returned for every item, handled or not.
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent prefIntent = new Intent(this, Setting.class);
			startActivity(prefIntent);
			break;
			
		case R.id.menu_notifications:
			ServiceManager.viewNotificationSettings(this);
			break;
			
		case R.id.menu_exit:
			(new AlertDialog.Builder(this)).setTitle("退出").setMessage("确定退出？")
					.setPositiveButton("确定", new ExitConfirmListener(this))
					.setNegativeButton("取消", null).show();
			break;
		}

		return true;
	}

	@Override
	public void onPause() {
		Log.i(LOG_TAG, "onPause()");

		super.onPause();

		// Paired with MobclickAgent.onResume so the analytics library can time each visit to this
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		Log.i(LOG_TAG, "onResume()");

		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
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

	/** Shows the sharer's avatar once it has loaded, and keeps it for the next visit. */
	static class AvatarCallback implements AsyncImageViewLoader.ImageCallback {
		private final ShareDetail host;

		AvatarCallback(ShareDetail host) {
			this.host = host;
		}

		/**
		 * A null bitmap is ignored and the avatar view keeps its previous image.
		 */
		public void imageLoaded(Bitmap bitmap, String imageUrl) {
			if (bitmap != null) {
				// Stored under the address loadAvatar checks, so later calls for the same user
				// skip the network.
				host.bitmapCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				host.userAvatar.setImageBitmap(bitmap);
			}
		}
	}

	/** Adds the look shown to the favourites (share_fav), or takes it out when it is there. */
	static class FavoriteClickListener implements View.OnClickListener {
		private final ShareDetail host;

		FavoriteClickListener(ShareDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			ColonelInfo c = host.currentColonel;
			// The favourites store is keyed by the look's id, the same value written below as
			// "id".
			if (host.favoriteStore.exists(c.id)) {
				host.favoriteStore.delFavorite(c.id);
				host.favoriteIcon.setImageResource(R.drawable.ic_title_fav);
				Toast.makeText(host, "已取消收藏", Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, String> fav = new HashMap<String, String>();
				// shop_id and id both receive the look's id.
				fav.put("shop_id", c.id);
				fav.put("id", c.id);
				fav.put("type", c.type);
				fav.put("type1", c.type1);
				fav.put("title", c.title);
				fav.put("content", c.content);
				// the picture's address, so the favourites tab can show it
				fav.put("mix", c.img);
				host.favoriteStore.addFavorite(fav);
				host.favoriteIcon.setImageResource(R.drawable.ic_title_fav2);
				Toast.makeText(host, "收藏成功", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Opens the share form (ShareContent) with the look's text and picture. */
	static class ShareLayoutClickListener implements View.OnClickListener {
		private final ShareDetail host;

		ShareLayoutClickListener(ShareDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			Intent intent = new Intent(host, ShareContent.class);
			// The img extra carries the look's key name, not picture bytes.
			intent.putExtra("content", host.currentColonel.content);
			intent.putExtra("img", host.currentName);
			host.startActivity(intent);
		}
	}

	/** Hands the look's text to another app's share screen, named by target. */
	static class HandOverClickListener implements View.OnClickListener {
		private final ShareDetail host;
		private final String target;

		HandOverClickListener(ShareDetail host, String target) {
			this.host = host;
			this.target = target;
		}

		public void onClick(View v) {
			// Any app accepting text/plain can be picked from the chooser; target only sets the
			// chooser's title.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, host.currentColonel.content);
			host.startActivity(Intent.createChooser(send, "分享到" + target));
		}
	}

	/**
	 * Used by the title-bar weibo button; it shows the same chooser label as WeiboClickListener.
	 */
	static class ExtraClickListener extends HandOverClickListener {
		ExtraClickListener(ShareDetail host) {
			super(host, "新浪微博");
		}
	}

	static class WeiboClickListener extends HandOverClickListener {
		WeiboClickListener(ShareDetail host) {
			super(host, "新浪微博");
		}
	}

	static class QzoneClickListener extends HandOverClickListener {
		QzoneClickListener(ShareDetail host) {
			super(host, "QQ空间");
		}
	}

	static class RenrenClickListener extends HandOverClickListener {
		RenrenClickListener(ShareDetail host) {
			super(host, "朋友网");
		}
	}

	static class WechatClickListener extends HandOverClickListener {
		WechatClickListener(ShareDetail host) {
			super(host, "微信");
		}
	}

	/** What UserUtils reports back: only the outcome is shown. */
	static class ShareEventListener implements CallBack {
		private final ShareDetail host;

		ShareEventListener(ShareDetail host) {
			this.host = host;
		}

		public void afterLogin() {
			Toast.makeText(host, "登录成功", Toast.LENGTH_SHORT).show();
		}

		public void afterPostMessage(String errorcode) {
			// Only the error code "1" counts as success; null or any other value shows the failure
			// message.
			Toast.makeText(host, "1".equals(errorcode) ? "评论成功" : "评论失败", Toast.LENGTH_SHORT).show();
		}

		/**
		 * Logging out shows nothing.
		 */
		public void afterLogout() {
		}

		public void afterReg() {
			Toast.makeText(host, "注册成功", Toast.LENGTH_SHORT).show();
		}
	}

	/** At the end of the comment list, or on its 加载更多, the next page of the look's comments (colonel.php?mod=post) is added. */
	static class ListScrollListener2 implements AbsListView.OnScrollListener, View.OnClickListener {
		private final ShareDetail host;
		private boolean atEnd;
		private boolean loading;

		ListScrollListener2(ShareDetail host) {
			this.host = host;
		}

		public void onScroll(AbsListView view, int first, int visible, int total) {
			// The footer counts toward total, so first 5 with 6 visible out of 11 rows counts as
			// the end.
			atEnd = first + visible >= total;
		}

		public void onScrollStateChanged(AbsListView view, int state) {
			// Loads only when the list last reported its end, has stopped moving, and no page
			// request is running.
			if (!atEnd || state != SCROLL_STATE_IDLE || loading) {
				return;
			}
			// Set before the task starts and cleared in onPostExecute, which runs on the main
			// thread like this method, so the flag needs no locking.
			loading = true;
			new AsyncTask<Void, Void, PostInfoAndNum>() {
				@Override
				protected PostInfoAndNum doInBackground(Void... params) {
					// Runs off the main thread; the offset is pageIndex times pageSize, so the
					// first request asks for rows 0 to 9.
					return QueryUtil.getInstance(host).queryPostList("colonepost", null, host.currentColonel.id, null,
							host.pageIndex * host.pageSize, host.pageSize);
				}

				@Override
				protected void onPostExecute(PostInfoAndNum result) {
					loading = false;
					// A null result leaves pageIndex unchanged, so the next trigger asks for the
					// same page again.
					if (result == null || result.postlist == null) {
						return;
					}
					for (PostInfo p : result.postlist) {
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("name", p.author_name);
						item.put("comment", p.content);
						host.itemList.add(item);
					}
					// The page advances only after its rows are added, and the adapter is told so
					// the list redraws.
					host.pageIndex++;
					host.listAdapter.notifyDataSetChanged();
				}
			}.execute();
		}

		public void onClick(View v) {
			// The button goes through the same checks as scrolling, so a click loads only while
			// the list is at its end and idle.
			onScrollStateChanged(host.commentList, SCROLL_STATE_IDLE);
		}
	}

	/** Opens the search screen with what was typed. */
	static class SearchClickListener implements View.OnClickListener {
		private final ShareDetail host;

		SearchClickListener(ShareDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			Intent intent = new Intent();
			// The search screen is named by its class-name string rather than a class reference.
			intent.setClassName(host, "com.zalnelix.phone.android.makeup.MakeUp_Search");
			intent.putExtra("keyword", host.searchInput.getText().toString());
			// shareType is whatever the starting intent passed as "type", which may be null.
			intent.putExtra("type", host.shareType);
			host.startActivity(intent);
		}
	}

	static class HomeClickListener implements View.OnClickListener {
		private final ShareDetail host;

		HomeClickListener(ShareDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			// CLEAR_TOP brings an existing HomeNew forward and finishes the activities above it;
			// this screen is finished explicitly as well.
			host.startActivity(new Intent(host, HomeNew.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			host.finish();
		}
	}

	/** The pictures of the looks passed in, small, to pick from. */
	static class GalleryImageAdapter extends BaseAdapter {
		private final ShareDetail host;
		/**
		 * Strong references taken at construction, so these pictures stay in memory while the
		 * adapter lives and later cache changes are not seen.
		 */
		private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

		GalleryImageAdapter(ShareDetail host, Context context) {
			this.host = host;
			// Iterates the same map as populateFlipper and also keeps only pictures still cached,
			// so the gallery follows the same order.
			for (Object key : host.colonelMap.keySet()) {
				SoftReference ref = (SoftReference) host.bitmapCache.get(key);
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
			// A new view is built on every call; convertView is not reused.
			ImageView image = new ImageView(host);
			image.setImageBitmap(bitmaps.get(position));
			// Each thumbnail is 80 by 80 pixels.
			image.setLayoutParams(new Gallery.LayoutParams(80, 80));
			return image;
		}
	}

	/** Closes every screen of the app that GlobalContext holds. */
	static class ExitConfirmListener implements DialogInterface.OnClickListener {
		private final Activity host;

		ExitConfirmListener(Activity host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Finishes each activity GlobalContext tracks, then clears the list so it holds no
			// finished activities.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			GlobalContext.getInstance().getActs().clear();
			// The host is finished as well, whether or not it was in the tracked list.
			host.finish();
		}
	}
}
