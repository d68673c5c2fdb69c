// Stand-in for the ShareSDK service: hands out one platform object per platform name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.LinkedHashMap;

public class ShareSDK {
	private static final LinkedHashMap<String, Platform> platforms = new LinkedHashMap<String, Platform>();

	/**
	 * Ignores context and reads no configuration, unlike ShareSDK; only these five platforms ever
	 * exist.
	 */
	public static synchronized void initSDK(Context context) {
		if (platforms.isEmpty()) {
			Platform[] list = { new SinaWeibo(), new TencentWeibo(), new QZone(), new Wechat(), new WechatMoments() };
			for (Platform plat : list) {
				platforms.put(plat.getName(), plat);
			}
		}
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		initSDK(context);
		return platforms.get(name);
	}

	public static synchronized Platform[] getPlatformList(Context context) {
		initSDK(context);
		return platforms.values().toArray(new Platform[platforms.size()]);
	}
}
