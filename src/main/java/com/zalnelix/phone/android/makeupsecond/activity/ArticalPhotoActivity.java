/*
 * Displays one remote image full screen from the intent's "url" extra and lets the user save it to
 * a fixed photo folder. onCreate loads the image through BitmapUtils; its callback either shows a
 * copy scaled to the screen width and sets imageShown, or clears imageLoadSuccess. saveImage reads
 * those two flags before it does anything. It then takes the bitmap from the memory cache, or
 * copies the cached disk file, into the save folder and asks the system to rescan the media. The
 * title bar fades out one second after the screen opens.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.FileUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.ScrollingTextView;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ArticalPhotoActivity extends BaseActivity implements AppConst{
	private String title;
	private String imageUrl;
	private ImageLoader imageloader ;
	/**
	 * Loads, caches and later hands back the image for saving, so the display and saveImage work
	 * on the same cached entry.
	 */
	BitmapUtils bitmapUtils;
	private DisplayImageOptions options;
	private RelativeLayout titleLayout;
	private Handler handler;
	/**
	 * 说明：图片是否加载成功
	 */
	private boolean imageLoadSuccess = true;
	/**
	 * 说明：图片是否已显示
	 */
	private boolean imageShown;
	
	/**
	 * Display config with showOriginal set; saveImage passes it as the key for the memory-cache
	 * lookup, so it must match the one used while loading.
	 */
	private BitmapDisplayConfig bitmapConfig = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_beauty_photo);
		imageloader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.white_no)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		bitmapUtils = new BitmapUtils(this);
		// RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory but drops
		// alpha; the JPEG written on save has no alpha either.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(true);
		
		bitmapConfig = new BitmapDisplayConfig(); 
		bitmapConfig.setShowOriginal(true);
		
		Intent intent = getIntent();
		imageUrl = intent.getStringExtra("url");
		Logger.i("要打开的图片的网络地址是： " + imageUrl);
		// An empty or absent URL ends the activity at once, before the views, the handler and the
		// delayed title toggle are set up.
		if(TextUtils.isEmpty(imageUrl)) {
			toastShort("无效的图片链接！");
			finish();
			return;
		}
		title = intent.getStringExtra("title");
		titleLayout = (RelativeLayout) findViewById(R.id.common_title_layout);
		ScrollingTextView titleTv = (ScrollingTextView) titleLayout.findViewById(R.id.title_tv);
		titleTv.setText(title);
		Button backBtn = (Button) titleLayout.findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		handler = new Handler();
		final ImageView iv = (ImageView)findViewById(R.id.photo_iv);
		final GifView load_img = (GifView) findViewById(R.id.load_img);
		load_img.setGifImage(R.drawable.anim);
		bitmapUtils.display(iv,imageUrl,  new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String arg1,
					Bitmap bmp, BitmapDisplayConfig config,
					BitmapLoadFrom arg4) {
				// Clears the placeholder background so it does not show around the loaded image.
				container.setBackgroundResource(0);
				load_img.setVisibility(View.GONE);
				// screenWidth comes from BaseActivity.onCreate, which runs first through
				// super.onCreate.
				iv.setImageBitmap(Utils.zoomImg(bmp, screenWidth));
				// Lets saveImage through; it stays false until this callback runs, so tapping save
				// during loading shows the wait message.
				imageShown = true;
				
				PhotoViewAttacher mAttacher;
				// The attacher is created only once a bitmap is set, so pinch-zoom and tap
				// handling exist only after a successful load.
				mAttacher = new PhotoViewAttacher(iv);

				mAttacher.setOnPhotoTapListener(new PhotoTapListener());
			}
			
			@Override
			public void onLoadFailed(ImageView arg0, String arg1,
					Drawable arg2) {
				// Makes saveImage refuse with the failure message instead of the wait message.
				imageLoadSuccess = false;
				toastShort("图片加载失败！");
			}
			
		});
		ImageButton saveBtn = (ImageButton) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveImage();
			}
		});
		// Posted one second after creation so the title is visible briefly and then fades away on
		// its own.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				toggleTitleLayout();
			}
		}, 1000);
	}
	
	/**
	 * Any single tap on the photo closes the viewer.
	 */
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View arg0, float arg1, float arg2) {
			finish();
		}
		
	}
	
	/**
	 * The visibility changes only in onAnimationEnd, so the layout stays in its old state for the
	 * whole fade; clearAnimation first cancels a fade still running.
	 */
	private void toggleTitleLayout() {
		if(titleLayout.getVisibility() == View.VISIBLE) {
			final Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					titleLayout.setVisibility(View.GONE);
				}
			});
			titleLayout.clearAnimation();
			titleLayout.startAnimation(anim);
		} else {
			final Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					titleLayout.setVisibility(View.VISIBLE);
				}
			});
			titleLayout.clearAnimation();
			titleLayout.startAnimation(anim);
		}
	}
	
	/**
	 * Uses the last segment after "/" as the file name, e.g. "a/b/c.jpg" gives "c.jpg"; split
	 * drops trailing empty strings, so "a/b/" gives "b".
	 */
	private String getFileName() {
		String[] temp = imageUrl.split("/");
		return temp[temp.length-1];
	}
	/**
	 * The file name is appended to PHOTO_SAVE_PATH with no separator added, so the constant's own
	 * ending decides where the file lands.
	 */
	private String getSavePath() {
		createDir(PHOTO_SAVE_PATH);
		StringBuilder savePath = new StringBuilder(PHOTO_SAVE_PATH);
		savePath.append(getFileName());
		return savePath.toString();
	}
	private void saveImage() {
		if(!imageLoadSuccess) {
			toastShort("图片加载失败！");
			return;
		}
		if(!imageShown) {
			toastShort("请等待图片加载完成！");
			return;
		}
		// The file name comes from the URL, so two images with the same last segment map to the
		// same file.
		File saveFile = new File(getSavePath());
		if(!saveFile.getParentFile().exists()) {
			saveFile.getParentFile().mkdirs();
		}
		
		// An existing file is never overwritten; the user is only told where it already is.
		if(saveFile.exists()) {
			toastShort("图片已经保存！路径：" + saveFile.getAbsolutePath());
			return;
		}
		// The memory copy is tried first and written as JPEG at quality 100; when it is gone, the
		// raw disk-cache file is copied byte for byte instead.
		Bitmap bitmap = bitmapUtils.getBitmapFromMemCache(imageUrl, bitmapConfig);
		
		Log.d("mytest", "bitmap" + bitmap);
		
		if(bitmap == null) {
			File file =  bitmapUtils.getBitmapFileFromDiskCache(imageUrl);
			if(file == null) {
				toastShort("图片下载失败！");
				return;
			}
			if(FileUtil.copyFile(file, saveFile)) {
				toastShort("图片保存成功！路径：" + saveFile.getAbsolutePath());
			} else {
				toastShort("图片保存失败！");
			}
		} else {
			OutputStream os = null;
			try {
				os = new FileOutputStream(saveFile);
				if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
					toastShort("图片保存成功！路径：" + saveFile.getAbsolutePath());
				} else {
					toastShort("图片保存失败！");
				}
			} catch (FileNotFoundException e) {
				Logger.e("保存图片失败，url="+imageUrl, e);
				toastShort("图片保存失败！");
			} finally {
				FileUtil.closeSilently(os);
			}
		}
		
		//update gallery
		if(Integer.parseInt(Build.VERSION.SDK) >= 19) {
			MediaScannerConnection.scanFile(this, new String[] { saveFile.getAbsolutePath() },
					null, null);
		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}
	
	/**
	 * 说明：当点击back的时候直接，finish本页面
	 */
	@Override
	public void onBackPressed() {
		Logger.i("关闭照片查看界面");
		finish();
		super.onBackPressed();
	}
	/**
	 * Returns true only when the folder did not exist and mkdirs was called. The result of mkdirs
	 * is not checked, so true does not prove the folder was made.
	 */
	public static boolean createDir(String destDirName){
		File dir = new File(destDirName);
		if (dir.exists()) {
			return false;
		}else{
			dir.mkdirs();
			return true;
		}
	}
}
