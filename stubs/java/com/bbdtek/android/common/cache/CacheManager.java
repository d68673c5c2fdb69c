// Replacement for the bbdtek cache: lists kept in memory by key and serialised to files in
// the app's files dir, so they survive a restart.
package com.bbdtek.android.common.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class CacheManager {
	private static CacheManager sInstance;

	private final File mDir;
	private final HashMap<String, ArrayList> mValues = new HashMap<String, ArrayList>();

	private CacheManager(Context context) {
		mDir = context.getApplicationContext().getFilesDir();
	}

	public static synchronized void init(Context context) {
		if (sInstance == null) {
			sInstance = new CacheManager(context);
		}
	}

	public static synchronized CacheManager instance() {
		return sInstance;
	}

	// Returns a copy of the list stored under key, or null when nothing is stored.
	public synchronized Object getObject(String key) {
		ArrayList value = mValues.get(key);
		if (value == null) {
			value = read(key);
			if (value == null) {
				return null;
			}
			mValues.put(key, value);
		}
		return new ArrayList(value);
	}

	public void put(String key, ArrayList value) {
		putObject(key, value);
	}

	// Stores a copy, so later changes to the caller's list don't change what is stored.
	public synchronized void putObject(String key, ArrayList value) {
		ArrayList copy = new ArrayList(value);
		mValues.put(key, copy);
		write(key, copy);
	}

	private File file(String key) {
		return new File(mDir, "cache_" + key);
	}

	private ArrayList read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(f));
			return (ArrayList) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void write(String key, ArrayList value) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file(key)));
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
