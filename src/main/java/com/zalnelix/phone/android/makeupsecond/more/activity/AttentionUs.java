/*
 * Shows a page with two buttons that follow or unfollow fixed official accounts on Sina Weibo and
 * Tencent Weibo through ShareSDK. On start it asks each platform that is already authorized
 * whether the account is followed. After that, each click follows or unfollows depending on that
 * button's current label. Every platform result reaches MyPlatformActionListener, which packs it
 * into a Message (arg1 = outcome, arg2 = action, obj = platform, optional "json" bundle) and posts
 * it to handler. The handler sets the button label and stores the follow flag in preferences; the
 * labels are the only follow state the click logic reads.
 */
package com.zalnelix.phone.android.makeupsecond.more.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.share.common.CustomerFunction;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.JsonUtils;
import com.zalnelix.phone.android.makeupsecond.util.Logger;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;

import java.util.HashMap;

/**
 * "关注我们"页面
 */

public class AttentionUs extends BaseActivity implements View.OnClickListener {
	private static final String SINA_WEIBO_ACCOUNT = "ExampleMakeupOfficial"; //官方新浪微博账号
	private static final String TENCENT_WEIBO_ACCOUNT = "examplemakeupofficial"; //官方腾讯微博账号
	private Button btnAttentionSina; //关注新浪微博按钮
	private Button btnAttentionTencent; //关注腾讯微博按钮
	/**
	 * Preference keys that handler sets to true after a follow and to false after an unfollow;
	 * renaming either key would stop earlier stored values from being found.
	 */
	private static final String PREF_ATTENTION_US_SINAWEIBO = "pref_attention_us_sinaweibp";
	private static final String PREF_ATTENTION_US_TENCENTWEIBO = "pref_attention_us_tencentweibo";
	
	/**
	 * 微博平台接口操作默认监听
	 */
	private MyPlatformActionListener platformActionListener = new MyPlatformActionListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity_attention_us);
		
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		
		initViews();
		
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		setTitle("化妆宝典");
		initTitleBackView();
		btnAttentionSina = (Button) findViewById(R.id.btn_attention_sina);
		btnAttentionTencent = (Button) findViewById(R.id.btn_attention_tencent);

		btnAttentionSina.setOnClickListener(this);
		btnAttentionTencent.setOnClickListener(this);
		
		//判断是否已关注官方微博
		ShareSDK.initSDK(this);
		Platform[] platforms = ShareSDK.getPlatformList(this);
		for (Platform plat : platforms) {
			if(plat.isValid()) {
				if(SinaWeibo.NAME.equals(plat.getName())) {
					CustomerFunction.getInstance(this).isFollowFreindAtSinaWeibo(plat, SINA_WEIBO_ACCOUNT, platformActionListener);
				}
				if(TencentWeibo.NAME.equals(plat.getName())) {
					CustomerFunction.getInstance(this).isFollowFriendAtTencentWeibo(plat, TENCENT_WEIBO_ACCOUNT, platformActionListener);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		String platformName; 
		String accountZH = SINA_WEIBO_ACCOUNT; //官方新浪微博账号
		String accountEH = TENCENT_WEIBO_ACCOUNT; //官方腾讯微博账号
		Platform platform; 
		ShareSDK.initSDK(this);
		
		// The choice between follow and unfollow rests on the visible label: exactly "关注" means
		// follow, and any other text, such as "取消关注", means unfollow.
		switch (id) {
		case R.id.btn_attention_sina: //"关注新浪微博官方微博"按钮
			if("关注".equals(btnAttentionSina.getText())) {
				//如果是未关注状态，则可关注
				platformName = SinaWeibo.NAME;
				platform = ShareSDK.getPlatform(this, platformName);
				// The listener is attached before followFriend so the result of the call is
				// delivered to handler.
				platform.SSOSetting(true);
				platform.setPlatformActionListener(platformActionListener);
				platform.followFriend(accountZH);
			} else {
				// Unfollow goes through CustomerFunction, which reports to the same listener;
				// handler recognises it when the low 16 bits of the action are 3 or 4.
				CustomerFunction.getInstance(this).destroyFriendShipAtSinaWeibo(accountZH, platformActionListener);
			}
			break;
			
		case R.id.btn_attention_tencent: //"关注腾讯微博官方微博"按钮
			if("关注".equals(btnAttentionTencent.getText())) {
				platformName = TencentWeibo.NAME;
				platform = ShareSDK.getPlatform(this, platformName);
				platform.setPlatformActionListener(platformActionListener);
				platform.followFriend(accountEH);
			} else {
				CustomerFunction.getInstance(this).destroyFriendShipAtTencentWeibo(accountEH, platformActionListener);
			}
		
			break;
		}
	}
	
	/**
	 * 在主线程处理平台接口回调结果，更新按钮状态并提示用户
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Platform plat = (Platform) msg.obj;
			
			int action = msg.arg2;
			// arg1 holds the outcome code: 1 from onComplete, 2 from onError and 3 from onCancel;
			// arg2 holds the action passed in by the SDK or by CustomerFunction.
			switch(msg.arg1) {
			case 1: { //成功
				switch(action) {
				case 1: //授权成功
					toastShort("授权成功");
					break;
					
				case 6: //关注成功
					toastShort("关注成功");
					if(SinaWeibo.NAME.equals(plat.getName())) {
						btnAttentionSina.setText("取消关注");
						PreferenceUtil.getAgency(AttentionUs.this).updateSetting(AttentionUs.this, PREF_ATTENTION_US_SINAWEIBO, true);
					} else if(TencentWeibo.NAME.equals(plat.getName())) {
						btnAttentionTencent.setText("取消关注");
						PreferenceUtil.getAgency(AttentionUs.this).updateSetting(AttentionUs.this, PREF_ATTENTION_US_TENCENTWEIBO, true);
					}
					break;
					
				default:
					// Actions other than 1 and 6 are compared by their low 16 bits read as a
					// signed short; for example 0x10003 (65539) becomes 3 and is handled as an
					// unfollow, while 0x18000 becomes -32768 and matches no case.
					action = (short)(action & 0x0000ffff); //取低16位作为自定义操作码
					switch(action) {
					case 3: //取消关注
					case 4: //取消关注
						toastShort("取消关注成功");
						if(SinaWeibo.NAME.equals(plat.getName())) {
							btnAttentionSina.setText("关注");
							PreferenceUtil.getAgency(AttentionUs.this).updateSetting(AttentionUs.this, PREF_ATTENTION_US_SINAWEIBO, false);
						} else if(TencentWeibo.NAME.equals(plat.getName())) {
							btnAttentionTencent.setText("关注");
							PreferenceUtil.getAgency(AttentionUs.this).updateSetting(AttentionUs.this, PREF_ATTENTION_US_TENCENTWEIBO, false);
						}
						break;
					case 1:  //判断是否关注新浪微博官方微博
						// The "json" string exists only on results that came through onComplete;
						// the reply must contain a "target" object, and its "followed_by" value
						// picks the label.
						String jsonSinaWeibo = msg.getData().getString("json");
						boolean isFollowSinaWeibo = JSONUtil.strToJson(jsonSinaWeibo).optJSONObject("target").optBoolean("followed_by");
						if(isFollowSinaWeibo) {
							btnAttentionSina.setText("取消关注");
						} else {
							btnAttentionSina.setText("关注");
						}
						Logger.i("新浪微博关注关系接口返回值：" + jsonSinaWeibo);
						break;
						
					case 2: //判断是否关注腾讯微博官方微博
						String jsonTencent = msg.getData().getString("json");
						// The Tencent reply is read from the "data" object, keyed by the account
						// name itself; a missing key gives false, so the label becomes "关注".
						boolean isFollowTencenWeibo = JSONUtil.strToJson(jsonTencent).optJSONObject("data").optBoolean(TENCENT_WEIBO_ACCOUNT);
						if(isFollowTencenWeibo) {
							btnAttentionTencent.setText("取消关注");
						} else {
							btnAttentionTencent.setText("关注");
						}
						Logger.i("腾讯微博关注关系接口返回值： " + jsonTencent);
						break;
					}
					break;
				}
				
				break;
				
			}
			// A cancelled action only shows a toast; labels and stored flags stay as they were.
			case 3: //取消
				toastShort("取消");
				break;
				
			case 2: { //失败
				switch(action) {
				case 6: //关注操作返回错误时按已关注处理
					toastShort("关注成功");
					if(SinaWeibo.NAME.equals(plat.getName())) {
						btnAttentionSina.setText("取消关注");
						PreferenceUtil.getAgency(AttentionUs.this).updateSetting(AttentionUs.this, PREF_ATTENTION_US_SINAWEIBO, true);
					} else if(TencentWeibo.NAME.equals(plat.getName())) {
						btnAttentionTencent.setText("取消关注");
						PreferenceUtil.getAgency(AttentionUs.this).updateSetting(AttentionUs.this, PREF_ATTENTION_US_TENCENTWEIBO, true);
					}
					break;
				default:
					// Error results for unfollow are treated like successful ones: the label goes
					// back to "关注" and the stored flag becomes false.
					action = (short)(action & 0x0000ffff); //取低16位作为自定义操作码
					switch(action) {
					case 3: //取消关注
					case 4: //取消关注
						toastShort("取消关注成功");
						if(SinaWeibo.NAME.equals(plat.getName())) {
							btnAttentionSina.setText("关注");
							PreferenceUtil.getAgency(AttentionUs.this).updateSetting(AttentionUs.this, PREF_ATTENTION_US_SINAWEIBO, false);
						} else if(TencentWeibo.NAME.equals(plat.getName())) {
							btnAttentionTencent.setText("关注");
							PreferenceUtil.getAgency(AttentionUs.this).updateSetting(AttentionUs.this, PREF_ATTENTION_US_TENCENTWEIBO, false);
						}
						break;
					}
					break;
				}
				
				break;
			}
		}
		}
	};
	
	/**
	 * 云组件接口默认操作回调监听
	 */
	private class MyPlatformActionListener implements PlatformActionListener {
		
		@Override
		public void onCancel(Platform plat, int action) {
			// Each callback builds a fresh Message and posts it to handler, so views are changed
			// only in handleMessage on the handler's thread.
			Message msg = new Message();
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = plat;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = plat;
			
			Bundle data = new Bundle();
			JsonUtils ju = new JsonUtils();
			// The result map is turned into a JSON string and carried under "json", which handler
			// parses for the follow-status queries.
			String json = ju.fromHashMap(res);
			data.putString("json", json);
			msg.setData(data);
			
			handler.sendMessage(msg);
		}
		
		@Override
		public void onError(Platform plat, int action, Throwable t) {
			// Only the error message is logged; no bundle is attached here, so the error branch of
			// handler reads nothing but the platform and the action.
			Logger.i(t.getMessage());
			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = plat;
			handler.sendMessage(msg);
		}
	}
}
