// Replacement for xUtils 2.x bitmaps: loads an http(s) URL or a file path on a background thread,
// with a memory cache and a disk cache in the app's cache folder, and shows it on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final WeakHashMap<View, String> pending = new WeakHashMap<View, String>();

	private final File diskCacheDir;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private boolean diskCacheEnabled = true;
	private boolean memoryCacheEnabled = true;

	public BitmapUtils(Context context) {
		diskCacheDir = new File(context.getCacheDir(), "xBitmapCache");
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig config = defaultDisplayConfig;
		if (TextUtils.isEmpty(uri)) {
			pending.remove(container);
			failed(container, uri, callBack);
			return;
		}
		Bitmap cached = getBitmapFromMemCache(uri, config);
		if (cached != null) {
			pending.remove(container);
			completed(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE, callBack);
			return;
		}
		pending.put(container, uri);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final File file = diskCacheEnabled && isUrl(uri) ? cacheFile(uri) : null;
				final BitmapLoadFrom from = file != null && file.exists() ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI;
				Bitmap loaded = null;
				try {
					loaded = load(uri, file, config);
				} catch (Exception e) {
					LogUtils.e(uri + ": " + e);
				}
				if (loaded != null && memoryCacheEnabled) {
					memoryCache.put(key(uri, config), loaded);
				}
				final Bitmap bitmap = loaded;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(pending.get(container))) {
							return;
						}
						pending.remove(container);
						if (bitmap != null) {
							completed(container, uri, bitmap, config, from, callBack);
						} else {
							failed(container, uri, callBack);
						}
					}
				});
			}
		});
	}

	public File getBitmapFileFromDiskCache(String uri) {
		File file = cacheFile(uri);
		return file.exists() ? file : null;
	}

	public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
		return memoryCacheEnabled && uri != null ? memoryCache.get(key(uri, config)) : null;
	}

	private <T extends View> void completed(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadCompleted(container, uri, bitmap, config, from);
		} else if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
		}
	}

	private <T extends View> void failed(T container, String uri, BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadFailed(container, uri, null);
		}
	}

	private static boolean isUrl(String uri) {
		return uri.startsWith("http://") || uri.startsWith("https://");
	}

	private static String key(String uri, BitmapDisplayConfig config) {
		if (config == null || config.isShowOriginal() || config.getBitmapMaxSize() == null) {
			return uri;
		}
		return uri + "#" + config.getBitmapMaxSize().getWidth() + "x" + config.getBitmapMaxSize().getHeight();
	}

	private File cacheFile(String uri) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(diskCacheDir, name.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Bitmap load(String uri, File file, BitmapDisplayConfig config) throws IOException {
		// Here anything that is not http(s) is decoded as a file path, while the xUtils downloader
		// also reads paths starting with "assets/" from the app's assets.
		if (!isUrl(uri)) {
			return decode(uri, null, config);
		}
		if (file == null) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			download(uri, data);
			return decode(null, data.toByteArray(), config);
		}
		if (!file.exists()) {
			// The disk cache grows without a size limit in this stub, whereas xUtils bounds its
			// bitmap disk cache and evicts old entries.
			diskCacheDir.mkdirs();
			File tmp = new File(diskCacheDir, file.getName() + ".tmp" + Thread.currentThread().getId());
			OutputStream out = new FileOutputStream(tmp);
			try {
				download(uri, out);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
				throw new IOException("cannot write " + file);
			}
		}
		return decode(file.getPath(), null, config);
	}

	private static void download(String uri, OutputStream out) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException(status + " " + conn.getResponseMessage() + ": " + uri);
			}
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private Bitmap decode(String path, byte[] data, BitmapDisplayConfig config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = bitmapConfig;
		if (!config.isShowOriginal() && config.getBitmapMaxSize() != null) {
			options.inJustDecodeBounds = true;
			decode(path, data, options);
			int maxWidth = config.getBitmapMaxSize().getWidth();
			int maxHeight = config.getBitmapMaxSize().getHeight();
			int sample = 1;
			while (maxWidth > 0 && maxHeight > 0 && (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight)) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
		}
		return decode(path, data, options);
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options options) {
		return path != null ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
