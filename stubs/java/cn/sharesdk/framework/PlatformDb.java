// Stand-in for the ShareSDK service: the stored account of a platform, always empty here.
package cn.sharesdk.framework;

public class PlatformDb {
	/**
	 * ShareSDK returns the authorized user's id here.
	 */
	public String getUserId() {
		return "";
	}
}
