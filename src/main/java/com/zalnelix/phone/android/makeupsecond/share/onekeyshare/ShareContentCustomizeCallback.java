package com.zalnelix.phone.android.makeupsecond.share.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 
 * Title: ShareContentCustomizeCallback
 * 
 * Description: 自定义分享内容回调
 */
public interface ShareContentCustomizeCallback {
	/**
	 * 
	 * @param snsPlatform
	 *            分享平台
	 * @param paramsToShare
	 *            要分享的内容
	 */
	public void onShare(Platform snsPlatform, Platform.ShareParams paramsToShare);
}
