// Stand-in for the ShareSDK service: no account can sign in and nothing goes over the network;
// a share is handed back to the listener as done, on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;
	private static final int ACTION_GETTING_FRIEND_LIST = 2;
	private static final int ACTION_FOLLOWING_USER = 6;
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_CUSTOMER = 0x00010000;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores the flag; in ShareSDK, true stops sign-in through the platform's installed client.
	 */
	public void SSOSetting(boolean disabled) {
	}

	/**
	 * Always false; ShareSDK gives true once an account is authorized.
	 */
	public boolean isValid() {
		return false;
	}

	public void removeAccount() {
	}

	public PlatformDb getDb() {
		return db;
	}

	public void showUser(String account) {
		fail(ACTION_USER_INFOR);
	}

	public void followFriend(String account) {
		fail(ACTION_FOLLOWING_USER);
	}

	public void listFriend(int count, int page, String account) {
		fail(ACTION_GETTING_FRIEND_LIST);
	}

	public void customerProtocol(String url, String method, short action, HashMap<String, Object> values, HashMap<String, String> files) {
		fail(ACTION_CUSTOMER | (action & 0xffff));
	}

	/**
	 * Posts onComplete with the public fields of params by name, instead of sending them as
	 * ShareSDK does.
	 */
	public void share(ShareParams params) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		for (Field field : params.getClass().getFields()) {
			try {
				values.put(field.getName(), field.get(params));
			} catch (IllegalAccessException e) {
			}
		}
		post(ACTION_SHARE, values, null);
	}

	private void fail(int action) {
		post(action, null, new IllegalStateException("No account is signed in to " + name));
	}

	private void post(final int action, final HashMap<String, Object> values, final Throwable error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PlatformActionListener l = listener;
				if (l == null) {
					return;
				}
				if (error != null) {
					l.onError(Platform.this, action, error);
				} else {
					l.onComplete(Platform.this, action, values);
				}
			}
		});
	}

	public static class ShareParams {
		public String title;
		public String text;
		public String imagePath;
		public String imageUrl;
		public String url;
		public String address;
	}
}
