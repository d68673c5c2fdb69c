/*
 * Sends analytics events, each carrying app and device identity together with a name, type and
 * detail. A single instance caches the identity fields. Each send copies them into a new message
 * and starts a thread that posts the message to the server when the network is available. A
 * message that is not sent, or not confirmed, is saved locally through CollectedInfoUtil. The save
 * runs while holding both an in-process monitor from GlobalCache and an exclusive lock on a file
 * in the app's files directory.
 */
package com.zalnelix.phone.android.analysis.common;

import android.content.Context;
import android.util.Log;

import com.zalnelix.phone.android.analysis.bean.EventMsg;
import com.zalnelix.phone.android.analysis.utils.CollectedInfoUtil;
import com.zalnelix.phone.android.analysis.utils.DeviceInfoUtil;
import com.zalnelix.phone.android.analysis.utils.GlobalCache;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.analysis.utils.LogUtil;
import com.zalnelix.phone.android.analysis.utils.NetworkUtil;
import com.zalnelix.phone.android.analysis.utils.QueryUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Date;

public class EventHook {
	private static final String LOGTAG = LogUtil.makeLogTag(EventHook.class);

	/**
	 * Keeps the application context rather than the one passed in, so the singleton does not keep
	 * an activity reachable.
	 */
	private Context mContext;
	private final int MAXTIMES = 3;
	private QueryUtil queryutil = null;
	private GlobalUtil globalutils = null;
	private DeviceInfoUtil deviceinfoutil = null;
	/**
	 * Template filled once in the constructor; sendEventMsg copies its identity fields into every
	 * new message.
	 */
	private EventMsg em = null;

	/**
	 * Shared by all sending threads; assigned and used only while holding olock.
	 */
	private FileChannel channel = null;
	private FileLock lock = null;

	private String lock_file = null;
	private Object olock = null;

	private static EventHook instance; // 此类的静态实例

	private EventHook(Context context) {
		this.mContext = context.getApplicationContext();
		this.queryutil = QueryUtil.getInstance(this.mContext);
		this.globalutils = GlobalUtil.getInstance();
		this.deviceinfoutil = DeviceInfoUtil.getInstance(this.mContext);

		this.em = new EventMsg();
		this.em.app_id = this.globalutils.getAppId(this.mContext);
		this.em.app_name = this.globalutils.getAppName(this.mContext);
		this.em.app_version = this.globalutils.getAppVersion(this.mContext);
		this.em.channel_name = this.globalutils.getChannelName(this.mContext);
		this.em.uid = this.deviceinfoutil.getDeviceUid();

		this.lock_file = context.getFilesDir().getAbsolutePath()
				+ "/pull_sever_lock";
		this.olock = GlobalCache.getInstance().getLock();
	}

	/**
	 * Only the first call's context is used; later contexts are ignored once the instance exists.
	 */
	public static EventHook getInstance(Context context) {
		if (instance == null) {
			instance = new EventHook(context);
		}

		return instance;
	}

	@Override
	public Object clone() {
		// Blocks copies so the singleton stays the only instance.
		throw new RuntimeException("EventHook should not be cloned!");
	}

	public void sendEventMsg(final String event_name, final String event_type,
			final String event_detail) {
		Log.d(LOGTAG, "EventHook.sendEventMsg()...");
		final EventMsg msg = new EventMsg();
		msg.app_id = em.app_id;
		msg.app_name = em.app_name;
		msg.app_version = em.app_version;
		msg.channel_name = em.channel_name;
		msg.uid = em.uid;
		msg.event_name = event_name;
		msg.event_type = event_type;
		msg.event_detail = event_detail;
		Date date = new Date();
		// Drops the last three digits, turning milliseconds into seconds: 12345678 becomes
		// "12345".
		String timestamp = java.lang.Long.toString(date.getTime());
		timestamp = timestamp.substring(0, timestamp.length() - 3);
		msg.timestamp = timestamp;

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean net_available = NetworkUtil.getNetStatus(mContext);
				if (net_available) {
					// Only a reply of exactly "1" counts as delivered; null or any other reply
					// falls through to local storage.
					String strResult = queryutil.postEventMsg(msg, "single");
					if (strResult != null && strResult.equals("1"))
						return;
				}

				// Not sent: store the event locally under a file lock
				synchronized (olock) {
					try {
						channel = new FileOutputStream(lock_file).getChannel();
						// Blocks until this thread holds an exclusive lock on the file; if opening
						// or locking throws, the error is logged and the event is still saved.
						lock = channel.lock();
					} catch (FileNotFoundException e) {
						Log.e(LOGTAG, e.getMessage());
					} catch (IOException e) {
						Log.e(LOGTAG, e.getMessage());
					}

					CollectedInfoUtil ciu = CollectedInfoUtil
							.getInstance(mContext);
					// Converts the message to its stored string form and saves it while the locks
					// are held.
					String collected_info_str = ciu.getCollectedInfo(msg);
					ciu.saveCollectedInfo(collected_info_str);
					try {
						// Releases the file lock before closing the channel it was taken on.
						if (lock != null) {
							lock.release();
						}
						if (channel != null)
							channel.close();
					} catch (IOException e) {
						Log.e(LOGTAG, e.getMessage());
					}
				}
			}
		}).start();
	}
}
