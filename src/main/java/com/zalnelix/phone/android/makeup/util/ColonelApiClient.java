/*
 * Keeps downloaded pictures as files in the "images" folder under the app's files directory, each
 * file named by the decimal hashCode of its key. getCoverRef decodes a file back and save writes
 * one.
 */
package com.zalnelix.phone.android.makeup.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * The pictures kept on the device for the favourites and the bookshelf, so they show without the
 * network: one file per key (a book id, a favourite's name or date) in the app's folder "images".
 */
public class ColonelApiClient {

	private static final String TAG = "ColonelApiClient";
	private File dir;

	public ColonelApiClient(Context context) {
		dir = new File(context.getFilesDir(), "images");
		dir.mkdirs();
	}

	/**
	 * The kept picture, or null when none is kept under key or it can't be decoded.
	 */
	public SoftReference<Bitmap> getCoverRef(String key) {
		// The key's hashCode names the file, so save and getCoverRef must get the same key string;
		// a null key throws a NullPointerException.
		File f = new File(dir, String.valueOf(key.hashCode()));
		// Each call decodes the file afresh, so two calls give two separate bitmaps.
		Bitmap bmp = f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
		return bmp == null ? null : new SoftReference<Bitmap>(bmp);
	}

	public void save(String key, byte[] data) {
		try {
			// A save replaces any file already kept under the same key; a failed write is only
			// logged.
			FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(key.hashCode())));
			out.write(data);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
