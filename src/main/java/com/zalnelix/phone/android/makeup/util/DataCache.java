/*
 * Stores byte arrays on disk keyed by int, one file each, and uses each file's modification time
 * as its age. put writes through a temporary file and stamps the given time. contains checks
 * existence and age, and get reads the whole file after the same check.
 */
package com.zalnelix.phone.android.makeup.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * GlobalContext's disk cache of downloaded bodies: one file per key under the named folder of the
 * temporary directory (the app's cache folder on Android), its modification time the time it was
 * put.
 */
public class DataCache {

	private static final String TAG = "DataCache";
	private File dir;

	public DataCache(String name) {
		dir = new File(System.getProperty("java.io.tmpdir"), name);
		dir.mkdirs();
	}

	/**
	 * maxAge 0 accepts an entry of any age; otherwise the entry must be at most maxAge ms old.
	 */
	public boolean contains(int key, long maxAge) {
		File f = new File(dir, String.valueOf(key));
		// With maxAge 60000 and an entry put 90 seconds ago, 90000 > 60000, so the entry counts as
		// absent although its file stays on disk.
		return f.exists() && (maxAge == 0 || System.currentTimeMillis() - f.lastModified() <= maxAge);
	}

	/**
	 * The stored bytes, or null when contains would answer false.
	 */
	public byte[] get(int key, long maxAge) {
		if (!contains(key, maxAge)) {
			return null;
		}
		File f = new File(dir, String.valueOf(key));
		try {
			FileInputStream in = new FileInputStream(f);
			byte[] data = new byte[(int) f.length()];
			int off = 0, n;
			// read may return fewer bytes than asked, so the loop keeps reading until the buffer
			// is full or the stream ends.
			while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
				off += n;
			}
			in.close();
			return data;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * A null body is not stored.
	 */
	public void put(int key, byte[] data, long time) {
		if (data == null) {
			return;
		}
		try {
			// Written aside, then renamed, so a reader never sees half a file.
			File tmp = File.createTempFile("put", null, dir);
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			// The time passed in, not the moment of writing, is what contains later measures the
			// age from.
			tmp.setLastModified(time);
			tmp.renameTo(new File(dir, String.valueOf(key)));
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Files are written whole on each put, so nothing stays open.
	 */
	public void close() {
	}
}
