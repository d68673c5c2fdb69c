/*
 * Splash-style ad screen. A loading GIF shows until the AdBean's image loads and replaces it.
 * parseParams turns jump_type and jump_obj into an Intent for one of several detail screens, which
 * the join button opens after logging the click and sending a count request. The exit flag links
 * that button to the 3-second delayed Runnable: clearing it stops the automatic hop to
 * MainActivity.
 */
package com.zalnelix.phone.android.makeupsecond.index.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ant.liao.GifView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.index.bean.AdBean;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.URLDecoder;
import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the ad from the "bean" extra. After 3 seconds it opens MainActivity with "selectNo" 0,
 * unless the join button opened the ad's target first.
 */
public class AdActivity extends BaseActivity{
	@ViewInject(R.id.load_img)
	GifView load_img;
	@ViewInject(R.id.ad_imageView)
	ImageView ad_imageView;
	@ViewInject(R.id.canjia_button)
	Button canjia_button;
	@ViewInject(R.id.index_button)
	Button index_button;
	/**
	 * Read from the "bean" extra in onCreate. initView and parseParams dereference it without a
	 * null check, so the extra must be present.
	 */
	AdBean bean;
	/**
	 * Target screen built by parseParams. It stays null when jump_type is null, "0" or any value
	 * not matched there, and then the join button does nothing.
	 */
	Intent intent = null;
	
	private Handler handler = new Handler();
	/**
	 * Cleared by the join button so that the delayed Runnable skips opening MainActivity once the
	 * user has left.
	 */
	boolean exit = true;
	//加载图片引擎
	com.nostra13.universalimageloader.core.DisplayImageOptions options;
	ImageLoader bmu ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_ad);
		ViewUtils.inject(this);
		bmu =ImageLoader.getInstance();
		// Shows a placeholder while loading, caches in memory and on disk, decodes as RGB_565 (2
		// bytes per pixel instead of 4 for ARGB_8888), and scales exactly to the target size.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.white_no)
				.cacheInMemory(true) 
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		
		bean = (AdBean) getIntent().getSerializableExtra("bean");
		initView();
		parseParams();
		// Fires 3000 ms after creation. By then the join button may have cleared exit, or
		// onDestroy may have removed the callback.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
					if (exit) {
						Intent intent = new Intent(AdActivity.this, MainActivity.class);
                        intent.putExtra("selectNo", 0);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
			}
		}, 3000);
	}

	private void initView() {
		// The image view starts hidden while the GIF plays, and only onLoadingComplete swaps them.
		// If loading fails, the GIF stays visible.
		ad_imageView.setVisibility(View.GONE);
		load_img.setGifImage(R.drawable.anim);
		bmu.displayImage(bean.pic_url, ad_imageView,options,new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				ad_imageView.setImageBitmap(loadedImage);
				ad_imageView.setVisibility(View.VISIBLE);
				load_img.setVisibility(View.GONE);
			}
			
		});
	}

	private void parseParams() {
		if (bean.jump_type != null) {
			// Each matched jump_type picks a target activity by class name and puts jump_obj under
			// that screen's extra key. Type "1" treats jump_obj as a URL-encoded address and
			// decodes it first.
			if ("0".equals(bean.jump_type)) {
				canjia_button.setVisibility(View.GONE);
			}else if ("1".equals(bean.jump_type)) {
				intent= new Intent();
				intent.setClassName(this, "com.zalnelix.phone.android.makeupsecond.activity.NomalWebActivity");
				intent.putExtra("url", URLDecoder.decode(bean.jump_obj));
			}else if ("2".equals(bean.jump_type)) {
				intent= new Intent();
				intent.setClassName(this, "com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity");
				intent.putExtra("activityID", bean.jump_obj);
			}else if ("3".equals(bean.jump_type)) {
				intent= new Intent();
				intent.setClassName(this, "com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity");
				intent.putExtra("aid", bean.jump_obj);
			}else if ("4".equals(bean.jump_type)) {
				intent= new Intent();
				intent.setClassName(this, "com.zalnelix.phone.android.makeupsecond.ask.activity.AskDetail");
				intent.putExtra("question_id", bean.jump_obj);
			}else if ("5".equals(bean.jump_type)) {
				intent= new Intent();
				intent.setClassName(this, "com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail");
				intent.putExtra("product_id", bean.jump_obj);
			}
			// This listener is attached only when jump_type is non-null; with a null type the
			// button has no click handling.
			canjia_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (intent != null) {
						exit = false;
						EventHook.getInstance(AdActivity.this).sendEventMsg("广告页-去参加", uid, bean.adv_id);
						tongji();
						// 先打开首页，再打开广告目标页
						Intent intent1 = new Intent(AdActivity.this, MainActivity.class);
						// Starting MainActivity first places it beneath the target, so leaving the
						// target returns to the home screen after this activity finishes.
						startActivity(intent1);
                        startActivity(intent);
						finish();
					}
				}
			});
		}
		// This only logs an event; moving on to MainActivity is still left to the delayed
		// Runnable.
		index_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventHook.getInstance(AdActivity.this).sendEventMsg("广告页-去首页", uid, "");
			}
		});
	}
	private void tongji() {
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		// Both cache expiries are zero so that this GET is sent each time rather than answered
		// from the HttpUtils cache.
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configCurrentHttpCacheExpiry(0);
		String url = HttpURLString.ADCANJIA;
		// MessageFormat substitutes adv_id for placeholder index 0 in the ADCANJIA pattern.
		url = MessageFormat.format(url, bean.adv_id);
		url = StringUtil.addUrlVersion(AdActivity.this, url);
		// Failures are ignored and success only logs, so the join flow never waits on this
		// request.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null) {
					Log.d("mytest", "去参加success");
					try {
						if(new JSONObject(responseInfo.result).getString("code").equals("-1")) {
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming BACK keeps the user on the ad until the timer or the join button moves on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        return true;
	      }
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		if (handler !=null) {
			// Passing null removes every pending Runnable and message, which cancels the 3-second
			// redirect if the activity is destroyed first.
			handler.removeCallbacksAndMessages(null);	
		}
		
		super.onDestroy();
	}
}
