/*
 * Shows one post passed in as a serialized ColonelInfo and lets the user collect or share it.
 * onCreate reads the intent extras, opens the FavoriteUniversity store chosen by "favtype", takes
 * the bitmap list from GlobalCache, then turns the post content into a column of text and image
 * views before wiring the header and share buttons. Pictures load from the network, or for type
 * "Favorite" from PNG files in the app's files folder. FavoriteClickListener2 toggles the store
 * entry and writes or deletes those files, so both picture paths share one numbering. onDestroy
 * closes the store and recycles the bitmap list.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.mobclick.android.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.UserUtils;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.FavoriteUniversity;
import com.zalnelix.phone.android.makeup.util.DateFormatter;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.util.AsyncImageViewLoader;

public class UniversityDetail extends Activity{
	public static final String URL_BY = "http://phone.portal.example/b_y";
	public static final String URL_BH = "http://phone.portal.example/b_h";
	public static final String URL_FAVORITE = "http://phone.portal.example/forum.php?mod=favorite";
	public static final String URL_BS = "http://phone.portal.example/b_s";
	public static final String LOG_TAG = "PostDetail";
	public static final int TYPE_ONE=1;
	public static final int TYPE_TWO=2;
	public static final int TYPE_THREE=3;
	public static final int TYPE_FOUR=4;
	public static final String BASE_URL="http://phone.portal.example/";
	/**
	 * Compared with "Favorite" for every image part, so it must be non-null when the content holds
	 * an image.
	 */
	private String type = null;
	private String recordId;
	private int pageOffset = 0;
	private int pageSize = 10;
	private String typeLabel;
	private String name;
	private ColonelInfo colonelData = null;

	/**
	 * Column that receives one view per content part, then the collect button and spacer;
	 * FavoriteClickListener2 walks its children to save the pictures.
	 */
	LinearLayout contentLayout = null;
	RelativeLayout headerLayout = null;
	RelativeLayout footerLayout = null;

	ImageView imageOne = null;
	ImageView imageTwo = null;

	public ImageView backButton = null;
	public TextView titleView = null;
	TextView sourceView = null;
	TextView dateView = null;
	TextView authorView = null;
	TextView countView = null;
	TextView tagView = null;
	TextView viewCountView = null;
	TextView replyView = null;
	private ImageView favoriteButton = null;
	/**
	 * The layout's own icon, captured before it may be swapped for d11, so removing a favourite
	 * can restore it.
	 */
	private Drawable normalFavoriteDrawable = null;
	public Button collectButton = null;
	Button shareButton = null;
	boolean flagTrue = true;
	boolean loadingFlag = false;
	private UserUtils shareHelper;
	/**
	 * Mirrors whether the store holds this post: set in initContentViews, then flipped by
	 * FavoriteClickListener2.
	 */
	public boolean collected = false;
	private FavoriteUniversity favoriteManager;
	private String favType = null;
	private DataStore textFormatter;
	/**
	 * Replaced by a new loader for every network image, so it holds only the last one.
	 */
	private AsyncImageViewLoader imageLoader = null;
	private HashMap cacheMap = null;
	/**
	 * List of SoftReference entries whose bitmaps may already be reclaimed; compressFirstBitmap
	 * reads entry 0.
	 */
	private ArrayList bitmapRefs = null;
	private String secondName;
	private ProgressDialog progressDialog = null;
	private LinearLayout loadingLayout = null;
	private ImageView loadingImage = null;
    private WebView webView;
    private ColonelInfo colonelInfo;
	private LinearLayout layoutOne;
	private LinearLayout layoutTwo;
	private LinearLayout layoutThree;
	private LinearLayout layoutFour;
	private LinearLayout layoutFive;
	private ImageView shareButtonOne;
	private ImageView shareButtonTwo;
	private ImageView shareButtonThree;
	private ImageView shareButtonFour;
	private String unusedTextOne;
	private String unusedTextTwo;
	private EditText editOne;
	private EditText editTwo;
	private EditText editThree;
	private EditText editFour;
	private EditText editFive;
	private EditText editSix;

    public static ArrayList getBitmapRefs(UniversityDetail detail) {
		return detail.bitmapRefs;
	}

	public static byte[] getCompressedBitmap(UniversityDetail detail) {
		return detail.compressFirstBitmap();
	}
    
    private byte[] compressFirstBitmap() {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// An empty list throws IndexOutOfBoundsException; a reclaimed bitmap leaves data null, and
    	// null is returned.
    	Bitmap bitmap = (Bitmap) ((SoftReference) bitmapRefs.get(0)).get();
    	byte[] data = null;
    	if (bitmap != null) {
    		// PNG is lossless, so the quality of 100 has no effect on the bytes.
    		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);   
    		data = baos.toByteArray();
    	}
		return data;
	}

	public static ColonelInfo getColonelInfo(UniversityDetail detail) {
		return detail.colonelInfo;
	}

	public static FavoriteUniversity getFavoriteManager(UniversityDetail detail) {
		return detail.favoriteManager;
	}

	public static ProgressDialog getProgressDialog(UniversityDetail detail) {
		return detail.progressDialog;
	}

	public static ImageView getFavoriteButton(UniversityDetail detail) {
		return detail.favoriteButton;
	}

	/**
	 * Keeps the list held by GlobalCache. onDestroy passes this same reference to
	 * textFormatter.recycle.
	 */
	private void loadBitmapCache() {
    	bitmapRefs = GlobalCache.getInstance().getViewImageCache();
	}

	/**
	 * Needs colonelInfo, type and favoriteManager set, so readIntentExtras and the FavoriteUniversity
	 * constructor must run first. Splitting on "<p>" turns "a<p><img …><p>b" into ["a", "<img …>",
	 * "b"]: text, image, text. A leading "<p>" yields an empty first part, which gets no view.
	 */
	private void initContentViews(){
		contentLayout = (LinearLayout) findViewById(R.id.content_linear);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(colonelInfo.title);
		// A null content throws NullPointerException at the split below.
		String contentString = colonelInfo.content;
		String[] contentParts = contentString.split("<p>");
		// Counts image parts from 0, so the n-th picture reads file n, the number
		// FavoriteClickListener2 gives it when it saves the pictures in view order.
		int imgIndex = -1;
		for (int i = 0; i < contentParts.length; i++) {
			if (contentParts[i].contains("<img")) {
				imgIndex++;
				// Pulls the address out of the img tag; only the network branch uses it.
				String url = DateFormatter.extractImageSrc(contentParts[i]);
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 5, 0, 10);
				params.gravity = Gravity.CENTER;
				imageView.setLayoutParams(params);
				// The shared default picture shows until a loader replaces it, and stays when a
				// load fails.
				imageView.setImageBitmap(GlobalCache.getInstance()
						.getDefaultBitmap());
				contentLayout.addView(imageView);
				// A collected post reads its pictures from favorite_images/<id>/<n> in the app's
				// files, written when it was collected, so no network is used.
				if (type.equals("Favorite")) {
					new PostImageLoader(this).loadImage(ApiConfig.IMAGE_DIR
							+ "/" + colonelInfo.id, ""
							+ imgIndex, new PostImageCallback(this,
							imageView));
				} else {
					imageLoader = new AsyncImageViewLoader();
					imageLoader.loadDrawable(url,
							new ImageLoadCallback2(this, imageView));
				}
			} else {
				// Empty parts, such as the one before a leading "<p>", add no view.
				if ("".equals(contentParts[i]) || contentParts[i] == null) {
				} else {
					String text = textFormatter
							.formatContent(contentParts[i]);
					// formatContent can leave nothing, and such a part adds no view. charAt(0) below
					// relies on this check.
					if (text.length() == 0) {
						continue;
					}
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					textparams.setMargins(5, 0, 5, 0);
					textView.setLayoutParams(textparams);
					textView.setTextSize(18);
					textView.setLineSpacing(0, 1.5f);
					contentLayout.addView(textView);
					// Indent paragraphs unless they already start with an ideographic space.
					char fw = text.charAt(0);
					if ((char) 12288 == fw) {
						textView.setText(text);
					} else if ((char) 160 == fw) {
						textView.setText("    " + text);
					} else {
						textView.setText("        " + text);
					}
				}
			}
		}
		    // The collect button and the 30-pixel spacer are added only for non-empty content; the
		    // button is created hidden.
		    if (! "".equals(colonelInfo.content) && colonelInfo.content != null) {
				RelativeLayout sourceLayout = new RelativeLayout(this);
				sourceLayout.setGravity(Gravity.CENTER);
				collectButton = new Button(this);
				collectButton.setVisibility(View.GONE);
				collectButton.setBackgroundResource(R.drawable.graybutton);
				collectButton.setTextSize(15);
				collectButton.setTextColor(Color.WHITE);
				collectButton.setText("添加收藏");
				// Reads the store directly; initHeaderButtons checks it again on its own for the
				// header icon.
				this.collected = favoriteManager
						.exists(colonelInfo.id);
				if (collected) {
					collectButton.setText("取消收藏");
				}
				collectButton
						.setOnClickListener(new CollectClickListener(
								UniversityDetail.this));
				sourceLayout.addView(collectButton);
				contentLayout.addView(sourceLayout);
				LinearLayout pageLayout = new LinearLayout(this);
				pageLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 30));
				contentLayout.addView(pageLayout);
		    }
		TextView titleText = (TextView) findViewById(R.id.title);
		replyView = (TextView) findViewById(R.id.reply_text);
	}

	private void initHeaderButtons(){
		backButton = (ImageView) findViewById(R.id.header_left_button);
		// Closes only this screen, returning to whichever activity opened it.
		backButton.setOnClickListener(new BackButtonListener3(UniversityDetail.this));

        favoriteButton = (ImageView) findViewById(R.id.favorite_button);
        // Taken before the d11 swap below, since that swap replaces the layout's drawable.
        normalFavoriteDrawable = favoriteButton.getDrawable();
        if (favoriteManager.exists(colonelInfo.id)) {
            favoriteButton.setImageResource(R.drawable.d11);
        }
        favoriteButton.setOnClickListener(new FavoriteClickListener2(UniversityDetail.this));

        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.share_linear);
        LinearLayout shareLayout2 = (LinearLayout) findViewById(R.id.share_linear2);
        
        ((ImageView) findViewById(R.id.share_back)).setOnClickListener(new ShareBackListener(UniversityDetail.this));
	}

    private void initShareButtons() {
    	// Built once from the title set in initContentViews, so this must run after it; the text
    	// does not follow later title changes.
    	String mShareContent = "我发现\"" + titleView.getText().toString()  + "\"非常的不错,有好东西当然要大家一起分享啦!还在等什么呢,赶快来看看吧!";
    	shareButtonOne = (ImageView) findViewById(R.id.share_image_one);
    	shareButtonOne.setOnClickListener(new ShareTextListener(UniversityDetail.this, mShareContent));
    	shareButtonTwo = (ImageView) findViewById(R.id.share_image_two);
    	shareButtonTwo.setOnClickListener(new ShareQqListener(UniversityDetail.this, mShareContent));
    	shareButtonThree = (ImageView) findViewById(R.id.share_image_three);
    	shareButtonThree.setOnClickListener(new ShareWechatListener(UniversityDetail.this, mShareContent));
    	shareButtonFour = (ImageView) findViewById(R.id.share_image_four);
    	shareButtonFour.setOnClickListener(new ShareSmsListener(UniversityDetail.this, mShareContent));
    }

    /**
     * Order matters. favType must be read before FavoriteUniversity is built, and the bitmap list,
     * content views and header all rely on what came before them. A missing colonelInfo makes
     * initContentViews throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_details);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("请稍候");
        textFormatter = DataStore.getInstance();
        readIntentExtras();
        favoriteManager = new FavoriteUniversity(UniversityDetail.this, favType);
        loadBitmapCache();
        initContentViews();
        initHeaderButtons();
        initShareButtons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_main, menu);
        return true;
    }

	@Override
	protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy()");
		super.onDestroy();
		// Runs after super.onDestroy; closes the store opened in onCreate and hands the
		// GlobalCache list to recycleBitmaps.
		favoriteManager.closeDB();
		textFormatter.recycleBitmaps(bitmapRefs);
	}

	private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            // Each missing extra leaves its field null; favType picks the store, type picks the
            // picture source and colonelInfo is the post itself.
            this.favType = intent.getStringExtra("favtype");
            this.type = intent.getStringExtra("type");
            this.name = intent.getStringExtra("name");
            this.secondName = intent.getStringExtra("name2");
            this.recordId = intent.getStringExtra("id");
            this.colonelInfo = (ColonelInfo) intent.getSerializableExtra("universityClass");
        } catch (Exception e) {
            // An exception is only logged, and the fields after the failing read stay null.
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, listed or not.
        switch (item.getItemId()) {
        	case R.id.menu_settings:
        		this.startActivity(new Intent(this, Setting.class));
        		break;
        	case R.id.menu_checkupdates:
        		ServiceManager.viewNotificationSettings(this);
        		break;
        	case R.id.menu_exit:
        		new AlertDialog.Builder(UniversityDetail.this)  
        		.setTitle("退出")  
        		.setMessage("确定退出？")  
        		.setPositiveButton("确定",new LogoutConfirmDetailListener(UniversityDetail.this))  
        		.setNegativeButton("取消",null)  
        		.show();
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


	/** Where a collected post's pictures are kept, one folder per post id under the app's files. */
	static class ApiConfig {
		static final String IMAGE_DIR = "favorite_images";
	}

	/** Reads a picture kept by CollectClickListener back from the app's files. */
	static class PostImageLoader {
		private final Context context;

		PostImageLoader(Context context) {
			this.context = context;
		}

		void loadImage(String dir, String name, PostImageCallback callback) {
			// The path is filesDir/dir/name, e.g. favorite_images/42/0 for the first picture of
			// post 42.
			File file = new File(new File(context.getFilesDir(), dir), name);
			// Decodes on the calling thread, here the UI thread; a missing or undecodable file
			// gives null, which the callback ignores.
			Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
			callback.imageLoaded(bitmap, file.getPath());
		}
	}

	/** Shows a loaded picture in its place; a picture that failed keeps the default one. */
	static class PostImageCallback implements AsyncImageViewLoader.ImageCallback {
		private final UniversityDetail host;
		private final ImageView imageView;

		PostImageCallback(UniversityDetail host, ImageView imageView) {
			this.host = host;
			this.imageView = imageView;
		}

		@Override
		public void imageLoaded(Bitmap bitmap, String imageUrl) {
			// A null bitmap leaves the default picture in place.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	static class ImageLoadCallback2 extends PostImageCallback {
		/**
		 * Used for network pictures, with the same handling as PostImageCallback.
		 */
		ImageLoadCallback2(UniversityDetail host, ImageView imageView) {
			super(host, imageView);
		}
	}

	/**
	 * Adds the post to the favourites, keeping its pictures for the "Favorite" view, or removes it
	 * when it is there already; the header icon and the collect button follow.
	 */
	static class FavoriteClickListener2 implements View.OnClickListener {
		private final UniversityDetail host;

		FavoriteClickListener2(UniversityDetail host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			ColonelInfo info = getColonelInfo(host);
			FavoriteUniversity store = getFavoriteManager(host);
			// One folder per post id under the app's files, the same place PostImageLoader reads
			// from.
			File dir = new File(host.getFilesDir(), ApiConfig.IMAGE_DIR + "/" + info.id);
			// The store, not the field, decides: if it holds the id, collected becomes false and
			// the entry is removed.
			host.collected = !store.exists(info.id);
			if (host.collected) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Both "shop_id" and "id" receive the post id.
				map.put("shop_id", info.id);
				map.put("id", info.id);
				map.put("type", info.type);
				map.put("type1", info.type1);
				map.put("title", info.title);
				map.put("content", info.content);
				map.put("mix", info.mix);
				store.addFavorite(map);
				// Created before the pictures are written; an existing folder is kept.
				dir.mkdirs();
				int index = 0;
				// Every ImageView with a BitmapDrawable is saved in view order as 0, 1, 2 and so
				// on, including ones still showing the default picture, so file numbers match
				// imgIndex in initContentViews.
				for (int i = 0; i < host.contentLayout.getChildCount(); i++) {
					View child = host.contentLayout.getChildAt(i);
					if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
						try {
							// index is advanced before the stream opens, so a failed write skips
							// its number instead of shifting the later pictures; the failure is
							// only logged.
							FileOutputStream out = new FileOutputStream(new File(dir, "" + index++));
							((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						} catch (Exception e) {
							Log.e(LOG_TAG, e.getMessage(), e);
						}
					}
				}
				// The header icon shows d11 while the post is collected.
				getFavoriteButton(host).setImageResource(R.drawable.d11);
			} else {
				store.delFavorite(info.id);
				// listFiles gives null when the folder is missing; the files are deleted but the
				// folder stays.
				File[] kept = dir.listFiles();
				for (int i = 0; kept != null && i < kept.length; i++) {
					kept[i].delete();
				}
				// Puts back the icon captured in initHeaderButtons.
				getFavoriteButton(host).setImageDrawable(host.normalFavoriteDrawable);
			}
			// Null when the post had no content, since the button is then never made.
			if (host.collectButton != null) {
				host.collectButton.setText(host.collected ? "取消收藏" : "添加收藏");
			}
			Toast.makeText(host, host.collected ? "收藏成功" : "已取消收藏", Toast.LENGTH_SHORT).show();
		}
	}

	static class CollectClickListener extends FavoriteClickListener2 {
		/**
		 * Gives the in-content button the same toggle as the header icon.
		 */
		CollectClickListener(UniversityDetail host) {
			super(host);
		}
	}

	static class BackButtonListener3 implements View.OnClickListener {
		private final UniversityDetail host;

		BackButtonListener3(UniversityDetail host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// Returns to whichever screen opened this one.
			host.finish();
		}
	}

	static class ShareBackListener extends BackButtonListener3 {
		/**
		 * The share panel's back image closes the whole screen as well.
		 */
		ShareBackListener(UniversityDetail host) {
			super(host);
		}
	}

	/** Hands the share text to the apps that take text, under the chooser's title. */
	static class ShareTextListener implements View.OnClickListener {
		final UniversityDetail host;
		final String content;

		ShareTextListener(UniversityDetail host, String content) {
			this.host = host;
			this.content = content;
		}

		/**
		 * Subclasses change only this title; the intent stays the same.
		 */
		String title() {
			return "分享";
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, content);
			// The chooser lists every app that accepts plain text, whichever button was tapped.
			host.startActivity(Intent.createChooser(intent, title()));
		}
	}

	/**
	 * Differs from ShareTextListener only in the chooser title.
	 */
	static class ShareQqListener extends ShareTextListener {
		ShareQqListener(UniversityDetail host, String content) {
			super(host, content);
		}

		@Override
		String title() {
			return "分享到QQ";
		}
	}

	static class ShareWechatListener extends ShareTextListener {
		ShareWechatListener(UniversityDetail host, String content) {
			super(host, content);
		}

		@Override
		String title() {
			return "分享到微信";
		}
	}

	/** Opens a text message holding the share text. */
	static class ShareSmsListener extends ShareTextListener {
		ShareSmsListener(UniversityDetail host, String content) {
			super(host, content);
		}

		@Override
		public void onClick(View v) {
			// smsto with no number opens the messaging app with the body filled in and no
			// recipient.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", content);
			host.startActivity(intent);
		}
	}

	/** Closes every registered screen and this one. */
	static class LogoutConfirmDetailListener implements DialogInterface.OnClickListener {
		private final UniversityDetail host;

		LogoutConfirmDetailListener(UniversityDetail host) {
			this.host = host;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Each registered entry is cast to Activity; the host is finished afterwards in any
			// case.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}
}
