/*
 * Lets the user bind or unbind Sina Weibo and Tencent Weibo accounts through ShareSDK, showing
 * each platform's state as a radio-box image. On start the SDK is initialised, and every platform
 * that is already valid gets the ok image. A tap on a platform row maps the row id to a Platform:
 * a valid one asks for confirmation and then removes the account, and an invalid one starts
 * authorization with a listener. The listener turns its callbacks into Messages for a Handler,
 * which updates the image or removes the account and shows a toast.
 */
package com.zalnelix.phone.android.makeupsecond.more.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.util.Logger;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;

import java.util.HashMap;

/**
 * 账号绑定
 *
 */
public class AccountBindingSetting extends BaseActivity implements View.OnClickListener {

	// 绑定状态显示
	private ImageView imgSina;
	private ImageView imgTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity_account_binding_setting);
		init();
	}

	/**
	 * 初期化画面情报
	 */
	private void init() {
		this.setTitle("绑定公共账号");
		this.initTitleBackView();

		imgSina = (ImageView) findViewById(R.id.img_sina_flag);
		View layoutSina = findViewById(R.id.layout_sina);
		layoutSina.setOnClickListener(this);
		imgTencent = (ImageView) findViewById(R.id.img_tencent_flag);
		View layoutTencent = findViewById(R.id.layout_tencent);
		layoutTencent.setOnClickListener(this);
		// 初期化授权插件
		initshareSDK();
	}

	/**
	 * 初始化ShareSDK，并显示已授权平台的状态
	 */
	private void initshareSDK() {
		// initSDK comes first so that the later getPlatformList and getPlatform calls run on an
		// initialised SDK.
		ShareSDK.initSDK(this);
		Platform[] tps = ShareSDK.getPlatformList(this);
		for (Platform plat : tps) {
			// Only platforms whose isValid is true change their image here; the others keep
			// whatever the layout shows.
			if (plat.isValid()) {
				// 已授权
				ImageView img = getView(plat);
				if (img != null) {
					img.setImageResource(R.drawable.comm_radiobox_ok);
				}
			}
		}
	}

	/**
	 * 得到图标View
	 * @param plat 授权平台
	 * @return 对应的图标View，没有时为null
	 */
	private ImageView getView(Platform plat) {

		ImageView view = null;

		if (plat != null) {
			String name = plat.getName();
			if (name != null) {
				if (SinaWeibo.NAME.equals(name)) {
					// 新浪微博
					view = imgSina;
				} else if (TencentWeibo.NAME.equals(name)) {
					// 腾讯微博
					view = imgTencent;
				}
			}
		}
		// Returns null for a null platform, a null name or any platform other than the two weibos,
		// so callers check for null before setting an image.
		return view;
	}

	/**
	 * 绑定/取消绑定画面，按钮操作
	 * 
	 * @param v
	 *            View
	 */
	@Override
	public void onClick(final View v) {

		// 取得点击图标对应的授权信息
		final Platform plat = getPlatform(v.getId());
		// getPlatform returns null for any view id other than the two layout rows, and in that
		// case the tap does nothing.
		if (plat != null) {
			if (plat.isValid()) {
				// 该第三方平台已授权
				// 解绑

				// 弹出解绑提示对话框
				CommonDialog dialog = new CommonDialog(this);
				dialog.setTitle("温馨提示");
				dialog.setMessage("您确定要取消绑定吗？");
				dialog.setPositiveBtnTxt("确定");
				dialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消账号授权接口
						plat.removeAccount();
						// The row is checked again through v's id, captured as final, to pick
						// which image shows the cancelled state.
						if (R.id.layout_sina == v.getId()) {
							imgSina.setImageResource(R.drawable.comm_radiobox_cancel);
						} else if (R.id.layout_tencent == v.getId()) {
							imgTencent.setImageResource(R.drawable.comm_radiobox_cancel);
						}
						dialog.dismiss();
					}
				});
				dialog.setCancelBtnTxt("取消");
				dialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				// 弹出绑定画面
				ShareSDK.getPlatform(this, SinaWeibo.NAME).SSOSetting(true);// 开启不使用SSOed 授权方式
				// The listener is set before showUser so that its callbacks report the outcome of
				// this authorization.
				plat.setPlatformActionListener(new MyPlatformActionListener());
				plat.showUser(null);
			}
		}

	}

	/**
	 * 取得绑定平台授权信息
	 * 
	 * @param vid
	 *            View ID
	 * @return Platform 授权信息
	 */
	private Platform getPlatform(int vid) {
		String name = null;

		switch (vid) {

		case R.id.layout_sina:
			// 新浪微博
			name = SinaWeibo.NAME;
			break;

		case R.id.layout_tencent:
			// 腾讯微博
			name = TencentWeibo.NAME;
			break;
		default:
			break;
		}

		if(name != null) {
			return ShareSDK.getPlatform(this, name);
		}

		return null;
	}

	/**
	 * 授权状态Listener
	 *
	 */
	private class MyPlatformActionListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform plat, int action) {
			// arg1 codes the outcome for handler (1 complete, 2 error, 3 cancel), arg2 carries the
			// action and obj carries the platform.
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
			handler.sendMessage(msg);
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			Logger.i(t.getMessage());
			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = plat;
			handler.sendMessage(msg);
		}

	};

	/**
	 * Created as a field, so it runs on the thread that builds the activity; the listener
	 * callbacks reach the views only through messages to this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Platform plat = (Platform) msg.obj;
			switch (msg.arg1) {
			case 1: {
				// 成功
				AccountBindingSetting.this.toastShort("绑定成功");
				ImageView img = getView(plat);
				if (img != null) {
					Logger.i("绑定成功了");
					img.setImageResource(R.drawable.comm_radiobox_ok);
				}
			}
				break;
			case 2: {
				// 失败
				AccountBindingSetting.this.toastShort("绑定失败");
				// 移除授权状态和本地缓存
				plat.removeAccount();
			}
				break;
			case 3: {
				// A cancelled authorization also clears the account, so the row stays unbound.
				AccountBindingSetting.this.toastShort("取消绑定");
				// 移除授权
				plat.removeAccount();
			}
				break;
			default:
				break;
			}
		}
	};

}
