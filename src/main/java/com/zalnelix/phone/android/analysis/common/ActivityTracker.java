/*
 * Records activity resume and pause events as rows in a local database and later turns all stored
 * rows into one summary of the session. The summary carries app and device identity, the first and
 * last timestamps, the elapsed period and the last activity. The two recording methods each start
 * a thread that fills one shared static track object while holding its monitor, then store it.
 * Building a summary reads the rows and then empties the table, so a later summary only holds rows
 * recorded after it.
 */
package com.zalnelix.phone.android.analysis.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zalnelix.phone.android.analysis.bean.ActivityTrack;
import com.zalnelix.phone.android.analysis.bean.ActivityTrackList;
import com.zalnelix.phone.android.analysis.utils.DeviceInfoUtil;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.analysis.utils.LogUtil;
import com.zalnelix.phone.android.analysis.utils.PullServerDb;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityTracker {
	private static final String LOGTAG = LogUtil.makeLogTag(ActivityTracker.class);
	
	/**
	 * One object reused by every recording thread; holding its monitor stops another thread from
	 * overwriting name, status or timestamp between the assignments and the addActivityTrack call.
	 */
	private static ActivityTrack track = new ActivityTrack();

	/**
	 * Returns at once; rows from quick successive calls are stored in the order their threads take
	 * the lock, which need not match call order.
	 */
	public static void onResume(final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (track) {
					// Fully qualified name: the package name, a dot, then the class name relative
					// to that package.
					String activityName = activity.getPackageName() + "."
							+ activity.getLocalClassName();

					Calendar calendar = Calendar.getInstance();
					Log.d(LOGTAG, activityName + "-" + calendar.getTimeInMillis());

					PullServerDb db = new PullServerDb(activity);
					track.name = activityName;
					track.status = "onResume";
					// Milliseconds as a decimal string; the summary methods parse it back with
					// Long.parseLong to compute the period.
					track.timestamp = String.valueOf(calendar.getTimeInMillis());
					db.addActivityTrack(track);
					
					// 在处理队列的结尾，关闭数据库
					db.closeDB();
				}
			}
		}).start();
	}

	/**
	 * Same steps as onResume, with status "onPause".
	 */
	public static void onPause(final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (track) {
					String activityName = activity.getPackageName() + "."
							+ activity.getLocalClassName();

					Calendar calendar = Calendar.getInstance();
					Log.d(LOGTAG, activityName + "-" + calendar.getTimeInMillis());

					PullServerDb db = new PullServerDb(activity);
					track.name = activityName;
					track.status = "onPause";
					track.timestamp = String.valueOf(calendar.getTimeInMillis());
					db.addActivityTrack(track);
					
					// 在处理队列的结尾，关闭数据库
					db.closeDB();
				}
			}
		}).start();
	}

	/**
	 * Logs the stored rows as JSON only when there are any, then empties the table whether or not
	 * anything was logged.
	 */
	private static void onCreate(Activity activity) {
		PullServerDb db = new PullServerDb(activity);
		if (db.getActivityTrackList().isEmpty() == false) {
			Log.d(LOGTAG, "ActivityTrackList: " + toJson(db, activity));
		}
		db.CleanActivityTrack();
		db.closeDB();
	}
	
	/**
	 * Returns null when no rows are stored; the table is cleared in both cases, so a second call
	 * with no new recordings returns null.
	 */
	public static ActivityTrackList getActivityTrackList(Context context) {
		ActivityTrackList list = null;
		
		PullServerDb db = new PullServerDb(context);
		if (!db.getActivityTrackList().isEmpty()) {
			list = new ActivityTrackList();
			ArrayList<ActivityTrack> trackList = db.getActivityTrackList();

			list.activityTrackList = trackList.toArray(new ActivityTrack[trackList.size()]);
			
			list.appId = GlobalUtil.getInstance().getAppId(context);
			list.appName = GlobalUtil.getInstance().getAppName(context);
			list.appVersion = GlobalUtil.getInstance().getAppVersion(context);
			list.appChannelName = GlobalUtil.getInstance().getChannelName(context);
			list.deviceUid = DeviceInfoUtil.getInstance(context).getDeviceUid();
			
			// First and last rows in the order the database returns them; rows at 1000 and 4500
			// give period "3500".
			list.startTimestamp = list.activityTrackList[0].timestamp;
			list.endTimestamp = list.activityTrackList[trackList.size()-1].timestamp;
			list.endActivity = list.activityTrackList[trackList.size()-1].name;
			list.period = String.valueOf(Long.parseLong(list.endTimestamp) - Long.parseLong(list.startTimestamp));
		}
		db.CleanActivityTrack();
		db.closeDB();
		
		return list;
	}

	/**
	 * Builds the same summary as getActivityTrackList without appName and endActivity, and
	 * serializes it with Gson; the caller must ensure at least one row exists, since element 0 is
	 * read.
	 */
	private static String toJson(PullServerDb db, Activity activity) {
		ActivityTrackList list = new ActivityTrackList();
		ArrayList<ActivityTrack> trackList = db.getActivityTrackList();
		
		list.activityTrackList = trackList.toArray(new ActivityTrack[trackList.size()]);
		
		list.appId = GlobalUtil.getInstance().getAppId(activity);
		list.appVersion = GlobalUtil.getInstance().getAppVersion(activity);
		list.appChannelName = GlobalUtil.getInstance().getChannelName(activity);
		list.deviceUid = DeviceInfoUtil.getInstance(activity).getDeviceUid();
		
		list.startTimestamp = list.activityTrackList[0].timestamp;
		list.endTimestamp = list.activityTrackList[trackList.size()-1].timestamp;
		list.period = String.valueOf(Long.parseLong(list.endTimestamp) - Long.parseLong(list.startTimestamp));

		Gson gson = new Gson();
		return gson.toJson(list);
	}
}
