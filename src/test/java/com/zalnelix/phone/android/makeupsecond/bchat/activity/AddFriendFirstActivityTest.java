/*
 * Tests the friend screens against StubServer with user 1 logged in, reading the phone's address
 * book from the Contacts provider registered under ContactsContract.AUTHORITY. In the
 * contact-matching flow, PhoneFriendDataActivity lists each contact with a label that depends on
 * whether the number belongs to a followed user, an unfollowed user or no user, and an invite goes
 * to the stub server. Other tests cover clearing the follow-request list through a popup, the
 * same-city experts of a tag, and a contact name containing a quote. The row helper finds a list
 * row by its title text and returns null until that row is laid out, which is why the tests wait
 * on it.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.activity;

import static com.zalnelix.phone.android.makeupsecond.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.CityWideActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Friends and contacts: the phone's contacts go up, come back matched with the users and are invited; follow requests; same-city experts. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendFirstActivityTest {

	/** The phone's address book: anna and mia are users, Zed is not. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor takes the caller's projection as its columns, so each row's four values
			// line up only with a four-column projection in that order: name, number and two
			// longs.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Anna's number contains spaces, yet it still matches a user, as the followed label
			// checked in the test shows.
			cursor.addRow(new Object[] {"Anna", "138 0000 0002", 0L, 1L});
			cursor.addRow(new Object[] {"Mia", "13800000003", 0L, 2L});
			cursor.addRow(new Object[] {"Zed", "13900000009", 0L, 3L});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** An address book whose one contact has a quote in the name. */
	public static class QuotedContacts extends Contacts {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// A single contact whose name holds an apostrophe, with a number that belongs to no
			// followed user.
			cursor.addRow(new Object[] {"Zoe O'Neil", "13800000005", 0L, 4L});
			return cursor;
		}
	}

	@Before
	public void logIn() {
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
		// Routes every contacts query to the Contacts provider for each test; one test then
		// replaces it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	private static View row(ListView list, String name) {
		// Only the list's current children are searched, so a row that isn't laid out yet gives
		// null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView title = (TextView) row.findViewById(R.id.product_txt_brand_title);
			if (title != null && name.equals(title.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void contactsAreMatchedWithUsersAndInvited() throws Exception {
		AddFriendFirstActivity first = Screens.start(AddFriendFirstActivity.class, new Intent());
		first.findViewById(R.id.phone_layout).performClick();
		Activity next = Screens.follow(20000);
		assertTrue(next instanceof PhoneFriendDataActivity);
		ListView list = (ListView) next.findViewById(R.id.friend_lstView);
		// Zed is the last contact, so once Zed's row shows, all three rows are there.
		Screens.until(() -> row(list, "Zed") != null, 20000);

		// Anna is a followed user, Mia is a user not yet followed, and Zed is no user at all, so
		// Zed's button invites.
		assertEquals("已关注", ((TextView) row(list, "Anna").findViewById(R.id.phone_friend_add)).getText().toString());
		assertEquals("添加", ((TextView) row(list, "Mia").findViewById(R.id.phone_friend_add)).getText().toString());
		assertEquals("邀请", ((TextView) row(list, "Zed").findViewById(R.id.phone_friend_add)).getText().toString());

		row(list, "Zed").findViewById(R.id.phone_friend_add).performClick();
		Screens.until(() -> "发送邀请成功".equals(toast()), 20000);
		// The invite is counted on the server by Zed's number, exactly once.
		assertEquals(1, StubServer.state().counted("invite:13900000009"));
	}

	@Test
	public void followRequestsAreListedAndCleared() throws Exception {
		ProveFriendActivity prove = Screens.start(ProveFriendActivity.class, new Intent());
		// Waits for a pending follow request to be listed.
		Screens.until(() -> Screens.texts(prove).contains("佐伊"), 20000);
		assertTrue(Screens.texts(prove).contains("佐伊"));

		prove.findViewById(R.id.right_btn).performClick();
		// right_btn opens a popup whose content is a list; item 1 clears the whole request list.
		ListView confirm = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		confirm.performItemClick(null, 1, 1);
		Screens.until(() -> !Screens.texts(prove).contains("佐伊"), 20000);
		assertEquals("验证列表已清空", toast());
	}

	@Test
	public void sameCityExpertsOfATag() throws Exception {
		// location_code is static and shared by every test, so it is saved here and put back in
		// finally.
		String located = ActivityUtil.location_code;
		ActivityUtil.location_code = "2";
		try {
			CityWideActivity experts = Screens.start(CityWideActivity.class, new Intent().putExtra("tag_id", "2").putExtra("tag_name", "日常"));
			Screens.until(() -> Screens.texts(experts).contains("安娜"), 20000);
			// Anna, who is in city 2 with this tag, is listed with her count and mutual-follow
			// label; Mia is not.
			assertTrue(Screens.texts(experts).contains("安娜\n被收藏 \n2\n相互关注"));
			assertFalse(Screens.texts(experts).contains("小米"));
		} finally {
			ActivityUtil.location_code = located;
		}
	}

	@Test
	public void aContactWithAQuoteInTheNameGoesUp() throws Exception {
		// Registers QuotedContacts over the provider set in logIn, for this test only.
		Robolectric.setupContentProvider(QuotedContacts.class, ContactsContract.AUTHORITY);
		AddFriendFirstActivity first = Screens.start(AddFriendFirstActivity.class, new Intent());
		first.findViewById(R.id.phone_layout).performClick();
		Activity next = Screens.follow(20000);
		ListView list = (ListView) next.findViewById(R.id.friend_lstView);
		Screens.until(() -> row(list, "Zoe O'Neil") != null, 20000);
		// The quoted name survives the upload and comes back matched with a user, labelled as
		// addable.
		assertEquals("添加", ((TextView) row(list, "Zoe O'Neil").findViewById(R.id.phone_friend_add)).getText().toString());
	}
}
