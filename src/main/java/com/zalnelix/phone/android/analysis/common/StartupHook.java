/*
 * Sends the startup event on a new thread. It builds an EventMsg from app and device details, with
 * the last session's screen switches as its detail, posts it when the network is up, and saves it
 * locally unless the server answers "1". Under the shared GlobalCache lock it then posts all saved
 * events in one request and deletes the file only on another "1", so events survive any failed
 * attempt.
 */
package com.zalnelix.phone.android.analysis.common;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zalnelix.phone.android.analysis.bean.ActivityTrackList;
import com.zalnelix.phone.android.analysis.bean.EventMsg;
import com.zalnelix.phone.android.analysis.utils.CollectedInfoUtil;
import com.zalnelix.phone.android.analysis.utils.DeviceInfoUtil;
import com.zalnelix.phone.android.analysis.utils.GlobalCache;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.analysis.utils.LogUtil;
import com.zalnelix.phone.android.analysis.utils.NetworkUtil;
import com.zalnelix.phone.android.analysis.utils.QueryUtil;

import java.util.Date;

/**
 * 启动统计：提交一条启动事件（附上次使用的界面切换记录），再提交本地保存的未发送事件
 */
public class StartupHook {
	private static final String LOGTAG = LogUtil.makeLogTag(StartupHook.class);

	/**
	 * Holds only the application context, so keeping it in a static never pins an activity.
	 */
	private static StartupHook instance;
	private Context mContext;

	private StartupHook(Context context) {
		this.mContext = context.getApplicationContext();
	}

	/**
	 * The context from the first call is the one kept; contexts passed later are ignored.
	 */
	public static StartupHook getInstance(Context context) {
		if (instance == null) {
			instance = new StartupHook(context);
		}
		return instance;
	}

	public void SendMsg() {
		Log.d(LOGTAG, "StartupHook.SendMsg()...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				GlobalUtil globalutils = GlobalUtil.getInstance();
				QueryUtil queryutil = QueryUtil.getInstance(mContext);

				EventMsg em = new EventMsg();
				em.app_id = globalutils.getAppId(mContext);
				em.app_name = globalutils.getAppName(mContext);
				em.app_version = globalutils.getAppVersion(mContext);
				em.channel_name = globalutils.getChannelName(mContext);
				em.uid = DeviceInfoUtil.getInstance(mContext).getDeviceUid();
				em.event_name = "startup";
				em.event_type = "startup";
				ActivityTrackList tracks = ActivityTracker.getActivityTrackList(mContext);
				// A missing track list gives an empty detail rather than the JSON text null.
				em.event_detail = tracks == null ? "" : new Gson().toJson(tracks);
				// 秒
				em.timestamp = String.valueOf(new Date().getTime() / 1000);

				boolean net_available = NetworkUtil.getNetStatus(mContext);
				// Stays null when offline, which the check below treats as not received.
				String strResult = null;
				if (net_available) {
					strResult = queryutil.postEventMsg(em, "startup");
				}

				synchronized (GlobalCache.getInstance().getLock()) {
					CollectedInfoUtil ciu = CollectedInfoUtil.getInstance(mContext);
					// 服务器只有应答 "1" 才算收到，否则存到本地
					if (strResult == null || !strResult.equals("1")) {
						// getCollectedInfo appends to what is already saved, so the file grows by
						// one event instead of losing the earlier ones.
						ciu.saveCollectedInfo(ciu.getCollectedInfo(em));
					}
					if (net_available) {
						String collected_info = ciu.readCollectedInfo();
						// The batch includes the event just saved, so an unacknowledged startup
						// event is retried at once.
						if (!collected_info.equals("")) {
							String result = queryutil.postCollectedInfo(collected_info);
							if (result != null && result.equals("1")) {
								ciu.clearCollectedInfo();
							}
						}
					}
				}
			}
		}).start();
	}
}
