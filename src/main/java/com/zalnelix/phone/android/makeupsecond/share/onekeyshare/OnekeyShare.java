/*
 * Collects share content through setters, then show sends it straight to one ShareSDK platform.
 * show initialises the SDK and looks up the platform by name, Wechat when none is set. It fills a
 * ShareParams of the matching type, lets the optional customize callback edit it, then attaches
 * the result listener and calls share. Setters can be called in any order and only take effect at
 * the next show.
 */
package com.zalnelix.phone.android.makeupsecond.share.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 
 * Title: OnekeyShare
 * 
 * Description: 一键分享
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String imagePath;
	private String imageUrl;
	private String url;
	private String address;
	private String flag;
	private String platform;
	private boolean silent;
	private boolean disableSSO;
	private int notifyIcon;
	private String notifyTitle;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setNotification(int icon, String title) {
		notifyIcon = icon;
		notifyTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		ShareSDK.initSDK(context);
		// A null platform name means Wechat.
		String name = platform != null ? platform : Wechat.NAME;
		Platform plat = ShareSDK.getPlatform(context, name);
		// When getPlatform gives no platform, nothing is shared and the callback is never called.
		if (plat == null) {
			return;
		}
		if (disableSSO) {
			// Once disableSSOWhenAuthorize has been called, the flag stays on for every later
			// show.
			plat.SSOSetting(true);
		}

		Platform.ShareParams sp;
		// Wechat and WechatMoments get their own ShareParams subclasses; any other platform gets
		// the base type.
		if (Wechat.NAME.equals(name)) {
			sp = new Wechat.ShareParams();
		} else if (WechatMoments.NAME.equals(name)) {
			sp = new WechatMoments.ShareParams();
		} else {
			sp = new Platform.ShareParams();
		}
		sp.title = title;
		sp.text = text;
		sp.imagePath = imagePath;
		sp.imageUrl = imageUrl;
		sp.url = url;
		sp.address = address;
		if (customizeCallback != null) {
			// Runs after the fields are filled, so it can override any of them, and it receives
			// the target platform.
			customizeCallback.onShare(plat, sp);
		}

		// Set before share so results reach the callback; a null callback leaves the platform
		// without a listener.
		plat.setPlatformActionListener(callback);
		plat.share(sp);
	}
}
