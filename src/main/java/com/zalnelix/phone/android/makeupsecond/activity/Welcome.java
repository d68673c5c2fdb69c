/*
 * Serves as the app's launch screen. It shows the welcome image and version text, then reads the
 * launching intent. If the "exit" extra is "1" it only closes itself. Otherwise it sets up
 * statistics reporting, the update checker and the push service, clears stored push messages, and
 * picks the next screen. A push deep link opens its target on top of MainActivity. A first install
 * goes to the guide. Any other launch fetches an ad, then opens the ad screen, MainActivity or
 * login after 1.5 s. A FINISHWEL broadcast closes the screen, and the device id is posted on every
 * launch.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bbdtek.gather.ums.UmsAgent;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.StartupHook;
import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.analysis.utils.PullServerDb;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.index.activity.AdActivity;
import com.zalnelix.phone.android.makeupsecond.index.activity.GuideActivity;
import com.zalnelix.phone.android.makeupsecond.index.bean.AdBean;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginFirstActivity;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.GlobalContext;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.update.business.AppUpdate;

import org.apache.http.protocol.HTTP;

import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.HashMap;

public class Welcome extends BaseActivity{
	/**
	 * Broadcast action that closes this screen; initReceiver registers MyReceiver for it, so a
	 * later screen can dismiss the welcome screen once it has taken over.
	 */
	public static final String FINISHWEL="finishwelcome";
	private Handler handler=new Handler();
	/**
	 * Push deep link from the "url" extra; parsePullMessage strips the scheme and rewrites this
	 * field in place.
	 */
	private String url;;

	private String msg_id;
	private PullServerDb pullDb=null;

	@ViewInject(R.id.adv_img)
	ImageView BaiduLogo;
	@ViewInject(R.id.welcome_image)
	ImageView welcome_image;
	@ViewInject(R.id.version)
	TextView version;
	String exit=null;
	/**
	 * Request code passed to startActivityForResult in goLogin and matched again in
	 * onActivityResult.
	 */
	private int LOGIN_FLAG=1000;

	String mimeIds="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		ViewUtils.inject(this);
		BaiduLogo.setVisibility(View.VISIBLE);;
		url=null;
		msg_id=null;
		
		version.setText("v"+StringUtil.getVersion(this));
		version.setText("百度手机助手独家首发");
		SoftReference<Bitmap> soft=BitmapUtil.readBitMap(this, R.drawable.welcome);
		Bitmap bitmap=soft.get();
		welcome_image.setImageBitmap(bitmap);
		// The exit extra must be read before the branch below; when it is "1" all initialisation
		// and routing are skipped, but the receiver and device post further down still run.
		getIntentInfo();
		if("1".equals(exit))
			this.finish();
		else
		{
			//初始化统计参数
			UmsAgent.setBaseURL("http://stats.example:83/index.php?");
			UmsAgent.update(this);
			UmsAgent.setDefaultReportPolicy(this, 1);
			UmsAgent.postClientData(this);

			AppUpdate.getInstance(this).init(getString(R.string.Pull_app_id), R.drawable.icon_small);
			// The push manager is kept in GlobalContext, so it is only built and started when none
			// exists yet.
			initPullService();	

			pullDb=new PullServerDb(this);
			// Purges stored push messages; the iscleared flag gates the purge so it is skipped
			// while the flag stays set.
			if(!iscleared)
			{
				pullDb.CleanALLPushMsg();
				iscleared = true;
			}	

			//启动统计数据
			StartupHook.getInstance(this).SendMsg();

			// Both extras are null on a normal launch, which makes parsePullMessage take the
			// guide/ad route instead of the deep-link route.
			url=getIntent().getStringExtra("url");
			msg_id=getIntent().getStringExtra("msg_id");
			parsePullMessage();
		}
		// Registered in both branches, including the exit case, and unregistered in onDestroy.
		mr=new MyReceiver();
		initReceiver();
	

		
		 mimeIds=Utils.getDeviceID(this);
		 postIds(mimeIds);
		
	}
	
	/**
	 * Posts the device id as form field "imie" with a 20 s timeout and the app version appended to
	 * the URL; the outcome is only logged and never retried or waited for.
	 */
	private void postIds(String ids)
	{
		String path=HttpURLString.DEVICECODE;
		HttpUtils httpUtils=new HttpUtils(20*1000);
		RequestParams params=new RequestParams(HTTP.UTF_8);
		params.addBodyParameter("imie", ids);
		path=StringUtil.addUrlVersion(this, path);
		httpUtils.send(HttpRequest.HttpMethod.POST,path,params,new RequestCallBack<String>()
				{

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.d("mytest", "记录设备码失败"+arg0+arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						
						Log.d("mytest", arg0.result);
					}
			
				});
		
	}

	MyReceiver mr;

	/**
	 * Finishes the welcome screen on any broadcast matching its filter, whatever the intent
	 * carries.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Welcome.this.finish();
		}

	}
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISHWEL);
		registerReceiver(mr, filter);

	}

	/**
	 * Started for a result so that onActivityResult can continue to MainActivity after a
	 * successful login.
	 */
	public void goLogin() {
		Intent intent = new Intent(this, UserLoginFirstActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, LOGIN_FLAG);
	}
	
	/**
	 * Any exception while reading the extra is swallowed, leaving exit null so onCreate follows
	 * the normal startup path.
	 */
	public void getIntentInfo(){
		try{
			exit = getIntent().getStringExtra("exit");
		}catch(Exception e){
		}

	}

	private void parsePullMessage()
	{
		//推送url处理
		if(url==null||"".equals(url)||!url.startsWith("makeup:"))
		{
			// The first-install mark is set before the guide is scheduled, so the next launch goes
			// to the ad request instead.
			if(StringUtil.isFirstInstall(this))
			{
				StringUtil.setOnFirst(this);
				initGuideActivity();
			}
			else
			{
				httpAd();
			}
		}
		else
		{
			// Marks the pushed message as read in the local push database before its target is
			// opened.
			if(msg_id!=null)
				pullDb.cleanMsgUnreadedFlag(msg_id);


			HashMap<String,String> map=new HashMap<String, String>();

			url=url.replace("makeup://","");
			String[] quchong=url.split("\\?");
			if(quchong!=null&&quchong.length>=1)
			{
				String module_name=quchong[0];
				if(quchong.length>1)
				{
					String[] skey_vs=quchong[1].split("&");
					for(int i=0;i<skey_vs.length;i++)
					{
						if(skey_vs==null)
						{
							continue;
						}
						// A pair with no "=" or an empty value is dropped, and "a=b=c" stores only
						// a -> b; a repeated key keeps its last value.
						String[] ksv=skey_vs[i].split("=");
						if(ksv!=null&&ksv.length>=2)
						{
							map.put(ksv[0], ksv[1]);
						}
					}
				}
				Intent intent=null;
				if("article".equals(module_name))
				{
					intent=new Intent();
					intent.setClassName(this,"com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity");
					intent.putExtra("aid", map.get("id"));
					if("mzcl".equals(map.get("module")))
						intent.putExtra("module","美妆潮流");
					else if("hzhl".equals(map.get("module")))
						intent.putExtra("module","化妆护理");
					else if("fsdp".equals(map.get("module")))
						intent.putExtra("module","服饰搭配");
					else if("nszq".equals(map.get("module")))
						intent.putExtra("module","男士专区");
				}
				else if("activity".equals(module_name))
				{
					if(map.get("url")!=null)
					{
						intent=new Intent();
						intent.setClassName(this,"com.zalnelix.phone.android.makeupsecond.activity.NomalWebActivity");
						// The target address arrives URL-encoded inside the query string, so it is
						// decoded before being handed to the web screen.
						intent.putExtra("url", URLDecoder.decode(map.get("url")));
					}
					else if(map.get("id")!=null)
					{
						intent=new Intent();
						intent.setClassName(this,"com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity");
						intent.putExtra("activityID", map.get("id"));
						this.finish();
					}


				}
				else if("update".equals(module_name))
				{
					intent=new Intent(this,MainActivity.class);
					intent.putExtra("action","checkupdate");
				}
				else if("ask".equals(module_name))
				{
					intent=new Intent();
					intent.setClassName(this,"com.zalnelix.phone.android.makeupsecond.ask.activity.AskDetail");
					intent.putExtra("question_id", map.get("id"));
					this.finish();
				}

				// MainActivity is started first so the target sits above it and Back returns to
				// the main screen; an unknown module name leaves intent null and nothing is
				// started.
				if(intent!=null)
				{
					Intent intentTemp=new Intent(this,MainActivity.class);
					this.startActivity(intentTemp);

					this.startActivity(intent);
					this.finish();
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login moves on; a cancelled login returns here without starting
		// MainActivity.
		if(requestCode==LOGIN_FLAG&&resultCode==Activity.RESULT_OK)
		{
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Cache expiry 0 makes every launch fetch fresh data, and the pattern has no placeholders, so
	 * formatting leaves the path unchanged. A failed request or an empty result falls back to
	 * initMainActivity; otherwise only the first ad is shown.
	 */
	public void httpAd() {
		String path = "http://ads.example/new/api/index.php/adv_api/start";
		MessageFormat mff = new MessageFormat(path);
		path = mff.format(new Object[] { "" });
		HttpUtils httpUtils = new HttpUtils(20 * 1000);
		httpUtils.configDefaultHttpCacheExpiry(0);
		path = StringUtil.addUrlVersion(this, path);
		httpUtils.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

			@Override
			public void onStart(){
				super.onStart();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				initMainActivity();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				AdBean[] bean=AnalysisJsonUtil.getAdInfo(arg0.result);
				if(bean==null||bean.length==0)
					initMainActivity();
				else
					initAdActivity(bean[0]);

			}
		});
	}
	/**
	 * Waits 1.5 s so the welcome image stays visible, then hands the ad bean to AdActivity as an
	 * intent extra.
	 */
	private void initAdActivity(final AdBean bean){
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(Welcome.this,AdActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		}, 1500);
	}
	/**
	 * A non-empty stored "login_userid" counts as logged in and goes straight to MainActivity; an
	 * empty or missing one opens the login screen.
	 */
	private void initMainActivity(){
		uid= PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		if(uid!=null&&!"".equals(uid)){
			handler.postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(Welcome.this,MainActivity.class);
					startActivity(intent);
				}
			}, 1500);
		}else{
			handler.postDelayed(new Runnable() {
				public void run() {
					goLogin();
				}
			}, 1500);
		}

	}
	private void initGuideActivity(){
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(Welcome.this, GuideActivity.class);
				startActivity(intent);
			}
		}, 1500);
	}
	
	private void initPullService()
	{
		if(GlobalContext.getInstance().getPullServiceManager()==null)
		{
			ServiceManager pullManager=new ServiceManager(this);
			GlobalContext.getInstance().setPullServiceManager(pullManager);
			//回调Activity的全名
			GlobalContext.getInstance().getPullServiceManager().setCallBackClass("com.zalnelix.phone.android.makeupsecond.activity.Welcome");
			GlobalContext.getInstance().getPullServiceManager().setCallBackPackage("com.zalnelix.phone.android.makeup");
			//通知栏上图标
			GlobalContext.getInstance().getPullServiceManager().setNotificationIcon(R.drawable.icon_small);
			//url前缀
			GlobalContext.getInstance().getPullServiceManager().setUrlPrefix("makeup://");
			//启动推送服务
			String setstr= PreferenceUtil.getAgency(this).getShared(this, "user_notice_set","");
			// The push service starts when "user_notice_set" is unset or "true"; any other stored
			// value, such as "false", leaves it stopped.
			if(setstr==null||setstr.equals(""))
				GlobalContext.getInstance().getPullServiceManager().startService();
			else if(setstr.equals("true"))
				GlobalContext.getInstance().getPullServiceManager().startService();
		}
	}

	/**
	 * Removing pending callbacks keeps a delayed runnable from launching the next screen after
	 * this one is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pullDb !=null){
			pullDb.closeDB();
		}
		if (null != mr) {
			PreferenceUtil.getAgency(this).unRegister(this, mr);
		}

		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Back is consumed so the user cannot leave the launch screen during routing; other keys get
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else return super.onKeyDown(keyCode, event);
	}
}
