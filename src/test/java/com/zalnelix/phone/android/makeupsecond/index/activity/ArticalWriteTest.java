/*
 * Walks through the article editor against the stub server and Robolectric's fake media provider,
 * with two coloured pictures in one Camera album before each test. The full test goes from the
 * main screen's post button through album, photo grid, crop, text, tags, products, preview and
 * send. It hands each finished screen's result back to its caller by hand, then checks the posted
 * row and the home feed. Other tests open the editor straight on a cached cover picture to cover
 * drafts kept in CacheManager under "1", refused posts, failed uploads and the back key. setUp
 * snapshots the articles table, and restore puts it back and empties the drafts.
 */
package com.zalnelix.phone.android.makeupsecond.index.activity;

import static com.zalnelix.phone.android.makeupsecond.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bbdtek.android.common.cache.CacheManager;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.index.bean.ArticalDraftBean;
import com.zalnelix.phone.android.makeupsecond.index.bean.ArticalWriteBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductBrandBean;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserDraft;
import com.zalnelix.phone.android.makeupsecond.util.HttpConnector;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;

import stubserver.Store;
import stubserver.StubServer;

/** Publishing an article: a picture from the album, cropped, text, tags and products, preview, send; drafts. */
@RunWith(RobolectricTestRunner.class)
public class ArticalWriteTest {

	/**
	 * Snapshot of the articles table from setUp. Its size is also the index of the first article a
	 * test posts.
	 */
	private List<JsonObject> articles;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		articles = new ArrayList<JsonObject>(StubServer.state().table("articles"));
		Screens.prefs("login_userid=1,first_install_1=false");
		// Registers the fake media provider under the MediaStore authority, so image inserts,
		// updates and queries work.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		// the thumbnails the lists show (decoding them from a file descriptor needs JVM options the build doesn't give)
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		// Two pictures, so the photo grid has 2 entries and the full test can add a second one.
		addImage("pink", Color.MAGENTA);
		addImage("blue", Color.BLUE);
	}

	@After
	public void restore() {
		StubServer.setDown(false);
		// Clears and refills the same list rather than replacing it, so the table object stays the
		// same.
		StubServer.state().table("articles").clear();
		StubServer.state().table("articles").addAll(articles);
		// Puts an empty list under key "1", the cache key the draft assertions read.
		CacheManager.instance().put("1", new ArrayList<ArticalDraftBean>());
	}

	/** A small picture on the device, in the camera album. */
	private static void addImage(String name, int color) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Both pictures share the camera bucket, so the album list shows a single album.
		v.put(MediaStore.Images.Media.BUCKET_ID, "camera");
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		Uri image = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// Robolectric's provider keeps all media in one table: the picture is its own thumbnail
		ContentValues t = new ContentValues();
		// The new row's id is the last path segment of the URI the insert returned.
		t.put(MediaStore.Images.Thumbnails.IMAGE_ID, Long.parseLong(image.getLastPathSegment()));
		resolver.update(image, t, null, null);
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The provider gives the row a DATA path, and the PNG is written there so the screens find
		// a real file.
		Cursor c = resolver.query(image, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		c.close();
		// The directories of that path may not exist yet.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void back(Activity from, Activity to) throws Exception {
		// The request intent is matched against the caller's started-for-result list. The 300 ms
		// run gives the caller's result handling time to finish.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Screens.run(300);
	}

	/**
	 * Android hands a receiver that a screen registered the screen itself as its context, where Robolectric hands it
	 * the base context: those receivers get their screen.
	 */
	private static void receiversGetTheirScreen(final Activity... screens) {
		Application app = RuntimeEnvironment.getApplication();
		// Works on a copy of the registered list, because the loop unregisters and registers
		// receivers while it goes through it.
		for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
			for (final Activity screen : screens) {
				final BroadcastReceiver receiver = w.broadcastReceiver;
				// A receiver belongs to a screen when its class is nested in the screen's class,
				// as an anonymous or inner receiver is.
				if (receiver.getClass().getEnclosingClass() == screen.getClass()) {
					app.unregisterReceiver(receiver);
					// The wrapper keeps the original filter and calls the old receiver with the
					// screen as its context.
					app.registerReceiver(new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							receiver.onReceive(screen, intent);
						}
					}, w.intentFilter);
				}
			}
		}
	}

	private static void click(AbsListView list, int position) {
		// getView builds a fresh row for the position, so items that aren't on screen can be
		// clicked too. The position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The writer, opened on a picture of the device as the crop step hands it on. */
	private static ArticalWriteActivity writer(boolean picture, String text) throws Exception {
		// With a picture, a blank 32x32 PNG in the cache dir is passed as imgFull. With text, the
		// text dialog adds a text row.
		Intent intent = new Intent();
		if (picture) {
			File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
			OutputStream out = new FileOutputStream(cover);
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			intent.putExtra("imgFull", cover.getAbsolutePath());
		}
		ArticalWriteActivity write = Screens.start(ArticalWriteActivity.class, intent);
		if (text != null) {
			write.findViewById(R.id.tv_linear).performClick();
			((EditText) dialog().findViewById(R.id.text_edt)).setText(text);
			dialog().findViewById(R.id.btn_ok).performClick();
		}
		return write;
	}

	private static int rows(Activity write) {
		// The number of rows in the editor's draggable list.
		return ((AbsListView) write.findViewById(R.id.draglist)).getAdapter().getCount();
	}

	@Test
	public void anArticleFromAPictureIsPostedAndShowsInTheFeed() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		// Cancel on the dialog the post button opens leads to the album list.
		main.findViewById(R.id.activity_tab_iv).performClick();
		dialog().findViewById(R.id.btn_cancel).performClick();
		Activity albums = Screens.follow(5000);
		AbsListView albumList = (AbsListView) albums.findViewById(R.id.album_listview);
		// Both pictures share one bucket, so there is 1 album and it has 2 photos.
		assertEquals(1, albumList.getAdapter().getCount());
		click(albumList, 0);
		Activity photos = Screens.follow(5000);
		assertEquals(2, ((AbsListView) photos.findViewById(R.id.photo_gridview)).getAdapter().getCount());
		click((AbsListView) photos.findViewById(R.id.photo_gridview), 0);
		photos.findViewById(R.id.right_btn).performClick();
		// Choosing a photo starts a camera screen, which starts the crop screen. The crop result
		// goes back to the camera screen, which then opens the editor.
		Activity camera = Screens.follow(5000);
		Activity crop = Screens.follow(5000);
		crop.findViewById(R.id.right_btn).performClick();
		back(crop, camera);
		ArticalWriteActivity write = (ArticalWriteActivity) Screens.follow(5000);
		write.findViewById(R.id.tv_linear).performClick();
		((EditText) dialog().findViewById(R.id.text_edt)).setText("一支口红的三种涂法");
		dialog().findViewById(R.id.btn_ok).performClick();
		write.findViewById(R.id.album_linear).performClick();
		Activity more = Screens.follow(5000);
		click((AbsListView) more.findViewById(R.id.album_listview), 0);
		Activity morePhotos = Screens.follow(5000);
		click((AbsListView) morePhotos.findViewById(R.id.photo_gridview), 1);
		morePhotos.findViewById(R.id.right_btn).performClick();
		back(morePhotos, more);
		back(more, write);
		// 3 rows: the cropped cover, the text and the second picture from the album.
		assertEquals(3, rows(write));

		write.findViewById(R.id.btn_addLabel).performClick();
		Activity tags = Screens.follow(5000);
		AbsListView tagGrid = (AbsListView) tags.findViewById(R.id.gv_insertTag_layout);
		// The tags load from the server. Once at least two rows exist, the first two are ticked.
		Screens.until(() -> tagGrid.getChildCount() > 1, 20000);
		tagGrid.getChildAt(0).findViewById(R.id.cb_insertTagItem_box).performClick();
		tagGrid.getChildAt(1).findViewById(R.id.cb_insertTagItem_box).performClick();
		tags.findViewById(R.id.btn_insertTag_finish).performClick();
		back(tags, write);
		// The two chosen tags show one per line.
		assertTrue(Screens.texts(write).contains("淡妆\n日常"));

		write.findViewById(R.id.layout_addProduct).performClick();
		Activity search = Screens.follow(5000);
		AbsListView brands = (AbsListView) search.findViewById(R.id.lstView_brand);
		Screens.until(() -> brands.getAdapter() != null, 20000);
		int huayan = 0;
		// Walks the brand adapter until the brand with id "1". getItem fails past the end if that
		// brand is missing.
		while (!"1".equals(((ProductBrandBean) brands.getAdapter().getItem(huayan)).id)) {
			huayan++;
		}
		click(brands, huayan);
		Activity result = Screens.follow(5000);
		AbsListView products = (AbsListView) result.findViewById(R.id.lstView_search_result);
		Screens.until(() -> products.getChildCount() > 1, 20000);
		products.getChildAt(0).findViewById(R.id.cb_choseProduct).performClick();
		result.findViewById(R.id.btn_productNext).performClick();
		Activity chosen = Screens.follow(5000);
		assertTrue(Screens.texts(chosen).contains("清透粉底液"));
		// The finish on the chosen screen must also close the search and result screens through
		// their receivers, so those receivers get rewired to their screens first.
		receiversGetTheirScreen(search, result);
		chosen.findViewById(R.id.btn_chosedProduct_finish).performClick();
		Screens.run(300);
		assertTrue(search.isFinishing() && result.isFinishing());
		assertEquals("1", ((TextView) write.findViewById(R.id.tv_chosedProductNum)).getText().toString());

		write.findViewById(R.id.preview).performClick();
		Activity preview = Screens.follow(5000);
		assertTrue(Screens.texts(preview).contains("一支口红的三种涂法"));
		preview.findViewById(R.id.send).performClick();
		Activity send = Screens.follow(5000);
		send.findViewById(R.id.btn_ok).performClick();
		int before = articles.size();
		// the first article of the day shows the points dialog first
		Screens.until(() -> send.isFinishing() || dialog().findViewById(R.id.jifen_count_img) != null, 20000);
		if (!send.isFinishing()) {
			dialog().findViewById(R.id.btn_cancel).performClick();
		}
		// The send screen ends with result code 1. Passed back through the preview, that result
		// closes the editor.
		assertEquals(1, shadowOf(send).getResultCode());
		back(send, preview);
		back(preview, write);
		assertTrue(write.isFinishing());

		// The new article is appended, so it sits at the old table size.
		JsonObject posted = StubServer.state().table("articles").get(before);
		assertEquals("1", Store.s(posted, "uid"));
		assertEquals("一支口红的三种涂法", Store.s(posted, "title"));
		// Tags 1 and 2 and product 1 were the ones chosen above.
		assertEquals("[\"1\",\"2\"]", posted.get("tag_ids").toString());
		assertEquals("[\"1\"]", posted.get("prod_ids").toString());
		// Two images, matching the two picture rows. The text row adds none.
		assertEquals(2, posted.getAsJsonArray("user_post_imgs").size());
		String cover = Store.s(posted, "imgFull");
		// The cover's file name, the part after its last slash, must be among the stub server's
		// uploads.
		assertNotNull(StubServer.state().upload(cover.substring(cover.lastIndexOf('/') + 1)));
		// The feed is fetched straight over HTTP for uid 1, first row only, and must hold the new
		// article's id.
		String feed = HttpConnector.getStringFromUrl(HttpURLString.HOMECLASSIFY + "?uid=1&start=0&row=1");
		assertTrue(feed, feed.contains("\"article_id\":\"" + Store.s(posted, "article_id") + "\""));
	}

	@Test
	public void aDraftIsKeptListedReopenedAndDeleted() throws Exception {
		ArticalWriteActivity write = writer(true, "草稿里的一段话");
		// Cancel in the title bar, then OK, keeps the draft and closes the editor.
		write.findViewById(R.id.title_cancle).performClick();
		dialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(write.isFinishing());

		UserDraft drafts = Screens.start(UserDraft.class, new Intent());
		ListView list = ((PullToRefreshListView) drafts.findViewById(R.id.draft_list)).getRefreshableView();
		// The pull-to-refresh list has a header row, which the count leaves out, so the one draft
		// is at position 1.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// the row is opaque, so the 还没有草稿 notice under the list doesn't show through it
		assertEquals(PixelFormat.OPAQUE, list.getChildAt(1).getBackground().getOpacity());
		click(list, 1);
		ArticalWriteActivity reopened = (ArticalWriteActivity) Screens.follow(5000);
		// A reopened draft has 2 rows: the picture, then the text at index 1.
		assertEquals(2, rows(reopened));
		assertEquals("草稿里的一段话", ((ArticalWriteBean) ((AbsListView) reopened.findViewById(R.id.draglist)).getAdapter().getItem(1)).getContent());

		list.getChildAt(1).findViewById(R.id.del_textView).performClick();
		dialog().findViewById(R.id.btn_ok).performClick();
		// Deleting empties the open list, and a new draft screen also finds nothing stored.
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());
		UserDraft again = Screens.start(UserDraft.class, new Intent());
		ListView after = ((PullToRefreshListView) again.findViewById(R.id.draft_list)).getRefreshableView();
		assertEquals(0, after.getAdapter().getCount() - after.getHeaderViewsCount());
	}

	/** A draft sent from the editor is gone from the draft box when the user comes back to it. */
	@Test
	public void aDraftSentFromTheDraftBoxLeavesIt() throws Exception {
		ArticalWriteActivity write = writer(true, "草稿里的一段话");
		write.findViewById(R.id.title_cancle).performClick();
		dialog().findViewById(R.id.btn_ok).performClick();
		ActivityController<UserDraft> drafts = Robolectric.buildActivity(UserDraft.class, new Intent()).setup();
		ListView list = ((PullToRefreshListView) drafts.get().findViewById(R.id.draft_list)).getRefreshableView();
		click(list, 1);
		ArticalWriteActivity reopened = (ArticalWriteActivity) Screens.follow(5000);
		// The draft screen is paused while the editor sends and resumed after, so its list is
		// checked again after the cache has been emptied.
		drafts.pause();
		reopened.findViewById(R.id.send).performClick();
		Activity send = Screens.follow(5000);
		send.findViewById(R.id.btn_ok).performClick();
		Screens.until(() -> send.isFinishing() || dialog().findViewById(R.id.jifen_count_img) != null, 20000);
		// Sending removes the draft from the list cached under "1".
		assertEquals(0, ((List<?>) CacheManager.instance().getObject("1")).size());
		drafts.resume();
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}

	@Test
	public void nothingIsPostedWithoutTextOrPictureOrWhenTheUploadFails() throws Exception {
		int before = articles.size();
		// null opens an editor with nothing in it; the second has text but no picture. Each one
		// gets its own refusal toast.
		for (String text : new String[] {null, "只有文字"}) {
			ArticalWriteActivity write = writer(false, text);
			write.findViewById(R.id.send).performClick();
			Activity send = Screens.follow(5000);
			send.findViewById(R.id.btn_ok).performClick();
			Screens.run(300);
			assertEquals(text == null ? "请编辑要发布的内容" : "请添加图片", toast());
		}
		// With the server down, the send screen finishes with the network error toast and the
		// table keeps its size.
		StubServer.setDown(true);
		ArticalWriteActivity write = writer(true, null);
		write.findViewById(R.id.send).performClick();
		Activity send = Screens.follow(5000);
		send.findViewById(R.id.btn_ok).performClick();
		Screens.until(() -> send.isFinishing(), 20000);
		assertEquals("网络异常，请重新发表", toast());
		assertEquals(before, StubServer.state().table("articles").size());
	}

	@Test
	public void theBackKeyAsksToKeepTheDraftAndLeavesTheEditorOpen() throws Exception {
		ArticalWriteActivity write = writer(true, "草稿里的一段话");
		// A down and an up event make a full back press. The editor stays open behind the
		// keep-draft dialog, and OK then stores one draft under "1".
		write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Screens.run(100);
		assertFalse(write.isFinishing());
		dialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(write.isFinishing());
		assertEquals(1, ((List<?>) CacheManager.instance().getObject("1")).size());
	}
}
