/*
 * Static entry points for feedback: one opens the SendFeedback screen, the other starts a thread
 * that fetches this device's feedback messages, flags each unread, inserts it through the database
 * helper and hands the first one to a ReplyNotificationHandler for a popup. The handler is created
 * on the calling thread, so enableNewReplyNotification needs a thread with a Looper, and an
 * Activity context, which the handler casts to.
 */
package com.zalnelix.phone.android.analysis.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.zalnelix.phone.android.analysis.bean.DeviceInfo;
import com.zalnelix.phone.android.analysis.bean.FeedbackMessageRequest;
import com.zalnelix.phone.android.analysis.bean.FeedbackMessages;
import com.zalnelix.phone.android.analysis.utils.DeviceInfoUtil;
import com.zalnelix.phone.android.analysis.utils.LogUtil;
import com.zalnelix.phone.android.analysis.utils.PullServerDb;
import com.zalnelix.phone.android.analysis.utils.QueryUtil;

public class FeedbackService {
	private static final String LOGTAG = LogUtil.makeLogTag(FeedbackService.class);

	/**
	 * Opens the screen for sending feedback.
	 */
	public static void openFeedbackSDK(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SendFeedback.class);
		context.startActivity(intent);
	}
	/**
	 * Notify the user when new reply from the developer coming. 
	 */
	public static void enableNewReplyNotification(final Context context) {
		// Created before the thread starts so handleMessage runs on the caller's looper, not on
		// the worker.
		final Handler handler = new ReplyNotificationHandler(context);
        // 启动后台线程
        new Thread(new Runnable() {
            public void run() {
	            // 获取当前设备信息
	            DeviceInfoUtil deviceInfoUtil = DeviceInfoUtil.getInstance(context);
	            DeviceInfo deviceInfo = deviceInfoUtil.getDeviceInfo(LOGTAG);
	
	            // asyn 获取服务端应答数据
	            Gson gson = new Gson();
	            String result = QueryUtil.getInstance(context).getFeedbackMessage(deviceInfo.uid);
	            // An empty body or "-1" means nothing to show; no rows are stored and no popup
	            // appears.
	            if (result == null || result.equals("") || result.equals("-1")) {
	            	return;
	            }
	            Log.d(LOGTAG, result);
	            FeedbackMessages msgs = gson.fromJson(result, FeedbackMessages.class);
	            PullServerDb db = new PullServerDb(context);
	            for (FeedbackMessageRequest msg : msgs.msgs) {
		            // Set new message flag.
	            	msg.unreaded = 1;
		            db.insertFeedbackMessage(msg); 
	            }
	            // 关闭数据库连接
	            db.closeDB();
	            // Only the first message is shown; zero messages means no popup.
	            if (msgs.msgs.length > 0) {
	            	handler.sendMessage(handler.obtainMessage(0, msgs.msgs[0]));
	            }
            }
        }).start();
	}

}
