/*
 * Keeps unsent events as one JSON array in the collected_info file under the app's files
 * directory. A caller reads the array, appends an event with getCollectedInfo, writes the whole
 * text back with saveCollectedInfo, and deletes the file with clearCollectedInfo once the server
 * has accepted it. Read errors are logged and treated as no saved events, and write errors are
 * only logged.
 */
package com.zalnelix.phone.android.analysis.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zalnelix.phone.android.analysis.bean.EventMsg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 未能发送的事件，以 JSON 数组保存在本地文件中，启动时一并提交。
 * 读改写之间请持有 GlobalCache 的锁
 */
public class CollectedInfoUtil {
	private static final String LOGTAG = LogUtil.makeLogTag(CollectedInfoUtil.class);
	private static CollectedInfoUtil instance = null;
	private File file;

	private CollectedInfoUtil(Context context) {
		file = new File(context.getFilesDir(), "collected_info");
	}

	/**
	 * Only the first call's context sets the file location.
	 */
	public static synchronized CollectedInfoUtil getInstance(Context context) {
		if (instance == null) {
			instance = new CollectedInfoUtil(context);
		}
		return instance;
	}

	/**
	 * 已保存的事件加上 em，返回新的 JSON 数组
	 */
	public String getCollectedInfo(EventMsg em) {
		String saved = readCollectedInfo();
		// Text that is not a JSON array makes this throw, and nothing is appended.
		JsonArray events = saved.equals("") ? new JsonArray() : JsonParser.parseString(saved).getAsJsonArray();
		events.add(new Gson().toJsonTree(em));
		return events.toString();
	}

	/**
	 * 已保存的事件，没有时为 ""
	 */
	public String readCollectedInfo() {
		if (!file.exists()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				// Bytes are gathered first and decoded once, so a multibyte character split across
				// two reads is not broken.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(LOGTAG, e.getMessage(), e);
			return "";
		}
	}

	public void saveCollectedInfo(String collected_info) {
		try {
			// FileOutputStream truncates, so each save replaces the whole file rather than adding
			// to it.
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(collected_info.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(LOGTAG, e.getMessage(), e);
		}
	}

	public void clearCollectedInfo() {
		file.delete();
	}
}
