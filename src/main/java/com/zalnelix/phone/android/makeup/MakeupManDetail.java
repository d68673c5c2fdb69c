/*
 * Shows one item's detail screen. onCreate reads the item and a "favtype" from the intent, then
 * splits the item's HTML content into paragraphs and pictures and fills a scrolling layout with
 * text views and image views that load in the background. A favourites store built from that type
 * sets the state of the header star icon and of an add/remove button below the content. Both
 * controls go through FavoriteIconClickListener, which flips the stored state and updates both.
 * Each share button sends the same title-based text to a system chooser, and the picture list
 * taken from a global cache on create is handed back for recycling in onDestroy.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.mobclick.android.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.UserUtils;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.FavoriteUniversity;
import com.zalnelix.phone.android.makeup.util.DateFormatter;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.util.AsyncImageViewLoader;
import com.zalnelix.phone.android.makeup.util.AsyncImageTopicLoader;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

public class MakeupManDetail extends Activity {
	public static final String TAG = "PostDetail";
	public static final String BASE_URL = "http://phone.beauty.example/";
	public static final String URL_B_Y = BASE_URL + "b_y";
	public static final String URL_B_H = BASE_URL + "b_h";
	public static final String FAVORITE_URL = BASE_URL
			+ "forum.php?mod=favorite";
	public static final String URL_B_S = BASE_URL + "b_s";

	private String favType = null, extraName, extraName2, extraType;
	private DataStore dataStore = null;
	private GlobalContext service;
	LinearLayout contentLayout = null;
	RelativeLayout headerLayout = null;
	RelativeLayout footerLayout = null;
	ImageView headerImage = null;
	ImageView footerImage = null;
	public ImageView backButton = null;
	public TextView titleView = null;

	TextView labelM = null;
	TextView labelN = null;
	TextView labelO = null;
	TextView labelP = null;
	TextView labelQ = null;
	TextView labelR = null;
	TextView labelS = null;

	private ImageView favoriteIcon = null;
	private Drawable defaultFavoriteDrawable = null;
	public Button favoriteButton = null;
	Button actionButton = null;
	private WebView webView;
	boolean visible = true;
	boolean pending = false;
	/** manage the favorites */
	private FavoriteUniversity favoriteManager;
	public boolean isFavorite = false;

	private Object optionFour = null;
	private ArrayList bitmapRefs = null;
	private ColonelInfo colonelInfo;
	private LinearLayout containerLayout, layoutS, layoutT, layoutU, layoutV,
			layoutW;
	private EditText firstEdit, secondEdit, thirdEdit, fourthEdit, fifthEdit,
			sixthEdit;
	private UserUtils helper;
	public static final int STATE_FIRST = 1, STATE_SECOND = 2, STATE_THIRD = 3, STATE_FOURTH = 4;
	private ProgressDialog loadingDialog = null;
	private ArrayList extraList;
	private ImageView shareButton0;
	private ImageView shareButton1;
	private ImageView shareButton2;
	private ImageView shareButton3;
	private ImageView shareButton4;

	/**
	 * Static accessors give the nested static listener classes access to private fields.
	 * getFirstBitmapPng delegates to encodeFirstBitmapPng.
	 */
	public static ArrayList getBitmapRefs(MakeupManDetail detail) {
		return detail.bitmapRefs;
	}

	public static byte[] getFirstBitmapPng(MakeupManDetail detail) {
		return detail.encodeFirstBitmapPng();
	}

	public static ColonelInfo getColonelInfo(MakeupManDetail detail) {
		return detail.colonelInfo;
	}

	public static FavoriteUniversity getFavoriteManager(MakeupManDetail detail) {
		return detail.favoriteManager;
	}

	public static ProgressDialog getLoadingDialog(MakeupManDetail detail) {
		return detail.loadingDialog;
	}

	public static ImageView getFavoriteIcon(MakeupManDetail detail) {
		return detail.favoriteIcon;
	}

	private void setupShareButtons() {

		// The share text embeds the title that buildContentViews has already set, so this must run
		// after it. All four buttons get the same text and differ only in the chooser title their
		// listener class supplies.
		final String content = "我发现\"" + titleView.getText().toString()
				+ "\"非常的不错,有好东西当然要大家一起分享啦!还在等什么呢,赶快来看看吧!";
		shareButton1 = (ImageView) findViewById(R.id.iv_share_sina);
		shareButton1.setOnClickListener(new SinaShareClickListener(this, content));
		shareButton2 = (ImageView) findViewById(R.id.iv_share_qq);
		shareButton2.setOnClickListener(new QqShareClickListener(this, content));

		shareButton3 = (ImageView) findViewById(R.id.iv_share_friend);
		shareButton3.setOnClickListener(new FriendShareClickListener(this, content));

		shareButton4 = (ImageView) findViewById(R.id.iv_share_more);
		shareButton4.setOnClickListener(new MoreShareClickListener(this, content));

	}

	/**
	 * Encodes the first entry of bitmapRefs as PNG, for which the quality argument has no effect.
	 * bitmapRefs must hold at least one entry. The result is null when the soft reference has
	 * already been cleared and no bitmap is left to encode.
	 */
	private byte[] encodeFirstBitmapPng() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Every entry of the cached list is taken to be a SoftReference to a Bitmap.
		Bitmap bitmap = ((SoftReference<Bitmap>) bitmapRefs.get(0)).get();
		byte[] firstBitmapBytes = null;
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			firstBitmapBytes = baos.toByteArray();
		}
		return firstBitmapBytes;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item, including unknown ones, returns true, so the selection is always reported as
		// handled.
		switch (item.getItemId()) {
		case R.id.setting_menu:
			Intent intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		case R.id.feedback_menu:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.exit_menu:
			// Only the confirm button carries a listener; the cancel button just dismisses the
			// dialog.
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("确定退出？")
					.setPositiveButton("确定",
							new DetailExitDialogListener(this))
					.setNegativeButton("取消", null).show();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * A "topicDetail" post uses the topic list from GlobalCache and every other type uses the
	 * general list. A null favType falls to the general list. The same favType check in
	 * buildContentViews picks the matching loader.
	 */
	private void loadBitmapRefs() {
		if ("topicDetail".equals(favType)) {
			bitmapRefs = GlobalCache.getInstance().getTopicDetailImageCache();
		} else {
			bitmapRefs = GlobalCache.getInstance().getViewImageCache();
		}
	}

	@SuppressWarnings("unchecked")
	private void readIntentExtras() {
		// Any failure while reading, such as the cast of "universityClass" failing, is logged and
		// swallowed. Fields not yet assigned keep their defaults, but buildContentViews needs
		// colonelInfo to be non-null.
		try {
			Intent intent = getIntent();
			favType = intent.getStringExtra("favtype");
			extraType = intent.getStringExtra("type");
			extraName = intent.getStringExtra("name");
			extraName2 = intent.getStringExtra("name2");
			colonelInfo = (ColonelInfo) intent.getSerializableExtra("universityClass");
		} catch (Exception except) {
			Log.e(TAG, except.getMessage(), except);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. favType must be read before FavoriteUniversity is built with it.
		// favoriteManager and colonelInfo must exist before buildContentViews and initButtons
		// query them. The title must be set before setupShareButtons copies it into the share
		// text.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_detail);

		dataStore = DataStore.getInstance();

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("请稍候");

		/** get the favorite type */
		readIntentExtras();
		/** init the util what manager the favorite operations */
		favoriteManager = new FavoriteUniversity(this, favType);

		// bitmapRefs must be set here, because onDestroy passes the same list to recycleBitmaps.
		loadBitmapRefs();

		buildContentViews();

		initButtons();

		setupShareButtons();
	}

	/**
	 * Example: content "<p>Hello<p><img src='a.jpg'>" splits into "", "Hello" and "<img
	 * src='a.jpg'>". The empty first piece adds nothing, "Hello" becomes an indented text view
	 * once formatted, and the third piece becomes an image view. colonelInfo.content must be
	 * non-null for the split.
	 */
	private void buildContentViews() {
		contentLayout = (LinearLayout) this
				.findViewById(R.id.content_list_scrollview);
		titleView = (TextView) findViewById(R.id.tv_home_title);
		titleView.setText(colonelInfo.title);
		String content = colonelInfo.content;
		String contents[] = content.split("<p>");
		for (int i = 0; i < contents.length; i++) {
			if (contents[i].contains("<img")) {
				// get the image src
				String src = DateFormatter.extractImageSrc(contents[i]);
				ImageView imageView = new ImageView(this);
				LayoutParams imageLayoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				imageLayoutParams.setMargins(0, 5, 0, 5);
				imageLayoutParams.gravity = Gravity.CENTER;
				imageView.setLayoutParams(imageLayoutParams);
				// add the image view to the content view
				imageView.setImageBitmap(GlobalCache.getInstance().getDefaultBitmap());
				contentLayout.addView(imageView);
				// load the bitmap
				if ("topicDetail".equals(favType)) {
					AsyncImageTopicLoader bitmapAsyncLoader = new AsyncImageTopicLoader(
							favType);
					bitmapAsyncLoader.loadDrawable(src, new TopicImageLoadListener(this, imageView));
				} else {
					AsyncImageViewLoader bitmapAsyncLoader = new AsyncImageViewLoader();
					bitmapAsyncLoader.loadDrawable(src, new ContentImageLoadListener(this, imageView));
				}
			} else {
				// Empty fragments, such as the one before a leading <p>, add no view.
				if (!"".equals(contents[i]) && null != contents[i]) {
					String str = dataStore.formatContent(contents[i]);
					// A fragment that formats to an empty string adds nothing, so charAt(0) below
					// always sees at least one character.
					if (0 != str.length()) {
						TextView textView = new TextView(this);
						textView.setTextColor(Color.BLACK);
						LayoutParams textLayoutParams = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						textLayoutParams.setMargins(5, 0, 5, 0);
						textView.setLayoutParams(textLayoutParams);
						textView.setTextSize(18);
						textView.setLineSpacing(0, 1.5f);
						contentLayout.addView(textView);
						// indent paragraphs that don't start with an ideographic space
						char head = str.charAt(0);
						// A paragraph starting with U+3000 is kept as it is, one starting with a
						// no-break space (0xA0) gets four spaces, and any other paragraph gets
						// eight. For example, "Lipstick tips" is shown as eight spaces followed by
						// "Lipstick tips".
						if (0x3000 == head) {
							textView.setText(str);
						} else if (0xa0 == head) {
							textView.setText("    " + str);
						} else {
							textView.setText("        " + str);
						}
					}
				}
			}
		}
		// The button is built only for non-empty content, and it starts GONE. Its label is still
		// kept in step by FavoriteIconClickListener, which checks for null because the button may
		// not exist. A 30-pixel-high blank layout follows it as bottom space.
		if (!"".equals(colonelInfo.content) && null != colonelInfo.content) {
			RelativeLayout relativeLayout = new RelativeLayout(this);
			relativeLayout.setGravity(Gravity.CENTER);
			favoriteButton = new Button(this);
			favoriteButton.setVisibility(View.GONE);
			favoriteButton.setBackgroundResource(R.drawable.favorite_add_bg);
			favoriteButton.setTextSize(15);
			favoriteButton.setTextColor(Color.WHITE);
			favoriteButton.setText("添加收藏");
			// isFavorite is set from the store here; initButtons asks the store again for the
			// icon.
			isFavorite = favoriteManager.exists(colonelInfo.id);
			if (isFavorite) {
				favoriteButton.setText("取消收藏");
			}
			favoriteButton.setOnClickListener(new FavoriteButtonClickListener(this));
			relativeLayout.addView(favoriteButton);
			contentLayout.addView(relativeLayout);
			LinearLayout blankLayout = new LinearLayout(this);
			android.widget.LinearLayout.LayoutParams blankLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 30);
			blankLayout.setLayoutParams(blankLayoutParams);
			contentLayout.addView(blankLayout);
		}

		TextView titleTextView = (TextView) findViewById(R.id.tv_home_title);

		labelS = (TextView) findViewById(R.id.card_detail_label_s);
	}

	// Define Button events and functions
	private void initButtons() {
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.ll_my_favorite);
		LinearLayout rearLayout = (LinearLayout) findViewById(R.id.ll_home_share);
		ImageView rearImage = (ImageView) findViewById(R.id.iv_home_share);
		rearImage.setOnClickListener(new HomeShareClickListener(this));

		backButton = (ImageView) findViewById(R.id.iv_nav_back);
		backButton.setOnClickListener(new DetailBackClickListener(this));

		favoriteIcon = (ImageView) findViewById(R.id.iv_my_favorite);
		// The layout's original drawable is saved before it may be swapped for the pressed icon,
		// so that removing a favourite can restore it.
		defaultFavoriteDrawable = favoriteIcon.getDrawable();

		if (favoriteManager.exists(colonelInfo.id)) {
			favoriteIcon.setImageResource(R.drawable.ic_topbar_favs_pressed);
		}

		favoriteIcon.setOnClickListener(new FavoriteIconClickListener(this));
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		// The favorite store is closed before super.onDestroy. The shared bitmap list from
		// GlobalCache is recycled afterwards, but only when dataStore was obtained.
		favoriteManager.closeDB();
		super.onDestroy();
		if (null != dataStore) {
			dataStore.recycleBitmaps(bitmapRefs);
		}
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		// The analytics pause call is paired with the resume call in onResume.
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

	/** Shows a loaded picture in its place; a picture that failed keeps the default one. */
	static class ContentImageLoadListener implements AsyncImageViewLoader.ImageCallback {
		private final MakeupManDetail host;
		private final ImageView imageView;

		ContentImageLoadListener(MakeupManDetail host, ImageView imageView) {
			this.host = host;
			this.imageView = imageView;
		}

		@Override
		public void imageLoaded(Bitmap bitmap, String imageUrl) {
			// A null bitmap means the load failed, and the default picture set in
			// buildContentViews stays.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Lets the topic loader's callback type reuse the same display logic by passing each result on
	 * to a ContentImageLoadListener.
	 */
	static class TopicImageLoadListener implements AsyncImageTopicLoader.ImageCallback {
		private final ContentImageLoadListener shown;

		TopicImageLoadListener(MakeupManDetail host, ImageView imageView) {
			shown = new ContentImageLoadListener(host, imageView);
		}

		@Override
		public void imageLoaded(Bitmap bitmap, String imageUrl) {
			shown.imageLoaded(bitmap, imageUrl);
		}
	}

	/** Adds the item to the favourites, or removes it; the icon and the button follow. */
	static class FavoriteIconClickListener implements View.OnClickListener {
		final MakeupManDetail host;

		FavoriteIconClickListener(MakeupManDetail host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			ColonelInfo info = getColonelInfo(host);
			FavoriteUniversity store = getFavoriteManager(host);
			// The new state is the opposite of what the store holds at click time, not of the
			// isFavorite field.
			host.isFavorite = !store.exists(info.id);
			if (host.isFavorite) {
				// The id is stored under both "shop_id" and "id", together with the item's other
				// fields.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("shop_id", info.id);
				map.put("id", info.id);
				map.put("type", info.type);
				map.put("type1", info.type1);
				map.put("title", info.title);
				map.put("content", info.content);
				map.put("mix", info.mix);
				store.addFavorite(map);
				getFavoriteIcon(host).setImageResource(R.drawable.ic_topbar_favs_pressed);
			} else {
				store.delFavorite(info.id);
				getFavoriteIcon(host).setImageDrawable(host.defaultFavoriteDrawable);
			}
			if (host.favoriteButton != null) {
				host.favoriteButton.setText(host.isFavorite ? "取消收藏" : "添加收藏");
			}
			Toast.makeText(host, host.isFavorite ? "收藏成功" : "已取消收藏", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Gives the button below the content exactly the same toggle as the header icon.
	 */
	static class FavoriteButtonClickListener extends FavoriteIconClickListener {
		FavoriteButtonClickListener(MakeupManDetail host) {
			super(host);
		}
	}

	/**
	 * Extends the favourite listener only to reuse its host field; a click simply finishes the
	 * screen.
	 */
	static class DetailBackClickListener extends FavoriteIconClickListener {
		DetailBackClickListener(MakeupManDetail host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			host.finish();
		}
	}

	/** The share button of the header hands the item's share text on. */
	static class HomeShareClickListener extends FavoriteIconClickListener {
		HomeShareClickListener(MakeupManDetail host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			// Rebuilds the share text from the title at click time, then runs a generic chooser
			// with it.
			new MoreShareClickListener(host, "我发现\"" + host.titleView.getText().toString()
					+ "\"非常的不错,有好东西当然要大家一起分享啦!还在等什么呢,赶快来看看吧!").onClick(v);
		}
	}

	/** Hands the share text to the apps that take text, under the chooser's title. */
	static class MoreShareClickListener implements View.OnClickListener {
		final MakeupManDetail host;
		final String content;

		MoreShareClickListener(MakeupManDetail host, String content) {
			this.host = host;
			this.content = content;
		}

		/**
		 * title() is the only thing the subclasses override, and it sets the chooser heading.
		 */
		String title() {
			return "分享";
		}

		@Override
		public void onClick(View v) {
			// ACTION_SEND with type text/plain lists every app that accepts plain text.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, content);
			host.startActivity(Intent.createChooser(intent, title()));
		}
	}

	static class SinaShareClickListener extends MoreShareClickListener {
		SinaShareClickListener(MakeupManDetail host, String content) {
			super(host, content);
		}

		@Override
		String title() {
			return "分享到新浪微博";
		}
	}

	static class QqShareClickListener extends MoreShareClickListener {
		QqShareClickListener(MakeupManDetail host, String content) {
			super(host, content);
		}

		@Override
		String title() {
			return "分享到QQ";
		}
	}

	static class FriendShareClickListener extends MoreShareClickListener {
		FriendShareClickListener(MakeupManDetail host, String content) {
			super(host, content);
		}

		@Override
		String title() {
			return "分享到朋友圈";
		}
	}

	/** Closes every registered screen and this one. */
	static class DetailExitDialogListener implements DialogInterface.OnClickListener {
		private final MakeupManDetail host;

		DetailExitDialogListener(MakeupManDetail host) {
			this.host = host;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Each registered entry is cast to Activity and finished, and then this screen is
			// finished too.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}
}
