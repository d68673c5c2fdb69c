/*
 * Shows a growth screen for the user whose id arrives in the "otherUID" extra. onCreate binds the
 * views, wires the back and points-rules buttons and starts a single GET request. On success the
 * JSON is parsed into jlbean, and initJingyanzhiLayout then initprocessLayout fill the avatar,
 * experience bar, per-category bars and coin and like counts from it. Both fill methods read
 * jlbean, so they run only after parsing in onSuccess. The pending request handle is kept so
 * onDestroy can cancel it.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.user.bean.ElfScoreConsist;
import com.zalnelix.phone.android.makeupsecond.user.bean.JinglingBean;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.LoadingViewProcess;
import com.zalnelix.phone.android.makeupsecond.view.NoPicProgressView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class JingChengzhang extends Activity{

	@ViewInject(R.id.cheng_grade)
	Button cheng_grade;
	
	@ViewInject(R.id.gradename_tv1)
	TextView gradename_tv;
	@ViewInject(R.id.jingling_gongxiao_layout)
	RelativeLayout gongxiao_layout;
	
	@ViewInject(R.id.jingling_back)
	ImageButton back;
	@ViewInject(R.id.oth_user_ava)
	ImageView oth_user_ava;
	
	@ViewInject(R.id.jifenguize)
	Button jifenguize;
	
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;	//加载页面
	
	@ViewInject(R.id.money_daren_rl)
	RelativeLayout money_daren_rl;
	
	@ViewInject(R.id.money_tv)
	TextView money_tv;
	@ViewInject(R.id.daren_tv)
	TextView daren_tv; 	
	 //精灵卡片信息
 	JinglingBean jlbean;
	@ViewInject(R.id.top_process)
	LinearLayout top_process;
	@ViewInject(R.id.score_max_tv)
	TextView score_max_tv;
	/**
	 * Taken from the "otherUID" and "avator" intent extras; uid goes into the request URL and
	 * avator is the avatar image URI, and either may be null.
	 */
	String uid;
	String avator;
	
	ImageLoader imageloader;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	// HttpUtils
			HttpHandler<String> jlinfoHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chengzhang);
		// Must run after setContentView so the @ViewInject fields resolve to views in this layout;
		// every listener below relies on them.
		ViewUtils.inject(this);
		imageloader = ImageLoader.getInstance();
		// Avatar images are cached in memory and on disk, decoded as RGB_565, and show white_no
		// while loading.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.white_no)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		uid = getIntent().getStringExtra("otherUID");
		avator = getIntent().getStringExtra("avator");
		Log.d("mytest", uid+"###"+avator);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		jifenguize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent tojifen = new Intent(JingChengzhang.this,JifenRule.class);
				startActivity(tojifen);
			}
		});
		// Started last, once the buttons are wired; the screen content is filled only when the
		// response arrives.
		JinglinginfolHttp();
	}
	/**
	 * 显示经验值
	 */
	private  void initJingyanzhiLayout() {
        // 显示网络中的图片

        imageloader.displayImage(avator, oth_user_ava, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Once the avatar loads, it is cropped to a circle by
                // UserPerHomePageActivity.toOvalBitmap and set as the view background rather than
                // its image source.
                super.onLoadingComplete(imageUri, view, loadedImage);  
                Bitmap imageDrawabletemp = UserPerHomePageActivity.toOvalBitmap(loadedImage);
                BitmapDrawable bd = new BitmapDrawable(imageDrawabletemp);

                ((ImageView) view).setBackgroundDrawable(bd);
            }
        });
		gongxiao_layout.setVisibility(View.VISIBLE);
		LoadingViewProcess process = (LoadingViewProcess) findViewById(R.id.process);
		TextView score_max_tv = (TextView) findViewById(R.id.score_max_tv);
		gradename_tv.setText(jlbean.elf_grade_name+"(经验值)");
		cheng_grade.setText(jlbean.elf_grade);
		// A null or zero score skips the division and shows an empty bar; otherwise the bar gets a
		// percentage, e.g. score 30 of max 120 gives 30 / 120 * 100 = 25.
		if(jlbean.elf_score != null && Float.parseFloat(jlbean.elf_score)!= 0){
			float avgVote = Float.parseFloat(jlbean.elf_score) / Float.parseFloat(jlbean.elf_score_max) *100 ;
			process.setSchedule(avgVote);
		}else{
			process.setSchedule(0f);
		}
		// Shows the raw pair, e.g. "30/120".
		score_max_tv.setText(jlbean.elf_score+"/"+jlbean.elf_score_max);
	}
	/** 
     * 圆角图片 
     */  
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
         float roundPx;  
         float left,top;
         float right,bottom;
         float dst_left,dst_top,dst_right,dst_bottom;
        // Portrait or square input keeps the top-left width × width square, e.g. 200×300 copies
        // source rect (0,0,200,200).
        if (width <= height) {
        	//如果宽比高要短的话 就取宽度作为圆的半径和左右右边
         
            left=0;
            top=0;
            right=width;
            bottom=width;
            height = width;  
            roundPx = width / 2;  
            dst_left = 0;  
            dst_top = 0;  
            dst_right = width;  
            dst_bottom = width;  
        } else {  
         
            // Landscape input is centred horizontally: for 300×200, clip = (300-200)/2 = 50, so
            // source rect (50,0,250,200) maps to a 200×200 output with radius 100. The division is
            // integer, so an odd difference loses half a pixel.
            float clip = (width - height) / 2;  
            roundPx = height / 2;  
            left = clip; 
            top = 0;  
            right = width - clip;  
            bottom = height;  
            width = height;  
            dst_left = 0;  
            dst_top = 0;  
            dst_right = height;  
            dst_bottom = height;  
              
        }  
  
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);  
        Canvas canvas = new Canvas(output);  
  
        final Paint paint = new Paint();  
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);  
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);  
        final RectF rectF = new RectF(dst);  
  
        paint.setAntiAlias(true);// 设置画笔无锯齿  
  
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas  
  
        // The circle is drawn first so that SRC_IN on the next draw combines the bitmap with it.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);   
  
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
        canvas.drawBitmap(bitmap, src, dst, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的Circle  
        return output;  
    }  

	
	/**
	 * 显示进度条
	 */
	private  void initprocessLayout() {
		// A null consist array adds no bars, but the coin and like counts below are still shown.
		if(jlbean.elf_score_consist != null){
			for(int i = 0;i<jlbean.elf_score_consist.length;i++){
				ElfScoreConsist bean = jlbean.elf_score_consist[i];
				LinearLayout chengzhang_process_item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chengzhang_process_item, null);
				LinearLayout process_comment = (LinearLayout)chengzhang_process_item.findViewById(R.id.process_comment);
				TextView comment_tv2  = (TextView)chengzhang_process_item.findViewById(R.id.comment_tv2);
				TextView comment_tv1  = (TextView)chengzhang_process_item.findViewById(R.id.comment_tv1);
				comment_tv1.setText(bean.elf_score_text);
				comment_tv2.setText(bean.elf_score_value);
				// Inserts 5a after the '#', so "#ff8800" becomes "#5aff8800", the eight-digit
				// #AARRGGBB form with 5a as alpha. This string goes to the bar view, and the three
				// identical section colours below give the bar one solid fill.
				String bColor = bean.elf_score_color_hex.replace("#", "#5a");
				NoPicProgressView progressView = new NoPicProgressView(this, bColor);
				int[] SECTION_COLORS = { Color.parseColor(bean.elf_score_color_hex),Color.parseColor(bean.elf_score_color_hex),
		                Color.parseColor(bean.elf_score_color_hex)};
				progressView.setSectionColors(SECTION_COLORS);
				// Every bar uses the overall elf_score_max as its maximum. The current value must
				// parse as an integer, so "12.5" would throw NumberFormatException.
				progressView.setMaxCount(Float.parseFloat(jlbean.elf_score_max));
				progressView.setCurrentCount(Integer.parseInt(bean.elf_score_value));
				process_comment.addView(progressView);
				// Rows are appended and never cleared, so each successful response adds another
				// set.
				top_process.addView(chengzhang_process_item);
			}
		}
		money_daren_rl.setVisibility(View.VISIBLE);
		money_tv.setText(jlbean.elf_coin);
		daren_tv.setText(jlbean.elf_like);
	}
	
	/**
	 * 请求精灵信息接口
	 * 
	 */
	public void JinglinginfolHttp() {
		String url ;
		url= HttpURLString.Jinglingchengzhang;
		try {
			// Fills the URL template. The first placeholder gets the UTF-8 encoded uid, or an
			// empty string when uid is null; the second always gets an empty string. If encoding
			// throws, the unformatted template is sent.
			url = MessageFormat.format(url,(uid == null) ? "" : URLEncoder.encode(uid, "UTF-8"), "");
			Log.d("liufeng", "jinglingurl"+url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The 20000 ms argument sets the timeout, and a cache expiry of 0 makes cached GET
		// responses expire at once.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		jlinfoHandler = http.send(
				HttpRequest.HttpMethod.GET,
				url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						loading_layout.setVisibility(View.GONE);
					}

					@Override
					public void onStart() {
						// The loading layout stays visible from the start until onSuccess or
						// onFailure hides it.
						loading_layout.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loading_layout.setVisibility(View.GONE);
						// Parsing must come before both layout calls, which read jlbean; the
						// experience section is filled before the per-category bars.
						jlbean =AnalysisJsonUtil.getJingBeanFromJSON(responseInfo.result);
						Log.d("mytest", "arg0.result"+responseInfo.result);
						initJingyanzhiLayout();
						initprocessLayout();
					}
				});
	}

	@Override
	protected void onDestroy() {
		if(jlinfoHandler!=null)
		{
			// Cancels any request still running when the screen closes.
			jlinfoHandler.cancel();
		}

		super.onDestroy();
	}
}
