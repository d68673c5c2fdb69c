// Replacement for Universal-Image-Loader: loads images into ImageViews on a background pool,
// with a memory cache and a disk cache in the app's cache dir.
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static ImageLoader instance;

	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> viewUris = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private final Object pauseLock = new Object();
	private boolean paused;
	private Context context;

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, null, null);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options, null);
	}

	/**
	 * No init call with a configuration is needed in this stub, because the first view's
	 * application context is taken here; Universal-Image-Loader's displayImage throws
	 * IllegalStateException before ImageLoader.init.
	 */
	public void displayImage(final String uri, final ImageView imageView, DisplayImageOptions options, final ImageLoadingListener listener) {
		if (context == null) {
			context = imageView.getContext().getApplicationContext();
		}
		final DisplayImageOptions opts = options != null ? options : new DisplayImageOptions.Builder().build();
		// An empty or null URI ends in onLoadingFailed and the fail or loading image in this stub,
		// unlike Universal-Image-Loader, which shows the empty-URI image and calls
		// onLoadingComplete with a null bitmap.
		if (uri == null || uri.length() == 0) {
			viewUris.remove(imageView);
			if (opts.imageOnFail != 0) {
				imageView.setImageResource(opts.imageOnFail);
			} else if (opts.imageOnLoading != 0) {
				imageView.setImageResource(opts.imageOnLoading);
			}
			if (listener != null) {
				listener.onLoadingStarted(uri, imageView);
				listener.onLoadingFailed(uri, imageView, new FailReason(new IllegalArgumentException("Empty image URI")));
			}
			return;
		}
		// Every scale type but NONE samples down by width alone here, while Universal-Image-Loader
		// treats each scale type differently and weighs the height too.
		final int width = opts.imageScaleType == ImageScaleType.NONE ? 0 : targetWidth(imageView, opts);
		final String key = uri + "_" + width + (opts.zoom ? "_zoom" : "");
		viewUris.put(imageView, key);
		if (listener != null) {
			listener.onLoadingStarted(uri, imageView);
		}
		// The memory cache is read only when cacheInMemory is set in this stub;
		// Universal-Image-Loader reads it on every call and lets the option govern only what is
		// stored.
		Bitmap cached = opts.cacheInMemory ? memoryCache.get(key) : null;
		if (cached != null) {
			show(cached, imageView, opts);
			if (listener != null) {
				listener.onLoadingComplete(uri, imageView, cached);
			}
			return;
		}
		if (opts.imageOnLoading != 0) {
			imageView.setImageResource(opts.imageOnLoading);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				waitIfPaused();
				if (!key.equals(viewUris.get(imageView))) {
					cancelled(uri, imageView, listener);
					return;
				}
				Bitmap bitmap = null;
				Throwable error = null;
				try {
					bitmap = decode(load(uri, opts), width, opts);
				} catch (Throwable e) {
					error = e;
				}
				if (bitmap != null && opts.cacheInMemory) {
					memoryCache.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				final FailReason failReason = bitmap == null ? new FailReason(error) : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!key.equals(viewUris.get(imageView))) {
							if (listener != null) {
								listener.onLoadingCancelled(uri, imageView);
							}
							return;
						}
						viewUris.remove(imageView);
						if (result != null) {
							show(result, imageView, opts);
							if (listener != null) {
								listener.onLoadingComplete(uri, imageView, result);
							}
						} else {
							if (opts.imageOnFail != 0) {
								imageView.setImageResource(opts.imageOnFail);
							}
							if (listener != null) {
								listener.onLoadingFailed(uri, imageView, failReason);
							}
						}
					}
				});
			}
		});
	}

	public void cancelDisplayTask(ImageView imageView) {
		viewUris.remove(imageView);
	}

	public void pause() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resume() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	private void waitIfPaused() {
		synchronized (pauseLock) {
			while (paused) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void cancelled(final String uri, final ImageView imageView, final ImageLoadingListener listener) {
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onLoadingCancelled(uri, imageView);
				}
			});
		}
	}

	private void show(Bitmap bitmap, ImageView imageView, DisplayImageOptions opts) {
		if (opts.displayer != null) {
			opts.displayer.display(bitmap, imageView);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private int targetWidth(ImageView imageView, DisplayImageOptions opts) {
		if (opts.inputWidth > 0) {
			return opts.inputWidth;
		}
		if (imageView.getWidth() > 0) {
			return imageView.getWidth();
		}
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		if (params != null && params.width > 0) {
			return params.width;
		}
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	private byte[] load(String uri, DisplayImageOptions opts) throws IOException {
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			File file = opts.cacheOnDisk ? diskCacheFile(uri) : null;
			if (file != null && file.exists()) {
				return read(new FileInputStream(file));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(20000);
			byte[] data;
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
				}
				data = read(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
			if (file != null) {
				File tmp = new File(file.getPath() + ".tmp");
				FileOutputStream out = new FileOutputStream(tmp);
				try {
					out.write(data);
				} finally {
					out.close();
				}
				tmp.renameTo(file);
			}
			return data;
		}
		String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
		return read(new FileInputStream(path));
	}

	private File diskCacheFile(String uri) throws IOException {
		File dir = new File(context.getCacheDir(), "images");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(dir, name.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Bitmap decode(byte[] data, int width, DisplayImageOptions opts) throws IOException {
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = opts.bitmapConfig;
		if (width > 0) {
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
			decodeOptions.inSampleSize = Math.max(1, decodeOptions.outWidth / width);
			decodeOptions.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
		if (bitmap == null) {
			throw new IOException("Cannot decode image");
		}
		if (opts.zoom && opts.inputWidth > 0 && bitmap.getWidth() != opts.inputWidth) {
			int height = Math.max(1, bitmap.getHeight() * opts.inputWidth / bitmap.getWidth());
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, opts.inputWidth, height, true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}
}
