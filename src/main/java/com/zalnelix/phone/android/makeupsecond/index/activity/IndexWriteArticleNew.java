/*
 * Lets the user compose an article of text, an optional cover bitmap and up to nine photos, then
 * publish it and share it to selected social platforms. Photos come from an album screen, the
 * camera, or a saved draft. Each photo is shown as a thumbnail in photo_view_layout and stored in
 * photoBitmapList under its view id. On submit, saveInPutImg writes every bitmap to cache files,
 * submitQuestionAsync posts them, and the returned article id drives submitShare, whose
 * shareListener reports through shareHandler to addMyShare. Pressing back on a new article offers
 * to store it as a draft through articleDb.
 */
package com.zalnelix.phone.android.makeupsecond.index.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.PhotoAlbumActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoAibum;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoItem;
import com.zalnelix.phone.android.makeupsecond.index.bean.DbArtical;
import com.zalnelix.phone.android.makeupsecond.user.activity.JifenRule;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpConnector;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.Logger;
import com.zalnelix.phone.android.makeupsecond.util.NetUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CameraDialog;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//美妆文库发表文章新的发表type
public class IndexWriteArticleNew extends BaseActivity {
	/**
	 * Set from selectList when publish is pressed; submitShare walks it in order, and an empty or
	 * null list means no sharing.
	 */
	ArrayList<String>   shareList;
	/**
	 * Camera shots go into FILE_PIC_SCREENSHOT under the external storage root; onCreate and
	 * selectCamera create the folder when it is missing.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final String IMAGE_PATH = "makeup";
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");
	@ViewInject(R.id.camera_button)
	ImageView camera_button;
	@ViewInject(R.id.index_imageView1)
	ImageView index_imageView;
	@ViewInject(R.id.ask_AutoCompleteTextView)
	AutoCompleteTextView ask_AutoCompleteTextView;
	@ViewInject(R.id.right_btn)
	Button right_btn;
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	/**
	 * Holds the photo thumbnails and, while fewer than nine children exist, a camera tile appended
	 * last by initPhotoAddView.
	 */
	@ViewInject(R.id.photo_view_layout)
	LinearLayout photo_view_layout;//获得手机中的照片
	private Bitmap finalBmp;
	/**
	 * Static; selectCamera gives it a new current-millis ".png" name each time a capture starts.
	 */
	public static String localTempImageFileName = "";
	/**
	 * Thumbnail side in pixels, from 65dp in onCreate; it must be set before parseInputParams
	 * builds draft thumbnails.
	 */
	private int imageWidth;
	/**
	 * Keyed by the String form of each thumbnail's view id, so a click on a view finds its bitmap.
	 * Inserts stop at nine entries. HashMap iteration follows hash order, not display order, so
	 * saved files need not match the on-screen order.
	 */
	HashMap<String, Bitmap> photoBitmapList = new HashMap<String, Bitmap>();
	String uid;
	/**
	 * Nine cache files made by saveInPutImg; only the first photoBitmapList.size() of them get
	 * written.
	 */
	File[] fileArr = null;
	String question_content = null;//标题
	/**
	 * Null until the first successful post returns data.article_id; after that submitClick only
	 * shares and never posts again.
	 */
	String articleID = null;//文库帖子id
	/**
	 * Request codes matched in onActivityResult: album result, then camera result.
	 */
	private static final int PHOTO_WITH_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	File imageFile = null;
	/**
	 * File holding the cover bitmap, either the draft's imgFull or a file written by saveInPutImg;
	 * every share platform uses it as its image.
	 */
	File imageFullUpload;
	int imgWidth = 300;
	int imgHeight = 300;
	CommonDialog ydDialog = null;
	CommonDialog delDialog = null;
	CameraDialog cameraDialog = null;
	/**
	 * Values are joined with "|" in submitQuestionAsync.doInBackground.
	 */
	public HashMap<String, String> selectTagMap = new HashMap<String, String>();  //选中的关键字
	/**
	 * Server setting fetched by lodaConfigure; "1" makes the work-share row visible.
	 */
	private String share_to_activity_flag;
	@ViewInject(R.id.lr_share_work_view)
	private RelativeLayout shareWorkViewlr;
	@ViewInject(R.id.iv_round_select)
	private ImageView RoundSelectIv;
	@ViewInject(R.id.iv_ten_select)
	private ImageView TengSelectIv;
	@ViewInject(R.id.iv_sina_select)
	private ImageView sinaSelectIv;
	@ViewInject(R.id.iv_friend_select)
	private ImageView friendSelectIv;
	@ViewInject(R.id.iv_work_select)
	private ImageView workSelectIv;


	/**
	 * These flags only pick the selected or unselected icon for each platform row; the chosen
	 * platforms themselves live in selectList.
	 */
	private  boolean isRound;
	private  boolean isTeng;
	private  boolean isSina;
	private  boolean isFriend;
	/**
	 * When true, initData reports the article to the activity endpoint once an article id exists.
	 */
	private  boolean isWork = false;
	/**
	 * Created in onCreate; lodaConfigure's success sends it an empty message so the row visibility
	 * is set from share_to_activity_flag.
	 */
	private Handler handler;
	/**
	 * Copy of shareList; shareListener.onComplete removes each finished platform, and when it
	 * empties shareHandler gets message 1.
	 */
	ArrayList<String> successShareList = new ArrayList<String>();

	/**
	 * Setup order matters: the view size and view injection must come before parseInputParams,
	 * which fills the text field and photo row from intent extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output Uri saved in onSaveInstanceState, so a capture result still
		// finds its file if the activity was recreated.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		setContentView(R.layout.index_write_article_new);
		uid = PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		// Shared static limit, used in the "at most N photos" toasts here; onResume sets it again.
		ActivityUtil.photoSelectNum = 9;
		// dp2px with 65: at densityDpi 480 this gives 65 * 3 + 0.5 = 195.5, truncated to 195 px.
		imageWidth = dp2px(this, 65);
		// Computed only for the log line below.
		int size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		LogUtils.e("===" + imageWidth + size);
		// Binds the @ViewInject fields and @OnClick methods; no injected view may be touched
		// before this call.
		ViewUtils.inject(this);
		getIntentInfo();
		parseInputParams();
		setTitle("编辑文章");
		titleBackView();
		initDialog();
		initView();
		lodaConfigure();
		// Runs on the thread that created it; it shows or hides the work-share row once
		// lodaConfigure stores the flag.
		handler = new Handler(new android.os.Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if ("1".equals(share_to_activity_flag)) {
					shareWorkViewlr.setVisibility(View.VISIBLE);
				} else {
					shareWorkViewlr.setVisibility(View.GONE);
				}
				return false;
			}
		});
		if(!FILE_PIC_SCREENSHOT.exists()) {
			FILE_PIC_SCREENSHOT.mkdirs();
		}
		// Asking the parent not to intercept lets the text field scroll its own content inside a
		// scrolling parent; returning false keeps normal touch handling.
		ask_AutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}

		});
	}
	/**
	 * Set up fresh by each showJifenDialog call; callers set the image and the two button
	 * listeners right after.
	 */
	Dialog jifenDialog;
	ImageView jifen_count_img;
	Button okBtn, cancelBtn;
	/**
	 * Shows a points dialog with a transparent window background and the jifendialog layout. The
	 * dialog is shown before its content is set, and the three view fields are only valid after
	 * this call returns.
	 */
	private void showJifenDialog() {
		// 得到当前窗体
		jifenDialog = new Dialog(this);
		jifenDialog.show();
		Window window = jifenDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.jifendialog_layout);
		jifen_count_img = (ImageView) window.findViewById(R.id.jifen_count_img);
		okBtn = (Button) window.findViewById(R.id.btn_ok);
		cancelBtn = (Button) window.findViewById(R.id.btn_cancel);
	}
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dp(Context context, int px) {
		// Divides by densityDpi / 160 and adds 0.5 before truncating, which rounds. Example: 100
		// px at 320 dpi gives 100 / 2 + 0.5 = 50.5, so 50.
		final float densityScale = context.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
		int dp = (int) (px / (densityScale / 160) + 0.5f);
		return dp;
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dp2px(Context context, int dp) {
		// Multiplies by densityDpi / 160 and rounds by adding 0.5. Example: 10 dp at 240 dpi gives
		// 10 * 1.5 + 0.5 = 15.5, so 15.
		final float densityScale = context.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
		int px = (int) (dp * (densityScale / 160) + 0.5f);
		return px;
	}
	//显示数据
	private void initView() {
		// The right title button becomes the publish button; the cover bitmap, if getIntentInfo or
		// parseInputParams produced one, fills the main image.
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setBackgroundResource(R.drawable.btn_white_round);
		right_btn.setText("发布");
		if(finalBmp!=null) {
			index_imageView.setImageBitmap(finalBmp);
		}
	}

	/**
	 * ydDialog is the progress dialog reused for both posting and sharing. cameraDialog's cancel
	 * button opens the album and its positive button opens the camera.
	 */
	private void initDialog() {
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在提交");
		cameraDialog = new CameraDialog(this);
		cameraDialog.setTitle("提示");
		cameraDialog.setMessage("请选择");
		cameraDialog.setCancelBtnListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cameraDialog.dismiss();
				Intent intent = new Intent(IndexWriteArticleNew.this, PhotoAlbumActivity.class);
				// Tells the album screen how many photos are already chosen, so it can keep the
				// total within the limit.
				if(photoBitmapList != null) {
					intent.putExtra("hasselect", photoBitmapList.size());
				}
				startActivityForResult(intent, PHOTO_WITH_DATA);
			}
		});
		cameraDialog.setPositiveBtnListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cameraDialog.dismiss();
				selectCamera();
			}

		});
		// Opens the chooser at the bottom of the screen with its own window animation.
		Window window = cameraDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
	}
	/**
	 * Reads the cover bitmap and draft fields from the launching intent. Any exception is
	 * swallowed, so fields keep their defaults, and dbId 0 means not opened from a draft.
	 */
	public void getIntentInfo(){
		try {
			Intent it = getIntent();
			finalBmp = (Bitmap) it.getParcelableExtra("finalBmp");
			imgStr = it.getStringExtra("imgStr");
			imgFull = it.getStringExtra("imgFull");
			content = it.getStringExtra("content");
			dbId = it.getIntExtra("dbId", 0);
			from = it.getStringExtra("from");
		}
        catch (Exception e) {
		}
	}
    /**
     * Rebuilds a draft: imgFull is decoded into the cover, content refills the text, and imgStr
     * holds "|"-joined photo paths, each decoded down to thumbnail size.
     */
    public void parseInputParams(){
    	if(imgFull!=null) {
    		imageFullUpload = new File(imgFull);
    		FileInputStream fis=null;
			try {
				fis = new FileInputStream(imgFull);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(fis!=null) {
				finalBmp = BitmapFactory.decodeStream(fis);
			}
    	}
    	if(content!=null) {
    		ask_AutoCompleteTextView.setText(content);
    	}
    	if(imgStr!=null) {
    		// The pipe is escaped because split takes a regex; a trailing "|" yields no trailing
    		// empty element, and empty entries are skipped below.
    		String[] ss = imgStr.split("\\|");
    		for(int i=0;i<ss.length;i++) {
    			if(ss[i]!=null&&!"".equals(ss[i])) {
    				ImageView iv = new ImageView(this);  
    	            iv.setId((int) (System.currentTimeMillis()));  
    	            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    						imageWidth, imageWidth);  
    	            iv.setLayoutParams(params);  
    	            iv.setScaleType(ImageView.ScaleType.FIT_XY);
    				iv.setPadding(5, 5, 5, 5); 
    				Bitmap cameraBitmap = BitmapUtil.decodeSampledBitmapFromFile(ss[i], params.width, params.height, Bitmap.Config.RGB_565);
    				iv.setImageBitmap(cameraBitmap);
    				// Removes the last child, which is the camera tile added by the previous
    				// initPhotoAddView call, so each photo lands before the tile that is then
    				// re-added.
    				if(photo_view_layout.getChildCount() != 0) {
						photo_view_layout.removeViewAt(photo_view_layout.getChildCount() -1);
					}
    				photo_view_layout.addView(iv);  
    				// A photo past the ninth stays on screen but is not stored, so it is never
    				// uploaded.
    				if(photoBitmapList.size() < 9) 
    				photoBitmapList.put(iv.getId()+"", cameraBitmap);
					else 
						MUToast.makeText(IndexWriteArticleNew.this, "最多选择" + ActivityUtil.photoSelectNum + "张照片", 1000).show();
    				// Re-appends the camera tile while fewer than nine children exist and binds
    				// the delete-on-click listener to every earlier child.
    				initPhotoAddView(); 
    			}
    		}
    	}
    }
    /**
     * Adds a thumbnail for each album item marked selected; the whole result is ignored once nine
     * photos are stored.
     */
    @SuppressLint("NewApi")
	private void parsePhotoData(PhotoAibum photoAibum) {
		if(photoAibum != null) {
			if(photoBitmapList.size() < 9) {
				List<PhotoItem> list = photoAibum.getBitList();
				for (final PhotoItem photoItem : list) {
					if(photoItem.isSelect()) {
						// Thumbnails come from MediaStore by the item's photo id at MINI_KIND
						// size; items without a thumbnail are skipped.
						Bitmap bm=MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), photoItem.getPhotoID(), MediaStore.Images.Thumbnails.MINI_KIND, null);
						if(bm != null) {
							ImageView iv = new ImageView(this);  
							// Adding the current child count keeps ids apart for photos added in
							// the same millisecond within this loop.
							iv.setId((int) (System.currentTimeMillis()) + photo_view_layout.getChildCount());  
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									imageWidth, imageWidth);  
							iv.setLayoutParams(params);  
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
							iv.setPadding(5, 5, 5, 5); 
							iv.setImageBitmap(bm);
							photo_view_layout.addView(iv);
							if(photoBitmapList.size() < 9) 
							photoBitmapList.put(iv.getId()+"", bm);
							else 
								MUToast.makeText(IndexWriteArticleNew.this, "最多选择" + ActivityUtil.photoSelectNum + "张照片", 1000).show();
							// Rebinds every child so any tapped thumbnail is removed from the row
							// and the map and its bitmap is recycled.
							for (int i = 0; i < photo_view_layout.getChildCount(); i++) {
								ImageView imgView = (ImageView) photo_view_layout.getChildAt(i);
								imgView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										String tag = v.getId()+"";
										Bitmap recycleBm = photoBitmapList.get(tag);
										photo_view_layout.removeView(v);
										photoBitmapList.remove(tag);
										if(recycleBm != null) recycleBm.recycle();
									}
								});
							}
						}
					}
				}
			}
			
		}
	}
    /**
     * Adds the camera tile only while the row has fewer than nine children; tapping it opens the
     * source chooser.
     */
    public void  initPhotoAddView() {
		if(photo_view_layout.getChildCount() < 9) {
			ImageView iv = new ImageView(this);  
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						imageWidth, imageWidth);  
				iv.setLayoutParams(params);  
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setPadding(5, 5, 5, 5); 
			iv.setImageResource(R.drawable.camera_default);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showCameraDialog();
				}
			});
			photo_view_layout.addView(iv);
			// Stops before the last child so the new camera tile keeps its chooser listener while
			// every photo gets the delete listener.
			for (int i = 0; i < photo_view_layout.getChildCount() - 1; i++) {
				ImageView imgView = (ImageView) photo_view_layout.getChildAt(i);
				imgView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String tag = v.getId()+"";
						Bitmap recycleBm = photoBitmapList.get(tag);
						photo_view_layout.removeView(v);
						photoBitmapList.remove(tag);
						if(recycleBm != null) recycleBm.recycle();
					}
				});
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == PHOTO_WITH_DATA) {
			if(resultCode == RESULT_OK) {
				// The album screen returns its selection as a serialized PhotoAibum under "aibum".
				Bundle bundle = data.getExtras();
				PhotoAibum photoAibum = (PhotoAibum) bundle.getSerializable("aibum");
				parsePhotoData(photoAibum);
			}
		} else if(requestCode == CAMERA_WITH_DATA) {
			if(resultCode == RESULT_OK) {
				File mPicFile = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
				// The camera wrote to imageUri, which selectCamera set; if decoding fails, the
				// activity finishes.
				Bitmap cameraBitmap = BitmapUtil.decodeBitmapFine(imageUri.getPath(), Bitmap.Config.RGB_565);
				if (cameraBitmap == null) {
					finish();
				}else {  
					// Turns the bitmap by the degree read from the file's orientation data, so
					// portrait shots show upright.
					int degree = BitmapUtil.readPictureDegree(imageUri.getPath());
					cameraBitmap = BitmapUtil.rotaingImageView(degree, cameraBitmap);
					if(cameraBitmap!=null) {
						ImageView iv = new ImageView(this);  
				        iv.setId((int) (System.currentTimeMillis()));  
				        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								imageWidth, imageWidth);  
				        iv.setLayoutParams(params);  
				        iv.setScaleType(ImageView.ScaleType.FIT_XY);
						iv.setPadding(5, 5, 5, 5); 
						iv.setImageBitmap(cameraBitmap);
						photo_view_layout.addView(iv);
						if(photoBitmapList.size() < 9) 
						photoBitmapList.put(iv.getId()+"", cameraBitmap);
						else 
							MUToast.makeText(IndexWriteArticleNew.this, "最多选择" + ActivityUtil.photoSelectNum + "张照片", 1000).show();
						for (int i = 0; i < photo_view_layout.getChildCount(); i++) {
							ImageView imgView = (ImageView) photo_view_layout.getChildAt(i);
							imgView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String tag = v.getId()+"";
									Bitmap recycleBm = photoBitmapList.get(tag);
									photo_view_layout.removeView(v);
									photoBitmapList.remove(tag);
									if(recycleBm != null) recycleBm.recycle();
								}
							});
						}
					}
				}
			}
		}
	}
	/**
	 * Reports a completed share to the server with the article id and uid, filled into {0} and
	 * {1}. The request is sent with a cache expiry of zero. On failure it returns result 1 and
	 * closes. On success with a code other than "-1", it either shows the points dialog (when
	 * new_flag is "new") or closes. A "-1" code or a JSON error leaves the screen open.
	 */
	public void addMyShare() {
		HttpUtils jifenHttpUtils = HttpHelper.getHttpUtils();
		jifenHttpUtils.configDefaultHttpCacheExpiry(0);
		jifenHttpUtils.configCurrentHttpCacheExpiry(0);
		String url = "http://api.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
		url = MessageFormat.format(url,articleID,uid);
		url = StringUtil.addUrlVersion(this, url);
		jifenHttpUtils.send(HttpRequest.HttpMethod.GET,
				url, new RequestCallBack<String>() {
			public void onFailure(HttpException arg0, String arg1) {
				setResult(1);
				finish();
			}
			public void onSuccess(ResponseInfo<String> arg0) {
				if(arg0.result!=null) {
					try {
						JSONObject jsons = new JSONObject(arg0.result);
						if(!jsons.getString("code").equals("-1")) {
							if(jsons.getString("new_flag").toString().equals("new")) {
								showJifenDialog();
								jifen_count_img.setImageResource(R.drawable.jifen_two);
								cancelBtn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										jifenDialog.dismiss();
										setResult(1);
										finish();
									}
								});
								okBtn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent it = new Intent(IndexWriteArticleNew.this, JifenRule.class);
										startActivity(it);
										jifenDialog.dismiss();
										setResult(1);
										finish();
									}
								});
							} else {
								setResult(1);
								finish();
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}
	/**
	 * File Uri the camera writes to; kept across recreation through the saved state.
	 */
	Uri imageUri;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageUri != null) {
			outState.putParcelable("imageUri", imageUri);
		}
	}
	/**
	 * Starts a capture only when external storage is mounted; otherwise nothing happens. The
	 * result arrives in onActivityResult as CAMERA_WITH_DATA.
	 */
	private void selectCamera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				localTempImageFileName = "";
				localTempImageFileName = String.valueOf(System.currentTimeMillis()) + ".png";
				File filePath = IndexWriteArticleNew.FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, localTempImageFileName);
				imageUri = Uri.fromFile(f);
				intent.putExtra("orientation", 0);  
				// EXTRA_OUTPUT makes the camera save the full image to this file instead of
				// returning a small bitmap.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (Exception e) {
				Logger.e(e.getMessage());
			}
		}

	}
	private void showCameraDialog() {
		cameraDialog.show();
	}
	@OnClick(R.id.camera_button)
	public void cameraButtonClick(View v) {
		showCameraDialog();
	}
    /**
     * Guards against double submits. It is cleared on the first press and set again only after a
     * network error, empty text, or a failed post, so after a successful post further presses do
     * nothing.
     */
    boolean isfirstClick = true;
	@OnClick(R.id.right_btn)
	public void submitClickNext(View v) {
		if(isfirstClick) {
			isfirstClick = false;
			// Checks the network before anything is written or posted.
			if(!NetUtil.isNetOk(IndexWriteArticleNew.this)) {
				MUToast.makeText(IndexWriteArticleNew.this, "网络连接异常", MUToast.LENGTH_SHORT).show();
				isfirstClick = true;
				return;
			}
			if(ask_AutoCompleteTextView.getText()==null||"".equals(ask_AutoCompleteTextView.getText().toString())) {
				MUToast.makeText(IndexWriteArticleNew.this, "请输入内容", MUToast.LENGTH_SHORT).show();
				isfirstClick = true;
			} else {
				// Plain assignment, so shareList is the same list object as selectList, while
				// successShareList gets its own copy.
				shareList = selectList;
				successShareList.clear();
				if(shareList!=null) {
					successShareList.addAll(shareList);
				}
				submitClick();
			}
		}
		  
	}
	/**
	 * Writes the cover to a new current-millis ".png" in the external cache and the stored photos
	 * to up to nine more files, then asks the media scanner to refresh.
	 */
	public void saveInPutImg() {
		//本地保存图片
		imageFullUpload = new File(getExternalCacheDir().getAbsolutePath(), 
	        	           System.currentTimeMillis() + ".png");
		BitmapUtil.saveImageCacheData(finalBmp, imageFullUpload);
		// Names are built from fresh current-millis calls plus 1 to 9 to keep them distinct from
		// the cover file and from each other.
		File imageFile1 = new File(getExternalCacheDir().getAbsolutePath(), 
       	           System.currentTimeMillis()+1 + ".png");
		File imageFile2 = new File(getExternalCacheDir().getAbsolutePath(), 
        	           System.currentTimeMillis()+2 + ".png");
		File imageFile3 = new File(getExternalCacheDir().getAbsolutePath(), 
        	           System.currentTimeMillis()+3 + ".png");
		File imageFile4 = new File(getExternalCacheDir().getAbsolutePath(), 
        	           System.currentTimeMillis()+4 + ".png");
		File imageFile5 = new File(getExternalCacheDir().getAbsolutePath(), 
        	           System.currentTimeMillis()+5 + ".png");
		File imageFile6 = new File(getExternalCacheDir().getAbsolutePath(), 
        	           System.currentTimeMillis()+6 + ".png");
		File imageFile7 = new File(getExternalCacheDir().getAbsolutePath(), 
        	           System.currentTimeMillis()+7 + ".png");
		File imageFile8 = new File(getExternalCacheDir().getAbsolutePath(), 
        	           System.currentTimeMillis()+8 + ".png");
		File imageFile9 = new File(getExternalCacheDir().getAbsolutePath(), 
        	           System.currentTimeMillis()+9 + ".png");
		fileArr = new File[]{imageFile1, imageFile2, imageFile3, imageFile4, imageFile5, imageFile6, imageFile7, imageFile8, imageFile9};
		int i = 0;
        // Writes photos into fileArr in map order; this relies on photoBitmapList never holding
        // more than nine entries, or fileArr[i++] would go out of bounds.
        for (Iterator<Map.Entry<String, Bitmap>> iter = photoBitmapList.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, Bitmap> element = iter.next();
			Bitmap val = element.getValue();
			BitmapUtil.saveImageCacheData(val, fileArr[i++]);
		}
        // From API 19 on, a path is scanned with MediaScannerConnection; older versions get the
        // media-mounted broadcast for the whole external storage.
        int sysVersion=Integer.parseInt(Build.VERSION.SDK); // 判斷版本
        
        if (sysVersion >= 19) {

          MediaScannerConnection.scanFile(
            this, 
            new String[] { Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM
                           ).getPath()+"/"+FILE_PIC_SCREENSHOT }, 
                           null, 
                           null); 

        } else {
           sendBroadcast(new Intent(
                         Intent.ACTION_MEDIA_MOUNTED, 
                         Uri.parse("file://" + Environment.getExternalStorageDirectory() ) ) );
        }
	}
	/**
	 * Images are saved first so fileArr and imageFullUpload exist for either path. With no article
	 * id it posts; otherwise the article already exists, and it only reports to the activity
	 * endpoint and shares.
	 */
	public void submitClick() {
		saveInPutImg();
		if(ask_AutoCompleteTextView.getText()==null||"".equals(ask_AutoCompleteTextView.getText().toString())) {
			MUToast.makeText(IndexWriteArticleNew.this, "请输入内容", MUToast.LENGTH_SHORT).show();
			return;
		} else {
	        if(articleID==null) {
	        	new submitQuestionAsync().execute();
	        	
	        } else {
	        	if(isWork) {
	        		initData();
	        	}
	        	// Without any selected platform, a repeat submit only shows the "already
	        	// published" toast.
	        	if(shareList==null||shareList.size()==0) {
					MUToast.makeText(this, "已发表过此篇文章", MUToast.LENGTH_SHORT).show();
				} else {
					submitShare();
				}
	        }
		}
	}
	/**
	 * Starts one share per selected platform, all at once without waiting for the previous one.
	 * Weibo-type platforms get the link in the text; the two chat platforms send a webpage share
	 * with the link in url. Every result goes to shareListener.
	 */
	public void submitShare() {
		ydDialog.setMessage("正在分享");
		ydDialog.show();
		ShareSDK.initSDK(this);
		for (int i = 0; i < shareList.size(); i++) {
			if (SinaWeibo.NAME.equals(shareList.get(i))) {
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.imagePath = imageFullUpload.getAbsolutePath();
				Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
				sp.text = "我在化妆宝典发表了一篇文章，快来看看吧！文章地址：" +ActivityUtil.makeupDownloadUrl+articleID;
				weibo.setPlatformActionListener(shareListener);
				weibo.share(sp);
				LogUtils.e("新浪微博");
			} else if (TencentWeibo.NAME.equals(shareList.get(i))) {
				Platform weibo = ShareSDK.getPlatform(this, TencentWeibo.NAME);
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.imagePath = imageFullUpload.getAbsolutePath();
				sp.text = "我在化妆宝典发表了一篇文章，快来看看吧！文章地址：" +ActivityUtil.makeupDownloadUrl+articleID;
				weibo.setPlatformActionListener(shareListener);
				weibo.share(sp);
				LogUtils.e("腾讯微博");
			} else if (Wechat.NAME.equals(shareList.get(i))) {
				Platform weibo = ShareSDK.getPlatform(this, Wechat.NAME);
				Wechat.ShareParams sp = new Wechat.ShareParams();
				sp.imagePath = imageFullUpload.getAbsolutePath();
				sp.text = "我在化妆宝典发表了一篇文章，快来看看吧!";
				sp.url = ActivityUtil.makeupDownloadUrl+articleID;
				sp.shareType = Platform.SHARE_WEBPAGE;
				weibo.setPlatformActionListener(shareListener);
				weibo.share(sp);
				LogUtils.e("微信");
			} 
			else if (WechatMoments.NAME.equals(shareList.get(i))) {
				Platform weibo = ShareSDK.getPlatform(this, WechatMoments.NAME);
				WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
				sp.imagePath = imageFullUpload.getAbsolutePath();
				sp.text = "我在化妆宝典发表了一篇文章，快来看看吧!";
				sp.url = ActivityUtil.makeupDownloadUrl+articleID;
				sp.shareType = Platform.SHARE_WEBPAGE;
				weibo.setPlatformActionListener(shareListener);
				weibo.share(sp);
				LogUtils.e("微信1");
			}
		}
	}
	/**
	 * Posts the article off the main thread; the progress dialog opens before the post and results
	 * are handled on completion.
	 */
	class submitQuestionAsync extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, Object> data1 = new HashMap<String, Object>();
			String tagStr = "";
			for (Iterator<Map.Entry<String, String>> iter = selectTagMap.entrySet().iterator(); iter.hasNext();) {
			    Map.Entry<String, String> element = (Map.Entry<String, String>) iter.next();
			    tagStr+=element.getValue()+"|";
			}
			data1.put("uid", uid);
			if(ask_AutoCompleteTextView.getText().toString()!=null) {
				// The title is StringUtil.splitIt applied to the text with 10, and article_text
				// carries the full text.
				data1.put("article_title", StringUtil.splitIt(ask_AutoCompleteTextView.getText().toString(), 10));
			}
			data1.put("img_full", imageFullUpload);
			data1.put("article_pic[]",fileArr);
			data1.put("article_text", ask_AutoCompleteTextView.getText().toString());
			// Multipart fields: uid, title, img_full (the cover file) and article_pic[] (all nine
			// files, written or not).
			String resp1 = HttpConnector.postData(HttpURLString.INDEX_USER_WRITE,data1,true);
			EventHook.getInstance(IndexWriteArticleNew.this).sendEventMsg("发表文章", PreferenceUtil.getAgency(IndexWriteArticleNew.this).getShared(IndexWriteArticleNew.this, "login_userid", ""), ask_AutoCompleteTextView.getText().toString());
			// A cancelled task returns null, which onPostExecute treats as a failed post.
			if(isCancelled()) {
				resp1 = null;
			}
			return resp1;
		}
		@Override
		protected void onPostExecute(String result) {
			ydDialog.dismiss();
			// Only the photo files are deleted here; the cover file stays because sharing uses it
			// as the image.
			for(File ff: fileArr) {
				if (ff!=null&&ff.exists()) {
					ff.delete();
				}
			}
			if (result != null) {
				try {
					JSONObject jsons = new JSONObject(result);
					// A "-1" code means the post failed: a toast shows and the submit button is
					// enabled again.
					if (jsons.getString("code").equals("-1")) {
						MUToast.makeText(IndexWriteArticleNew.this, "发表失败", MUToast.LENGTH_SHORT).show();
						isfirstClick = true;
					} else {
						// A draft that was published is removed from the draft database by its id.
						if(dbId!=0) {
							DbUtils db = DbUtils.create(IndexWriteArticleNew.this, ActivityUtil.articleDbName);
							DbArtical dbarticle = new DbArtical();
							dbarticle.setId(dbId);
							try {
								db.delete(dbarticle);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
						MUToast.makeText(IndexWriteArticleNew.this, "发表成功", MUToast.LENGTH_SHORT).show();
						JSONObject o = jsons.getJSONObject("data");
						// Storing the id turns later submits into share-only and fills the share
						// links and follow-up requests.
						articleID = o.getString("article_id");
						String flag = jsons.getString("new_flag").toString();
						 if(isWork) {
							 initData();
						 }
						// No platforms selected: either the points dialog with the five-point
						// image or a direct close. With platforms, sharing takes over and
						// shareHandler decides how the screen closes.
						if(shareList==null||shareList.size()==0) {
							if(flag.equals("new")) {
								showJifenDialog();
								jifen_count_img.setImageResource(R.drawable.jifen_five);
								cancelBtn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										jifenDialog.dismiss();
										setResult(1);
										finish();
									}
								});
								okBtn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent it = new Intent(IndexWriteArticleNew.this, JifenRule.class);
										startActivity(it);
										jifenDialog.dismiss();
										setResult(1);
										finish();
									}
								});
							} else {
								setResult(1);
								finish();
							}
						} else {
							submitShare();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				MUToast.makeText(IndexWriteArticleNew.this, "发表失败", MUToast.LENGTH_SHORT).show();
				isfirstClick = true;
			}
		}
		/**
		 * The dialog is shown only when hidden, so an already visible dialog is not shown twice.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ydDialog.setMessage("正在提交");
			if(!ydDialog.isShowing()) {
				ydDialog.show();
			}
		}
	}
	@Override
	protected void onResume() {
		// The value is static and shared, so it is set back to nine each time this screen returns
		// to the front.
		ActivityUtil.photoSelectNum = 9;
		super.onResume();
	}
	@Override
	protected void onPause() {
		// Both dialogs are closed when the screen leaves the foreground; submitShare and
		// onPreExecute show ydDialog again when needed.
		if (ydDialog != null) {
			ydDialog.dismiss();
		}
		if(cameraDialog != null) {
			cameraDialog.dismiss();
		}
		super.onPause();
	}
	/**
	 * Extras from getIntentInfo; dbId is the draft row id and stays 0 for a new article.
	 */
	String imgStr = null;
	String imgFull = null;
	String content = null;
	String from = null;
	int dbId = 0;
	/**
	 * Stores the article as a draft. It writes the images, records the cover path, joins the photo
	 * paths that exist on disk with a trailing "|" (the format parseInputParams splits), and saves
	 * the text. A nonzero dbId updates the listed columns of that row; otherwise a new row is
	 * inserted.
	 */
	public void articleDb() {
		saveInPutImg();
		DbArtical bean = new DbArtical();
		bean.setAddTime(System.currentTimeMillis()+"");
		bean.setUid(uid);
		String imgStr = "";
		bean.setImgFull(imageFullUpload.getAbsolutePath());
		// exists() skips the unused slots of fileArr, because files are only created for stored
		// photos.
		for(int i=0;i<fileArr.length;i++) {
			if(fileArr[i].exists()) {
				imgStr += fileArr[i].getAbsolutePath()+"|";
			}
		}
		bean.setImgStr(imgStr);
		if(ask_AutoCompleteTextView.getText()!=null) {
			bean.setContent(ask_AutoCompleteTextView.getText().toString());
		}
		DbUtils db = DbUtils.create(this,ActivityUtil.articleDbName);
		try {
			if(dbId!=0&&!"".equals(dbId)) {
				bean.setId(dbId);
				Log.d("mytest", "存入草稿箱"+bean.getContent());
				db.update(bean, "title","uid", "imgStr","imgFull", "content","addTime");
			} else {
				db.saveBindingId(bean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clearing pending messages keeps a late lodaConfigure reply from touching views after the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		freeBitmap();
		if( handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	/**
	 * Back on a new article asks whether to save a draft. Cancel closes with result 1 without
	 * saving, and confirm saves via articleDb first. An article opened from a draft simply closes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(dbId==0) {
				delDialog = new CommonDialog(this);
				delDialog.setTitle("提示");
				delDialog.setMessage("是否保存到草稿");
				delDialog.setCancelBtnListener(new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delDialog.dismiss();
						setResult(1);
						finish();
					}
				});
				delDialog.setPositiveBtnListener(new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delDialog.dismiss();
						articleDb();
						setResult(1);
						finish();
					}

				});
				delDialog.show();
			}
			else {
				finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Shows the title-bar back view and gives it the same draft prompt as the Back key.
	 */
	public void titleBackView() {
		View main_reload = findViewById(R.id.main_reload);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dbId==0) {
					delDialog = new CommonDialog(IndexWriteArticleNew.this);
					delDialog.setTitle("提示");
					delDialog.setMessage("是否保存到草稿");
					delDialog.setCancelBtnListener(new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delDialog.dismiss();
							setResult(1);
							finish();
						}
					});
					delDialog.setPositiveBtnListener(new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delDialog.dismiss();
							articleDb();
							setResult(1);
							finish();
						}

					});
					delDialog.show();
				}
				else {
					finish();
				}
			}
		});
	}
	/**
	 * Recycles the cover and every stored thumbnail; map entries remain, so the map must not be
	 * used for drawing afterwards.
	 */
	public void freeBitmap() {
		if(finalBmp!=null&&!finalBmp.isRecycled()) {
			finalBmp.recycle();
			finalBmp = null;
		}
		if(photoBitmapList != null) {
			for (Iterator<Map.Entry<String, Bitmap>> iter = photoBitmapList.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<String, Bitmap> element = iter.next();
				Bitmap val = element.getValue();
				if(val != null && !val.isRecycled()) {
					val.recycle();
				}
			}
			System.gc();
		}
	}
	/**
	 * Toggles the work-share choice and its icon; turning it on also sends an analytics event.
	 */
	@OnClick(R.id.lr_work_view)
	private void isWorkSeclect(View view) {
		isWork = !isWork;
		if(isWork) {
			workSelectIv.setBackgroundResource(R.drawable.publish_share_ok);
			EventHook.getInstance(this).sendEventMsg("发表文章-最in分享", uid, "");
		} else {
			workSelectIv.setBackgroundResource(R.drawable.publish_share_no);
		}
	}
	@OnClick(R.id.lr_sina_view)
	private void isSinaAelect(View view) {
		isSina = !isSina;
		if(isSina) {
			sinaSelectIv.setBackgroundResource(R.drawable.publish_share_ok);
		} else {
			sinaSelectIv.setBackgroundResource(R.drawable.publish_share_no);
		}
		
		// Membership toggling keeps selectList in step with the flag, since both start empty or
		// false and change together.
		if(selectList.contains(SinaWeibo.NAME)) {
			selectList.remove(SinaWeibo.NAME);
		} else {
			selectList.add(SinaWeibo.NAME);
		}
	}
	//微信好友
	@OnClick(R.id.lr_firend_view)
	private void isFriendSeclect(View view) {
		isFriend = !isFriend;
		if(isFriend) {
			friendSelectIv.setBackgroundResource(R.drawable.publish_share_ok);
		} else {
			friendSelectIv.setBackgroundResource(R.drawable.publish_share_no);
		}
		
		// Same toggle as the other platforms: the name is added on first tap and removed on the
		// next.
		if(selectList.contains(Wechat.NAME)) {
			selectList.remove(Wechat.NAME);
		} else {
			selectList.add(Wechat.NAME);
		}
	}
	//朋友圈
	@OnClick(R.id.lr_round_view)
	private void isRoundSeclect(View view) {
		isRound = !isRound;
		if(isRound) {
			RoundSelectIv.setBackgroundResource(R.drawable.publish_share_ok);
		} else {
			RoundSelectIv.setBackgroundResource(R.drawable.publish_share_no);
		}
		
		// Adds or removes the moments platform name in step with isRound.
		if(selectList.contains(WechatMoments.NAME)) {
			selectList.remove(WechatMoments.NAME);
		} else {
			selectList.add(WechatMoments.NAME);
		}
	}
	//腾讯微博
	@OnClick(R.id.lr_teng_view)
	private void isTengSeclect(View view) {
		isTeng = !isTeng;
		if(isTeng) {
			TengSelectIv.setBackgroundResource(R.drawable.publish_share_ok);
		} else {
			TengSelectIv.setBackgroundResource(R.drawable.publish_share_no);
		}
		
		// Adds or removes the Tencent platform name in step with isTeng.
		if(selectList.contains(TencentWeibo.NAME)) {
			selectList.remove(TencentWeibo.NAME);
		} else {
			selectList.add(TencentWeibo.NAME);
		}
	}
	/**
	 * Runs on the main looper so share results can touch the UI. Message 0 means a chat-platform
	 * share failed, and the screen stays open. Message 1 means all shares finished, which leads to
	 * addMyShare. Message 2 means another failure or a cancel, and the screen closes.
	 */
	private Handler shareHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.e("fenxiang================" + msg.what);
			if(msg.what == 0) {
				MUToast.makeText(IndexWriteArticleNew.this, "请先安装微信客户端", MUToast.LENGTH_SHORT).show();
				ydDialog.dismiss();
			} else if(msg.what == 1) {
				ydDialog.dismiss();
				MUToast.makeText(IndexWriteArticleNew.this, "分享成功", MUToast.LENGTH_SHORT).show();
				addMyShare();
			} else if(msg.what == 2) {
				ydDialog.dismiss();
				// Any "from" extra makes the result code 2 instead of 1.
				if(from!=null) {
					setResult(2);
					finish();
				} else {
					setResult(1);
					finish();
				}
			}
		}
	};
	/**
	 * Platform names in the order they were toggled on, with each name held at most once.
	 */
	ArrayList<String> selectList = new ArrayList<String>();
	/**
	 * Returns the first length characters, and an empty string for null or empty input. length
	 * must not exceed the string's length, or the String constructor throws
	 * StringIndexOutOfBoundsException. Example: ("abcdef", 3) gives "abc".
	 */
	public static String cutString(String line,int length) {
		char[] orig;
		String newLine=new String();
		if (line == null || "".equals(line)) {
			return newLine;
		} else {
			orig = line.toCharArray();
			newLine = new String(orig,0,length);
			return newLine;
		}
	}
	
	//分享平台监听
	PlatformActionListener shareListener = new PlatformActionListener() {
		// Share errors from the two chat platforms send message 0; share errors from the others
		// send message 2; errors for other actions are ignored.
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			String platName = platform.getName();
			LogUtils.e("3333333333333333");
			if(Wechat.NAME.equals(platName)  || WechatMoments.NAME.equals(platName)) {
				if(action == Platform.ACTION_SHARE) {
					//如果分享失败
					shareHandler.sendEmptyMessage(0);
				}
			} else if(action == Platform.ACTION_SHARE) {
				shareHandler.sendEmptyMessage(2);
			}
		}

		// Each completed platform is removed from the copy; only when the last one completes does
		// message 1 start addMyShare.
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> hashMap) {
			String platName = platform.getName();
			successShareList.remove(platName);
			LogUtils.e("22222222222222222");
			if(successShareList.size() == 0) {
				shareHandler.sendEmptyMessage(1);
			}
		}

		// Any cancel sends message 2, closing the screen even if other shares are still pending.
		@Override
		public void onCancel(Platform platform, int action) {
			shareHandler.sendEmptyMessage(2);
			LogUtils.e("111111111111111111");
		}
	};
	
	/**
	 * Reports the article to the activity endpoint using articleID, with cache expiry zero.
	 * Failure is ignored.
	 */
	private void initData() {
		String url="http://api.example/new/api/index.php/article_api/share_to_activity?article_id={0}";
		 url=MessageFormat.format(url,articleID);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		
		httpUtils.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject object;
				try {
					object = new JSONObject(arg0.result);
					String code=object.getString("code");
					// A response without "data" throws here, so the success toast is skipped.
					object.getString("data");
					if("0".endsWith(code)){
						MUToast.makeText(IndexWriteArticleNew.this, "活动作业成功哦", MUToast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Fetches app settings and stores share_to_activity_flag, then signals handler to update the
	 * work-share row. Failures leave the row as the layout set it.
	 */
	private void lodaConfigure(){
		String url = "http://api.example/new/api/index.php/app_setting_api/index?";
		// The pattern has no {0} placeholder, so format returns the URL unchanged.
		url = MessageFormat.format(url,"share_to_activity_flag");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		httpUtils.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject object;
				try {
					object = new JSONObject(arg0.result);
					JSONObject objData = object.getJSONObject("data");
					JSONObject objSetting = objData.getJSONObject("setting_list");
					share_to_activity_flag = objSetting.getString("share_to_activity_flag");
					// An empty message is enough, since the handler callback only reads
					// share_to_activity_flag.
					handler.sendMessage(new Message());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		});
	}
}
