/*
 * Background polling for push messages. onStartCommand starts one worker thread, which checks the
 * network every period and, when connected, drains all new messages one at a time. Each message id
 * is compared with LAST_MSG_ID in pull_client_preferences and saved there before the message is
 * stored, then shown as a notification whose target comes from the settings ServiceManager writes.
 * onDestroy clears the worker field and interrupts the thread, and the loop exits either way;
 * START_STICKY asks the system to restart the service if it is killed.
 */
package com.zalnelix.phone.android.analysis.service.makeup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.zalnelix.phone.android.analysis.bean.PushMessage;
import com.zalnelix.phone.android.analysis.utils.DeviceInfoUtil;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.analysis.utils.LogUtil;
import com.zalnelix.phone.android.analysis.utils.NetworkUtil;
import com.zalnelix.phone.android.analysis.utils.PullServerDb;
import com.zalnelix.phone.android.analysis.utils.QueryUtil;

/**
 * 推送服务：每隔 Pull_query_period 秒向推送服务器查询新消息，存入 PullServerDb，
 * 通知开启且不在免打扰时间内时在通知栏显示
 */
public class PullService extends Service {
	private static final String LOGTAG = LogUtil.makeLogTag(PullService.class);
	private static final String CHANNEL_ID = "pull_message";

	/**
	 * Volatile, so the worker's loop sees onDestroy setting it to null; the loop runs only while
	 * this still names the current thread.
	 */
	private volatile Thread worker = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 重复启动时不再开新的查询线程
		if (worker == null) {
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					// The resource string is in seconds, so a value of 300 gives 300000 ms between
					// polls.
					long period = Long.parseLong(getString(GlobalUtil.getInstance().getResid(PullService.this, "string", "Pull_query_period"))) * 1000L;
					// An interrupt that arrives while the thread is not sleeping is still caught
					// by the next sleep, since the interrupt flag stays set.
					while (worker == Thread.currentThread()) {
						// The first poll happens right away, before the first sleep.
						if (NetworkUtil.getNetStatus(PullService.this)) {
							queryMessages();
						}
						try {
							Thread.sleep(period);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			});
			worker.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Thread t = worker;
		worker = null;
		if (t != null) {
			t.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * 取出 msg_id 大于上次所收消息的全部新消息
	 */
	private void queryMessages() {
		GlobalUtil globalutil = GlobalUtil.getInstance();
		QueryUtil queryutil = QueryUtil.getInstance(this);
		SharedPreferences sharedPrefs = getSharedPreferences("pull_client_preferences", Context.MODE_PRIVATE);
		String app_id = globalutil.getAppId(this);
		String device_info = new Gson().toJson(DeviceInfoUtil.getInstance(this).getDeviceInfo(LOGTAG));
		// Each pass asks for the message after the last saved id, so a burst of messages is
		// fetched one per request until the server has none left.
		while (true) {
			int last_msg_id = sharedPrefs.getInt("LAST_MSG_ID", 0);
			PushMessage msg;
			int msg_id;
			try {
				msg = queryutil.queryAndPostMsg(app_id, last_msg_id, device_info);
				if (msg == null) {
					return;
				}
				// A non-numeric id throws NumberFormatException, a RuntimeException, so the drain
				// stops without storing anything.
				msg_id = Integer.parseInt(msg.msg_id);
			} catch (RuntimeException e) {
				Log.e(LOGTAG, e.getMessage(), e);
				return;
			}
			// Stops on a repeated or lower id; otherwise the loop would ask for the same id again
			// and again.
			if (msg_id <= last_msg_id) {
				return;
			}
			// Saved before the message is stored or shown, so a crash after this point skips the
			// message rather than showing it twice.
			sharedPrefs.edit().putInt("LAST_MSG_ID", msg_id).commit();

			msg.unreaded = "1";
			PullServerDb db = new PullServerDb(this);
			db.addPushMessage(msg);
			db.closeDB();

			// Messages are always stored; only shown ones are passed to addNum with disp.
			if (globalutil.isNotificationEnabled(this) && !globalutil.isMuteTime(this)) {
				showNotification(msg, msg_id, sharedPrefs);
				queryutil.addNum("disp", app_id, msg.msg_id);
			}
		}
	}

	/**
	 * 通知以包名为 tag、msg_id 为 id，点击后带 url 和 msg_id 打开回调 Activity；
	 * 不以 url 前缀开头的网址直接用浏览器打开
	 */
	private void showNotification(PushMessage msg, int msg_id, SharedPreferences sharedPrefs) {
		Intent intent;
		String prefix = sharedPrefs.getString("URL_PREFIX", "");
		// A message without a URL also goes to the callback activity, with a null url extra.
		if (msg.msg_url == null || msg.msg_url.startsWith(prefix)) {
			intent = new Intent();
			// The package defaults to this app's own package.
			intent.setClassName(sharedPrefs.getString("CALLBACK_PACKAGE", getPackageName()),
					sharedPrefs.getString("CALLBACK_CLASS", ""));
			intent.putExtra("url", msg.msg_url);
			intent.putExtra("msg_id", msg.msg_id);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.msg_url));
		}
		// Needed because the activity is started from a service, outside any activity's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			// FLAG_IMMUTABLE exists from API 23, hence the check; FLAG_UPDATE_CURRENT replaces the
			// extras of an earlier intent with the same request code.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// msg_id as request code keeps each message's intent separate, so each notification opens
		// its own URL.
		PendingIntent contentIntent = PendingIntent.getActivity(this, msg_id, intent, flags);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels exist from API 26; creating an existing channel again changes nothing, so
			// doing it for every notification is harmless.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					GlobalUtil.getInstance().getAppName(this), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// 0 means no icon was set through ServiceManager, so the app's own icon is used.
		int icon = sharedPrefs.getInt("NOTIFICATION_ICON", 0);
		builder.setSmallIcon(icon != 0 ? icon : getApplicationInfo().icon)
				.setContentTitle(msg.msg_title)
				.setContentText(msg.msg_content)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// Tag plus id identify the notification, so a later message with the same id replaces it
		// while different ids stack.
		notificationManager.notify(getPackageName(), msg_id, builder.build());
	}
}
