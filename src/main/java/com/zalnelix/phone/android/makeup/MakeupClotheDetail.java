/*
 * Shows one outfit's detail page, built from the ColonelInfo passed in the intent. buildContent
 * splits the content on "<p>": a piece with an image becomes an ImageView that shows a default
 * bitmap until an async loader fills it, and any other text becomes an indented TextView. Header
 * icons handle commenting, going back and toggling the favourite, and the share icons send a text
 * built from the title. The favtype extra chooses the image cache, the image loader and the
 * FavoriteUniversity store. On destroy the store is closed and the cached bitmaps are handed to
 * DataStore.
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
import android.net.Uri;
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
import com.zalnelix.phone.android.makeup.util.CallBack;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

/**
 * 详情
 * 
 */
public class MakeupClotheDetail extends Activity{

	public static final String TAG = "PostDetail";
	public static final int CODE_ONE = 1;
	public static final int CODE_TWO = 2;
	public static final int CODE_THREE = 3;
	public static final int CODE_FOUR = 4;
	public static final String BASE_URL = "http://portal.example/";
	public static final String URL_B_Y = "http://portal.example/b_y";
	public static final String URL_B_H = "http://portal.example/b_h";
	public static final String FAVORITE_URL = "http://portal.example/forum.php?mod=favorite";
	public static final String URL_B_S = "http://portal.example/b_s";

	/**
	 * Holds SoftReference entries to Bitmaps, taken from GlobalCache by loadBitmapList.
	 * encodeBitmap reads the first entry, and onDestroy passes the whole list to
	 * DataStore.recycleBitmaps.
	 */
	private ArrayList bitmapRefs;
	LinearLayout contentLayout;
	private LinearLayout firstRow;
	private LinearLayout secondRow;
	private LinearLayout thirdRow;
	private LinearLayout fourthRow;
	private LinearLayout fifthRow;
	RelativeLayout favoriteRow;
	RelativeLayout commentRow;
	ImageView topImage;
	ImageView bottomImage;
	public ImageView backImage;
	public TextView titleView;
	TextView authorView;
	TextView dateView;
	TextView replyView;
	TextView viewCountView;
	TextView tagView;
	TextView timeView;
	TextView subTitleView;

	private WebView webView;

	private LinearLayout footerLayout;
	private EditText nameInput;
	private EditText addressInput;
	private EditText phoneInput;
	private EditText noteInput;
	private EditText titleInput;
	private EditText contentInput;

	private ImageView shareWechat;
	private ImageView shareQzone;
	private ImageView shareSina;
	private ImageView shareMail;
	
	private UserUtils helper;

	private ImageView favImage = null;
	/**
	 * Keeps the header icon's drawable from the layout, so that removing a favourite can restore
	 * the original icon.
	 */
	private Drawable favIconNormal = null;
	/**
	 * Stays null unless buildContent finds content; FavoriteClickListener checks for null before
	 * it updates the text.
	 */
	public Button favButton = null;

	Button shareButton;
	
	private ColonelInfo info;
	
	private String name;
	private String type;

	private GlobalContext service;
	private FavoriteUniversity favoriteStore;
	boolean enabled;
	boolean loaded;
	/**
	 * True when info.id is stored as a favourite. FavoriteClickListener recomputes it from the
	 * store on every click.
	 */
	public boolean favorited;
	private Object lock;
	private ArrayList cache;
	private ProgressDialog progressDialog;

	private String secondName;

	private String favType = null;
	private DataStore cacheManager = null;
	
	/**
	 * bitmapRefs and progressDialog stay null until onCreate fills them through loadBitmapList and
	 * the ProgressDialog constructor.
	 */
	public MakeupClotheDetail() {
		this.enabled = true;
		this.loaded = false;
		this.favorited = false;
		this.lock = null;
		this.bitmapRefs = null;
		this.progressDialog = null;
	}
	
	public static ArrayList getBitmapRefs(MakeupClotheDetail detail) {
		return detail.bitmapRefs;
	}
	
	private void setupShareButtons() {
		
		// The title is read once here, so every share listener gets the same fixed text. This
		// method must run after buildContent has set titleView.
		String content = "我发现\"" + this.titleView.getText().toString()
				+ "\"非常的不错,有好东西当然要大家一起分享啦!还在等什么呢,赶快来看看吧!";
		this.shareWechat = (ImageView) this.findViewById(2131165693);
		this.shareWechat.setOnClickListener(new ShareWechatListener(this, content));
		this.shareQzone = (ImageView) this.findViewById(2131165690);
		this.shareQzone.setOnClickListener(new ShareQzoneListener(this, content));
		this.shareSina = (ImageView) this.findViewById(2131165692);
		this.shareSina.setOnClickListener(new ShareSinaListener(this, content));
		this.shareMail = (ImageView) this.findViewById(2131165691);
		this.shareMail.setOnClickListener(new ShareMailListener(this, content));
		
	}

	/**
	 * Reads the first cached bitmap, so bitmapRefs must hold at least one entry. If the soft
	 * reference has been cleared, no PNG is written and the method returns null; PNG compression
	 * ignores the quality value of 100.
	 */
	private byte[] encodeBitmap() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] bytes = null;
		Bitmap bitmap = (Bitmap) ((SoftReference) this.bitmapRefs.get(0)).get();
		if(bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			bytes = stream.toByteArray();
		}

		return bytes;
	}
	
    public static byte[] getBitmapBytes(MakeupClotheDetail detail) {
        return detail.encodeBitmap();
    }

    public static ColonelInfo getInfo(MakeupClotheDetail detail) {
        return detail.info;
    }

	/**
	 * Only "topicDetail" selects the topic cache. Any other favType, including null, selects the
	 * view cache, which matches the loader choice in buildContent.
	 */
	private void loadBitmapList() {
		if("topicDetail".equals(this.favType)) {
			this.bitmapRefs = GlobalCache.getInstance().getTopicDetailImageCache();
		}
		else {
			this.bitmapRefs = GlobalCache.getInstance().getViewImageCache();
		}
	}

	public static FavoriteUniversity getFavoriteManager(MakeupClotheDetail detail) {
		return detail.favoriteStore;
	}

	private void readIntentExtras() {
		try {
			Intent intent = this.getIntent();
			this.favType = intent.getStringExtra("favtype");
			this.type = intent.getStringExtra("type");
			this.name = intent.getStringExtra("name");
			this.secondName = intent.getStringExtra("name2");
			// buildContent and bindViews dereference info, so the "universityClass" extra must be
			// present; a failure here is only logged.
			this.info = ((ColonelInfo) intent.getSerializableExtra("universityClass"));
		}
		catch(Exception e) {
			Log.e("PostDetail", e.getMessage(), e);
		}
	}

	public static ProgressDialog getProgressDialog(MakeupClotheDetail detail) {
		return detail.progressDialog;
	}

	private void buildContent() {
		this.contentLayout = ((LinearLayout) this.findViewById(2131165247));
		
		this.titleView = ((TextView) this.findViewById(2131165236));
		this.titleView.setText(this.info.title);
		
		// For example, "<p>Hi<p><img src=...>" splits into "", "Hi" and the image piece. The empty
		// leading piece matches no branch and adds nothing.
		String[] parts = this.info.content.split("<p>");
		
		for(int i = 0; i < parts.length; ++i) {
			String line = null;
			TextView tv;
			char pos;
			if(parts[i].contains("<img")) {
					
				// The picture's address is taken from the tag, and the default bitmap fills the
				// slot until the loader's callback replaces it in this same ImageView.
				line = DateFormatter.extractImageSrc(parts[i]);
					
				ImageView iv = new ImageView(this);
					
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 10, 0, 5);
				lp.gravity = 17;
				iv.setLayoutParams(lp);
				iv.setImageBitmap(GlobalCache.getInstance().getDefaultBitmap());
				this.contentLayout.addView(iv);
				if("topicDetail".equals(this.favType)) {
					new AsyncImageTopicLoader(this.favType).loadDrawable(line, new TopicImageCallback(this, iv));
				}
				else {
					new AsyncImageViewLoader().loadDrawable(line, new ColonelImageCallback(this, iv));
				}
			}
			else if(!"".equals(parts[i]) && parts[i] != null) {
				// DataStore formats the piece first, and a piece that becomes empty adds no view.
				line = this.cacheManager.formatContent(parts[i]);
				if(line.length() != 0) {
					tv = new TextView(this);
					tv.setTextColor(Color.BLACK);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(5, 5, 5, 5);
					tv.setLayoutParams(lp);
					tv.setTextSize(18.0f);
					tv.setLineSpacing(0.0f, 1.5f);
					this.contentLayout.addView(tv);
					// The first character sets the indent: text that starts with an ideographic
					// space keeps its own indent, a leading non-breaking space gets four spaces,
					// and any other text gets eight.
					pos = line.charAt(0);
					if('\u3000' == pos) {
						tv.setText(line);
					}
					else if('\u00a0' == pos) {
						tv.setText("    " + line);
					}
					else {
						tv.setText("        " + line);
					}
				}
			}
		}
		
		// The favourite button and the 30-pixel spacer below it are added only when there is
		// content. The button starts GONE, and its background is set twice, with the second call
		// taking effect.
		if(!"".equals(this.info.content) && this.info.content != null) {
			RelativeLayout bottomButtons = new RelativeLayout(this);
			bottomButtons.setGravity(Gravity.CENTER);
			this.favButton = new Button(this);
			this.favButton.setVisibility(View.GONE);
			this.favButton.setBackgroundResource(2130837536);
			this.favButton.setBackgroundResource(2130837527);
			this.favButton.setTextSize(15.0f);
			this.favButton.setTextColor(Color.WHITE);
			this.favButton.setText("添加收藏");
			// Reads the stored state once so that the button text starts correct; later clicks
			// recompute it.
			this.favorited = this.favoriteStore.exists(this.info.id);
			if(this.favorited) {
				this.favButton.setText("取消收藏");
			}

			this.favButton.setOnClickListener(new FavoriteClickListener(this));
			bottomButtons.addView(this.favButton);
			this.contentLayout.addView(bottomButtons);
			LinearLayout emptyLayout = new LinearLayout(this);
			emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30));
			this.contentLayout.addView(emptyLayout);
		}

		TextView headerTitle = (TextView) this.findViewById(2131165236);
		
		this.subTitleView = ((TextView) this.findViewById(2131165259));
	}

	public static ImageView getFavImage(MakeupClotheDetail detail) {
		return detail.favImage;
	}

	/**
	 * Runs after favoriteStore and info are set. The original drawable is captured before it is
	 * swapped for the done icon, so a later unfavourite restores the layout's icon.
	 */
	private void bindViews() {
		LinearLayout headerLayout = (LinearLayout) this.findViewById(2131165216);
		LinearLayout toolbarLayout = (LinearLayout) this.findViewById(2131165701);
		((ImageView) this.findViewById(2131165704)).setOnClickListener(new CommentClickListener(this));
		this.backImage = ((ImageView) this.findViewById(2131165200));
		this.backImage.setOnClickListener(new BackClickListener(this));
		this.favImage = ((ImageView) this.findViewById(2131165702));
		this.favIconNormal = this.favImage.getDrawable();
		if(this.favoriteStore.exists(this.info.id)) {
			this.favImage.setImageResource(2130837721);
		}

		this.favImage.setOnClickListener(new FavImageClickListener(this));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(2130903174);
		// Set first because buildContent calls formatContent on it.
		this.cacheManager = DataStore.getInstance();
		// Created here with its message, but it is not shown in this method; other code reaches it
		// through getProgressDialog.
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("请稍候");
		// favType must be read before FavoriteUniversity and loadBitmapList use it. buildContent must
		// come before setupShareButtons, which reads the titleView that buildContent assigns.
		this.readIntentExtras();
		this.favoriteStore = new FavoriteUniversity(this, this.favType);
		this.loadBitmapList();
		this.buildContent();
		this.bindViews();
		this.setupShareButtons();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(2131558401, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Log.i("PostDetail", "onDestroy()");
		// favoriteStore.closeDB() runs before super.onDestroy and the bitmap hand-off to cacheManager
		// runs after it. Both fields are null-checked first.
		if(this.favoriteStore != null) {
			this.favoriteStore.closeDB();
		}

		super.onDestroy();
		if(this.cacheManager != null) {
			this.cacheManager.recycleBitmaps(this.bitmapRefs);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu handling matches the list screen: settings, notification settings, and an exit
		// dialog that confirms before closing all screens. Every item returns true.
		switch(item.getItemId()) {
			
			case 2131165831: {
				Intent intent = new Intent(this, Setting.class);
				this.startActivity(intent);
				break;
			}
			case 2131165832: {
				ServiceManager.viewNotificationSettings(this);
				break;
			}
			case 2131165833: {
				
				//提出 对话框
				new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？").setPositiveButton("确定",
						
						//确定事件回调函数
						new DetailExitDialogListener(this))
						.setNegativeButton("取消", null).show();
				break;
			}
			default:
				break;
		}
		
		return true;
	}

	@Override
	public void onPause() {
		Log.i("PostDetail", "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		Log.i("PostDetail", "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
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

	/** Shows a loaded picture in its place; a picture that failed keeps the default one. */
	static class ColonelImageCallback implements AsyncImageViewLoader.ImageCallback {
		private final MakeupClotheDetail host;
		/**
		 * Each callback holds the ImageView created for its own picture, so pictures that load out
		 * of order still land in the right slots.
		 */
		private final ImageView imageView;

		ColonelImageCallback(MakeupClotheDetail host, ImageView imageView) {
			this.host = host;
			this.imageView = imageView;
		}

		@Override
		public void imageLoaded(Bitmap bitmap, String imageUrl) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Adapts the topic loader's callback interface by delegating to ColonelImageCallback, so both
	 * loaders update their ImageView the same way.
	 */
	static class TopicImageCallback implements AsyncImageTopicLoader.ImageCallback {
		private final ColonelImageCallback shown;

		TopicImageCallback(MakeupClotheDetail host, ImageView imageView) {
			shown = new ColonelImageCallback(host, imageView);
		}

		@Override
		public void imageLoaded(Bitmap bitmap, String imageUrl) {
			shown.imageLoaded(bitmap, imageUrl);
		}
	}

	/** Adds the outfit to the favourites, or removes it; the icon and the button follow. */
	static class FavoriteClickListener implements View.OnClickListener {
		final MakeupClotheDetail host;

		FavoriteClickListener(MakeupClotheDetail host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			ColonelInfo info = getInfo(host);
			FavoriteUniversity store = getFavoriteManager(host);
			// The new state comes from the store, not from the old field value: an id that is not
			// stored gets added, and a stored id gets removed.
			host.favorited = !store.exists(info.id);
			if (host.favorited) {
				HashMap<String, String> map = new HashMap<String, String>();
				// The same info.id goes under both "shop_id" and "id" in the saved row.
				map.put("shop_id", info.id);
				map.put("id", info.id);
				map.put("type", info.type);
				map.put("type1", info.type1);
				map.put("title", info.title);
				map.put("content", info.content);
				map.put("mix", info.mix);
				store.addFavorite(map);
				getFavImage(host).setImageResource(R.drawable.title_fav_done);
			} else {
				store.delFavorite(info.id);
				getFavImage(host).setImageDrawable(host.favIconNormal);
			}
			// The button exists only when buildContent found content; the icon and the toast are
			// updated in both cases.
			if (host.favButton != null) {
				host.favButton.setText(host.favorited ? "取消收藏" : "添加收藏");
			}
			Toast.makeText(host, host.favorited ? "收藏成功" : "已取消收藏", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The header favourite icon runs the same toggle as the content button.
	 */
	static class FavImageClickListener extends FavoriteClickListener {
		FavImageClickListener(MakeupClotheDetail host) {
			super(host);
		}
	}

	/**
	 * Extends FavoriteClickListener only to reuse its host field; the override just finishes this
	 * screen.
	 */
	static class BackClickListener extends FavoriteClickListener {
		BackClickListener(MakeupClotheDetail host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			host.finish();
		}
	}

	/** Comments on the outfit, asking the user to log in first. */
	static class CommentClickListener extends FavoriteClickListener implements CallBack {
		private UserUtils users;

		CommentClickListener(MakeupClotheDetail host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			users = new UserUtils(host, this);
			// The post dialog needs the shared user info to carry this outfit's id, so pid is set
			// before either dialog opens.
			GlobalCache.getInstance().getUserInfo().pid = getInfo(host).id;
			// A non-empty "uid" preference counts as logged in and opens the comment dialog
			// directly; otherwise the login dialog opens first.
			boolean login = PreferenceHelper.getString(host, "uid", "").length() > 0;
			users.createDialog(login ? UserUtils.POSTMESSAGEDIALOG : UserUtils.LOGINDIALOG).show();
		}

		@Override
		public void afterLogin() {
			// After a successful login the same instance opens the comment dialog, continuing the
			// flow started in onClick.
			users.createDialog(UserUtils.POSTMESSAGEDIALOG).show();
		}

		@Override
		public void afterPostMessage(String errorcode) {
			// A null code, or one that starts with "-" such as "-1", counts as a failure; any
			// other code, such as "0", shows success.
			Toast.makeText(host, errorcode != null && !errorcode.startsWith("-") ? "评论成功" : "评论失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void afterLogout() {
		}

		@Override
		public void afterReg() {
		}
	}

	/** Hands the share text to the apps that take text, under the chooser's title. */
	static class ShareWechatListener implements View.OnClickListener {
		final MakeupClotheDetail host;
		final String content;

		ShareWechatListener(MakeupClotheDetail host, String content) {
			this.host = host;
			this.content = content;
		}

		/**
		 * Subclasses override only this chooser title; every subclass except the mail one sends
		 * the same plain-text ACTION_SEND intent.
		 */
		String title() {
			return "分享到微信";
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, content);
			host.startActivity(Intent.createChooser(intent, title()));
		}
	}

	static class ShareQzoneListener extends ShareWechatListener {
		ShareQzoneListener(MakeupClotheDetail host, String content) {
			super(host, content);
		}

		@Override
		String title() {
			return "分享到QQ空间";
		}
	}

	static class ShareSinaListener extends ShareWechatListener {
		ShareSinaListener(MakeupClotheDetail host, String content) {
			super(host, content);
		}

		@Override
		String title() {
			return "分享到新浪微博";
		}
	}

	/** Opens a mail holding the share text. */
	static class ShareMailListener extends ShareWechatListener {
		ShareMailListener(MakeupClotheDetail host, String content) {
			super(host, content);
		}

		@Override
		public void onClick(View v) {
			// ACTION_SENDTO with a bare "mailto:" address limits the choice to mail apps and
			// leaves the recipient empty. The outfit title becomes the subject.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, getInfo(host).title);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			host.startActivity(intent);
		}
	}

	/** Closes every registered screen and this one. */
	static class DetailExitDialogListener implements DialogInterface.OnClickListener {
		private final MakeupClotheDetail host;

		DetailExitDialogListener(MakeupClotheDetail host) {
			this.host = host;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Finishes each activity in GlobalContext's list, with each entry cast to Activity,
			// and then finishes this screen.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}
}
