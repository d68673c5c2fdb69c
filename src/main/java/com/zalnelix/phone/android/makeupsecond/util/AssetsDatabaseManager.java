package com.zalnelix.phone.android.makeupsecond.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 打开assets中的数据库：第一次用时复制到应用的databases目录
 */
public class AssetsDatabaseManager {

	private static AssetsDatabaseManager mInstance = null;

	private final Context context;
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	public static void initManager(Context context) {
		if (mInstance == null) {
			mInstance = new AssetsDatabaseManager(context.getApplicationContext());
		}
	}

	public static AssetsDatabaseManager getManager() {
		return mInstance;
	}

	/**
	 * 复制失败时返回null
	 */
	public synchronized SQLiteDatabase getDatabase(String dbfile) {
		SQLiteDatabase db = databases.get(dbfile);
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = context.getDatabasePath(dbfile);
		if (!file.exists() && !copyAssetsToFile(dbfile, file)) {
			return null;
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		databases.put(dbfile, db);
		return db;
	}

	private boolean copyAssetsToFile(String assetsName, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			dest.getParentFile().mkdirs();
			in = context.getAssets().open(assetsName);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			Logger.e("复制数据库失败: " + assetsName, e);
			dest.delete();
			return false;
		} finally {
			FileUtil.closeSilently(in);
			FileUtil.closeSilently(out);
		}
	}
}
