/*
 * Share callback that adjusts the share type just before content goes to WeChat. For WeChat
 * friends and WeChat Moments it sets shareType to 4 on the outgoing parameters, and other
 * platforms pass through unchanged.
 */
package com.zalnelix.phone.android.makeupsecond.share.common;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zalnelix.phone.android.makeupsecond.share.onekeyshare.ShareContentCustomizeCallback;

/**
 * 
 * Title: MakeupShareContentCustomizeCallback
 * 
 * Description: 自定义分享内容回调
 */
public class MakeupShareContentCustomizeCallback implements
		ShareContentCustomizeCallback {

	/**
	 * 
	 * @param snsPlatform
	 *            分享平台
	 * @param paramsToShare
	 *            要分享的内容
	 */
	@Override
	public void onShare(Platform snsPlatform, Platform.ShareParams paramsToShare) {
		if (Wechat.NAME.equals(snsPlatform.getName())) { // 如果是微信分享
			// The cast assumes ShareSDK passes the WeChat-specific ShareParams subclass for this
			// platform; otherwise it throws ClassCastException.
			Wechat.ShareParams sp = (Wechat.ShareParams) paramsToShare;
			sp.shareType = 4;
		} else if (WechatMoments.NAME.equals(snsPlatform.getName())) {// 微信朋友圈
			WechatMoments.ShareParams sp = (WechatMoments.ShareParams) paramsToShare;
			sp.shareType = 4;
		}

	}

}
