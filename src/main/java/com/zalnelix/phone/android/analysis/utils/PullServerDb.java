/*
 * Opens pull_server.db for writing in the constructor and holds that connection until closeDB, so
 * callers open one, make their calls and close it. There are three tables: push_message keyed by
 * the text msg_id, activity_track whose autoincrement key keeps insertion order, and
 * feedback_message keyed by the numeric msgId and grouped by feedbackId. A repeated push message
 * id replaces the stored row, while a repeated feedback message keeps the first copy; unread flags
 * are the text "1" or "0" in push_message and integers in feedback_message.
 */
package com.zalnelix.phone.android.analysis.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnelix.phone.android.analysis.bean.ActivityTrack;
import com.zalnelix.phone.android.analysis.bean.FeedbackMessageRequest;
import com.zalnelix.phone.android.analysis.bean.PushMessage;

import java.util.ArrayList;

/**
 * 本地数据库：推送消息、界面切换记录和反馈消息。用完调用 closeDB()
 */
public class PullServerDb {
	private static final String DB_NAME = "pull_server.db";
	/**
	 * At version 1 onCreate makes all three tables; onUpgrade does nothing, so raising this number
	 * alone adds no table or column.
	 */
	private static final int DB_VERSION = 1;

	private DbHelper helper;
	private SQLiteDatabase db;

	public PullServerDb(Context context) {
		helper = new DbHelper(context);
		// Creates the tables through DbHelper.onCreate when the database does not exist yet; an
		// open failure throws out of the constructor.
		db = helper.getWritableDatabase();
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// msg_id is TEXT, so numeric ordering needs a cast, as in getPushMessageList.
			db.execSQL("CREATE TABLE push_message (msg_id TEXT PRIMARY KEY, app_id TEXT, msg_title TEXT, msg_content TEXT, "
					+ "msg_url TEXT, moudle TEXT, type TEXT, expiration_time TEXT, unreaded TEXT)");
			db.execSQL("CREATE TABLE activity_track (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, status TEXT, timestamp TEXT)");
			db.execSQL("CREATE TABLE feedback_message (msg_id INTEGER PRIMARY KEY, feedback_id INTEGER, device_uid TEXT, "
					+ "msg_type TEXT, msg_content TEXT, timestamp INTEGER, unreaded INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public void closeDB() {
		// Closing the helper closes the db handle too, so no other method may be called on this
		// object afterwards.
		helper.close();
	}

	/**
	 * 保存一条推送消息，同一 msg_id 的旧记录被替换
	 */
	public void addPushMessage(PushMessage msg) {
		ContentValues values = new ContentValues();
		values.put("msg_id", msg.msg_id);
		values.put("app_id", msg.app_id);
		values.put("msg_title", msg.msg_title);
		values.put("msg_content", msg.msg_content);
		values.put("msg_url", msg.msg_url);
		values.put("moudle", msg.moudle);
		values.put("type", msg.type);
		values.put("expiration_time", msg.expiration_time);
		values.put("unreaded", msg.unreaded);
		// CONFLICT_REPLACE deletes the old row and inserts this one, so a message saved again
		// takes this object's unread flag.
		db.insertWithOnConflict("push_message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @param type "unreaded" 只取未读消息，其他值取全部
	 * @param order "desc" 按 msg_id 从大到小，其他值从小到大
	 */
	public ArrayList<PushMessage> getPushMessageList(String type, String order) {
		String selection = null;
		String[] selectionArgs = null;
		if ("unreaded".equals(type)) {
			selection = "unreaded = ?";
			selectionArgs = new String[] { "1" };
		}
		// The cast gives numeric order: ids 9 and 10 sort as 9 then 10, where text order would put
		// "10" first.
		String orderBy = "CAST(msg_id AS INTEGER) " + ("desc".equalsIgnoreCase(order) ? "DESC" : "ASC");
		ArrayList<PushMessage> list = new ArrayList<PushMessage>();
		Cursor cursor = db.query("push_message", null, selection, selectionArgs, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				PushMessage msg = new PushMessage();
				msg.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
				msg.app_id = cursor.getString(cursor.getColumnIndex("app_id"));
				msg.msg_title = cursor.getString(cursor.getColumnIndex("msg_title"));
				msg.msg_content = cursor.getString(cursor.getColumnIndex("msg_content"));
				msg.msg_url = cursor.getString(cursor.getColumnIndex("msg_url"));
				msg.moudle = cursor.getString(cursor.getColumnIndex("moudle"));
				msg.type = cursor.getString(cursor.getColumnIndex("type"));
				msg.expiration_time = cursor.getString(cursor.getColumnIndex("expiration_time"));
				msg.unreaded = cursor.getString(cursor.getColumnIndex("unreaded"));
				list.add(msg);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 删除应用 app_id 的一条消息，msg_id 为 null 时删除该应用的全部消息
	 */
	public void delPushMessage(String app_id, String msg_id) {
		if (msg_id == null) {
			db.delete("push_message", "app_id = ?", new String[] { app_id });
		} else {
			db.delete("push_message", "app_id = ? AND msg_id = ?", new String[] { app_id, msg_id });
		}
	}

	public void cleanMsgUnreadedFlag(String msg_id) {
		ContentValues values = new ContentValues();
		values.put("unreaded", "0");
		// Matches by msg_id alone, in any app; an id with no row leaves the table unchanged.
		db.update("push_message", values, "msg_id = ?", new String[] { msg_id });
	}

	public void CleanALLPushMsg() {
		db.delete("push_message", null, null);
	}

	public void addActivityTrack(ActivityTrack track) {
		ContentValues values = new ContentValues();
		values.put("name", track.name);
		values.put("status", track.status);
		values.put("timestamp", track.timestamp);
		// Plain insert: every call adds a row, and the autoincrement _id records the order.
		db.insert("activity_track", null, values);
	}

	/**
	 * 按记录的先后顺序
	 */
	public ArrayList<ActivityTrack> getActivityTrackList() {
		ArrayList<ActivityTrack> list = new ArrayList<ActivityTrack>();
		Cursor cursor = db.query("activity_track", null, null, null, null, null, "_id ASC");
		try {
			while (cursor.moveToNext()) {
				ActivityTrack track = new ActivityTrack();
				track.name = cursor.getString(cursor.getColumnIndex("name"));
				track.status = cursor.getString(cursor.getColumnIndex("status"));
				track.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
				list.add(track);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void CleanActivityTrack() {
		// AUTOINCREMENT keeps counting after the delete, so later rows still sort after any
		// earlier ones by _id.
		db.delete("activity_track", null, null);
	}

	/**
	 * 保存一条反馈消息，已有同一 msgId 的记录时不变
	 */
	public void insertFeedbackMessage(FeedbackMessageRequest msg) {
		ContentValues values = new ContentValues();
		values.put("msg_id", msg.msgId);
		values.put("feedback_id", msg.feedbackId);
		values.put("device_uid", msg.deviceUid);
		values.put("msg_type", msg.msgType);
		values.put("msg_content", msg.msgContent);
		values.put("timestamp", msg.timestamp);
		values.put("unreaded", msg.unreaded);
		// CONFLICT_IGNORE keeps the stored copy, so saving the same msgId twice leaves the first
		// row and its unread flag as they were.
		db.insertWithOnConflict("feedback_message", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * 全部反馈消息：新会话在前，会话内按时间先后
	 */
	public ArrayList<FeedbackMessageRequest> getFeedbackMessageList() {
		ArrayList<FeedbackMessageRequest> list = new ArrayList<FeedbackMessageRequest>();
		// feedback_id is the send time in milliseconds, so DESC puts the latest conversation
		// first; msg_id breaks ties between messages in the same second, since timestamp counts
		// seconds.
		Cursor cursor = db.query("feedback_message", null, null, null, null, null,
				"feedback_id DESC, timestamp ASC, msg_id ASC");
		try {
			while (cursor.moveToNext()) {
				FeedbackMessageRequest msg = new FeedbackMessageRequest();
				msg.msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
				msg.feedbackId = cursor.getLong(cursor.getColumnIndex("feedback_id"));
				msg.deviceUid = cursor.getString(cursor.getColumnIndex("device_uid"));
				msg.msgType = cursor.getString(cursor.getColumnIndex("msg_type"));
				msg.msgContent = cursor.getString(cursor.getColumnIndex("msg_content"));
				msg.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
				msg.unreaded = cursor.getInt(cursor.getColumnIndex("unreaded"));
				list.add(msg);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void clearUnreadedFlag(long feedbackId) {
		ContentValues values = new ContentValues();
		values.put("unreaded", 0);
		// Marks a whole conversation read: every message sharing the feedbackId.
		db.update("feedback_message", values, "feedback_id = ?", new String[] { String.valueOf(feedbackId) });
	}
}
