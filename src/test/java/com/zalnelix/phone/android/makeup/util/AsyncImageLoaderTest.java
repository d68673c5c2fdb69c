/*
 * Checks AsyncImageLoader.loadDrawable against StubServer's image host. With nothing cached the
 * call returns null at once, and the drawable arrives later through ImageCallback once the main
 * looper runs. A present image arrives at its real size. A missing one still delivers a drawable.
 */
package com.zalnelix.phone.android.makeup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.Drawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Pictures come from the app's image host (the stand-in server); a missing one falls back to the default image. */
@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {
	private Drawable loaded;
	private String loadedUrl;

	@Before
	public void startServer() {
		StubServer.start();
	}

	private void load(String url) throws InterruptedException {
		// The fields are cleared first, so a result left by an earlier load can't end the wait.
		loaded = null;
		loadedUrl = null;
		// A fresh loader has no cached copy to hand back, so the call itself must return null.
		assertNull(new AsyncImageLoader().loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				loaded = imageDrawable;
				loadedUrl = imageUrl;
			}
		}));
		// This polls up to 500 times at 10 ms, about five seconds, idling the main looper each
		// time so that the posted callback can run; it stops as soon as the URL is set.
		for (int i = 0; i < 500 && loadedUrl == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void loadsAnImageFromTheImageHost() throws Exception {
		load("http://images.example/img/pink.png");
		assertEquals("http://images.example/img/pink.png", loadedUrl);
		// The served picture is 64 pixels wide, so a width of 64 shows that the real picture
		// arrived.
		assertEquals(64, loaded.getIntrinsicWidth());
	}

	@Test
	public void aMissingImageFallsBackToTheDefaultImage() throws Exception {
		load("http://images.example/img/nothing.png");
		assertEquals("http://images.example/img/nothing.png", loadedUrl);
		// The callback still fires for the missing URL and passes a non-null drawable.
		assertNotNull(loaded);
	}
}
