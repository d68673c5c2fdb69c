/*
 * Compares two loaders that share GlobalContext's data cache, which is keyed by the URL's
 * hashCode. AsyncImageListViewLoader takes a copy kept there before asking the server.
 * AsyncImageViewLoader downloads first and writes the fresh copy back. load picks the loader,
 * waits for its callback, checks that the callback's URL matches the request and returns the
 * bitmap, which may be null.
 */
package com.zalnelix.phone.android.makeup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.zalnelix.phone.android.makeup.bean.GlobalContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The detail and list pictures come through GlobalContext's caches: the network first for details, the disk first for lists. */
@RunWith(RobolectricTestRunner.class)
public class AsyncImageViewLoaderTest {
	private Bitmap loaded;
	private String loadedUrl;

	@Before
	public void startServer() {
		StubServer.start();
	}

	/**
	 * list picks AsyncImageListViewLoader when true and AsyncImageViewLoader when false; both
	 * callbacks fill the same two fields.
	 */
	private Bitmap load(boolean list, String url) throws InterruptedException {
		loaded = null;
		loadedUrl = null;
		if (list) {
			new AsyncImageListViewLoader().loadDrawable(url, new AsyncImageListViewLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					loaded = bitmap;
					loadedUrl = imageUrl;
				}
			});
		} else {
			new AsyncImageViewLoader().loadDrawable(url, new AsyncImageViewLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					loaded = bitmap;
					loadedUrl = imageUrl;
				}
			});
		}
		// The same wait of about five seconds as in AsyncImageLoaderTest. If it runs out, the URL
		// check below fails instead of returning a stale bitmap.
		for (int i = 0; i < 500 && loadedUrl == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(url, loadedUrl);
		return loaded;
	}

	@Test
	public void listsTakeTheKeptPictureFirstAndDetailsTheServersFirst() throws Exception {
		// The top-left pixel of each picture serves as its colour fingerprint for the checks
		// below.
		int pink = load(false, "http://images.example/img/pink.png").getPixel(0, 0);
		int blue = load(false, "http://images.example/img/blue.png").getPixel(0, 0);
		// The server answers pink for this URL; the disk keeps blue under it.
		String url = "http://images.example/img/pink.png?v=" + System.nanoTime();
		// The kept copy is filed under the URL's hashCode with the current time, the same key the
		// loaders look up.
		GlobalContext.getInstance().getDataCache().put(url.hashCode(),
				HttpUtils.download("http://images.example/img/blue.png"), System.currentTimeMillis());
		// The order of these three loads matters: the list loader finds the kept blue copy, the
		// detail loader ignores it and downloads pink, and its write-back makes the last list load
		// pink.
		assertEquals(blue, load(true, url).getPixel(0, 0));
		assertEquals(pink, load(false, url).getPixel(0, 0));
		// The detail's fresh download replaced the kept copy.
		assertEquals(pink, load(true, url).getPixel(0, 0));
	}

	@Test
	public void aMissingPictureGivesNothing() throws Exception {
		// A fresh nanoTime name keeps any cached copy out of the way; unlike AsyncImageLoader,
		// this loader passes null for a missing picture.
		assertNull(load(false, "http://images.example/img/nothing-" + System.nanoTime() + ".png"));
	}
}
