/*
 * Supplies the city database by copying a prebuilt SQLite file from the app's raw resources into
 * the cache directory on first use and opening it from there. getElongDatabase builds the path and
 * openDatabase does the copy and the open. Copy failures are logged and give null instead of an
 * exception.
 */
package com.zalnelix.phone.android.makeupsecond.user.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.zalnelix.phone.android.makeup.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CitySQLiteOpenHelper {

	public final static String ELONG_DB_NAME = "usercenter_elong.db";
	private SQLiteDatabase database;
	private Context context;
	private final int BUFFER_SIZE = 400000;
	public String DB_PATH = null;

	CitySQLiteOpenHelper(Context context) {
		this.context = context;
	}

	/**
	 * Each call opens the file again and replaces the stored database reference and DB_PATH.
	 */
	public SQLiteDatabase getElongDatabase() {
		File dir = context.getCacheDir();
		DB_PATH = dir.getAbsolutePath();
		File file = new File(DB_PATH);
		database = openDatabase(DB_PATH + "/" + ELONG_DB_NAME);
		return database;
	}

	private boolean sdCardLoaded() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase database = null;
		try {
			File file = new File(dbfile);
			// copy the bundled database out of the raw resources on first use
			if (!file.exists()) {
				InputStream stream = this
						.context.getResources().openRawResource(R.raw.elong);
				// Writing to a .tmp file and then renaming it means a partial copy never sits
				// under the real name, so an interrupted copy is redone on the next call.
				File tmp = new File(dbfile + ".tmp");
				FileOutputStream fos = new FileOutputStream(tmp);
				// Copies in chunks of up to BUFFER_SIZE bytes until read returns no more data.
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				while ((count = stream.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				stream.close();
				if (!tmp.renameTo(file)) {
					throw new IOException("Could not move database into place");
				}
			}
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
		}
		return database;
	}
}
