/*
 * Exercises the event detail screen ActivityDetailActivity against StubServer with user 1 logged
 * in. The flows covered are opening an event from a push link, its product gallery, sharing, phone
 * reservation, the sign-up that goes through the profile screen, and the new-event badge on
 * MainActivity. open and profile are the shared entry points: open waits until the event's name
 * from the server is shown, and profile walks the sign-up dialog and starts
 * UserInfoActiviteActivity itself with the intent the detail screen asked for. The events and
 * users rows are deep-copied before each test and swapped back after it, because the tests change
 * those rows in place.
 */
package com.zalnelix.phone.android.makeupsecond.activity.activity;

import static com.zalnelix.phone.android.makeupsecond.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.activity.Welcome;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Events: a push link opens an event; its products, share, reservation and the sign-up with the profile. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailActivityTest {
	/**
	 * Deep copies of the events and users rows, written back in restore; the tests add shareCount,
	 * appts and address to the live objects.
	 */
	private final List<JsonObject> events = new ArrayList<JsonObject>(), users = new ArrayList<JsonObject>();

	@Before
	public void logIn() {
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
		for (JsonObject e : StubServer.state().table("events")) {
			// deepCopy is needed because the tests add properties to these same JsonObject
			// instances; copying only the list would keep the altered rows.
			events.add(e.deepCopy());
		}
		for (JsonObject u : StubServer.state().table("users")) {
			users.add(u.deepCopy());
		}
	}

	@After
	public void restore() {
		StubServer.state().table("events").clear();
		StubServer.state().table("events").addAll(events);
		StubServer.state().table("users").clear();
		StubServer.state().table("users").addAll(users);
	}

	private static Activity open(String id) throws Exception {
		// The event id goes in the activityID extra.
		final Activity detail = Screens.start(ActivityDetailActivity.class, new Intent().putExtra("activityID", id));
		// Waits until the event's name, read from the seeded row, appears, so the page is loaded
		// before the caller acts; reading it from the table keeps this helper in step with the
		// seed data.
		Screens.until(() -> Screens.texts(detail).contains(StubServer.state().find("events", "id", id).get("name").getAsString()), 20000);
		return detail;
	}

	/** The profile screen as the event's sign-up dialog starts it, loaded from the server. */
	private static Activity profile(Activity detail) throws Exception {
		// The apply button opens a dialog, and its btn_cancel button is what leads on to the
		// profile screen.
		detail.findViewById(R.id.bt_activity_apply).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		// Robolectric only records the started intent, so the test launches
		// UserInfoActiviteActivity itself with that intent after checking the request code.
		ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ActivityDetailActivity.REQUEST_CODE_PERFECT, next.requestCode);
		final Activity info = Screens.start(UserInfoActiviteActivity.class, next.intent);
		// Waits for user 1's profile data to load from the server.
		Screens.until(() -> Screens.texts(info).contains("莉莉"), 20000);
		return info;
	}

	@Test
	public void aPushLinkOpensTheEventAndTheSignUpIsRecorded() throws Exception {
		// A push link naming activity id 2 makes Welcome open that event's detail directly.
		Screens.start(Welcome.class, new Intent().putExtra("url", "makeup://activity?id=2"));
		final Activity detail = Screens.follow(2000);
		// Waits for a product name, which shows once the products have loaded after the event
		// itself.
		Screens.until(() -> Screens.texts(detail).contains("舒缓保湿霜"), 20000);
		String texts = Screens.texts(detail);
		assertTrue(texts, texts.contains("护肤讲座") && texts.contains("我要报名") && texts.contains("￥260"));
		// Clears the queue of started intents, so the next getNextStartedActivity returns only the
		// product tap's intent.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		Gallery products = (Gallery) detail.findViewById(R.id.product_images);
		// The first gallery item is product 3.
		products.performItemClick(null, 0, 0);
		Intent product = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProductDetail.class.getName(), product.getComponent().getClassName());
		assertEquals("3", product.getStringExtra("product_id"));

		detail.findViewById(R.id.share_tv).performClick();
		// find returns the live row, so polling it sees the shareCount that the share request
		// adds.
		final JsonObject event = StubServer.state().find("events", "id", "2");
		Screens.until(() -> event.has("shareCount"), 20000);
		assertEquals("1", event.get("shareCount").getAsString());

		final Activity info = profile(detail);
		((Spinner) info.findViewById(R.id.provinces)).setSelection(1);
		// Gives the province selection time to take effect before the text fields are filled;
		// spinner position 1 is saved as the city 上海.
		Screens.run(300);
		((EditText) info.findViewById(R.id.addressttx)).setText("静安路1号");
		((EditText) info.findViewById(R.id.relnamettx)).setText("李莉");
		info.findViewById(R.id.nextBtn).performClick();
		// The profile screen finishes only after its save request has gone through.
		Screens.until(() -> info.isFinishing(), 20000);
		JsonObject lily = StubServer.state().find("users", "uid", "1");
		assertEquals("上海 李莉 静安路1号", lily.get("city").getAsString() + " " + lily.get("truename").getAsString() + " "
				+ lily.get("address").getAsString());

		ShadowActivity result = shadowOf(info);
		// Hands the profile screen's result code and data back to the detail screen, as Android
		// would; the detail screen then sends the sign-up and finishes.
		shadowOf(detail).receiveResult(new Intent(detail, UserInfoActiviteActivity.class), result.getResultCode(), result.getResultIntent());
		Screens.until(() -> detail.isFinishing(), 20000);
		// User 1 is listed in the event's appts, and the newest appts row ties event 2, user 1 and
		// the chosen city together.
		assertTrue(event.getAsJsonArray("appts").toString().contains("\"1\""));
		JsonObject appt = StubServer.state().table("appts").get(StubServer.state().table("appts").size() - 1);
		assertEquals("2 1 上海", appt.get("activity_id").getAsString() + " " + appt.get("uid").getAsString() + " "
				+ appt.get("city_name").getAsString());
	}

	@Test
	public void aProfileWithAnEmptyRequiredFieldIsNotSaved() throws Exception {
		Activity info = profile(open("2"));
		// The required fields are checked in order: address first, then real name, each with its
		// own toast.
		info.findViewById(R.id.nextBtn).performClick();
		assertEquals("请输入地址", toast());
		((EditText) info.findViewById(R.id.addressttx)).setText("静安路1号");
		info.findViewById(R.id.nextBtn).performClick();
		assertEquals("请输入姓名", toast());
		Screens.run(500);
		assertFalse(info.isFinishing());
		// Nothing reached the server, because user 1's row still has no address.
		assertFalse(StubServer.state().find("users", "uid", "1").has("address"));
	}

	@Test
	public void aUserReservesOnceAndThenCanNoLongerSignUp() throws Exception {
		Activity detail = open("2");
		// The apply button can still be clicked before the user has reserved.
		assertTrue(detail.findViewById(R.id.bt_activity_apply).isClickable());
		EditText phone = (EditText) detail.findViewById(R.id.activity_edtText_phone_number_activity_detail);
		// A seven-digit number is rejected with a toast.
		phone.setText("1380000");
		detail.findViewById(R.id.activity_btn_reserve_activity_detail).performClick();
		assertEquals("请输入正确的手机号码", toast());
		phone.setText("13800000001");
		detail.findViewById(R.id.activity_btn_reserve_activity_detail).performClick();
		Screens.until(() -> "预约成功".equals(toast()), 20000);
		assertEquals("预约成功", toast());
		// A second reservation is refused, and appts holds uid 1 exactly once.
		detail.findViewById(R.id.activity_btn_reserve_activity_detail).performClick();
		Screens.until(() -> "您已经预约过了".equals(toast()), 20000);
		assertEquals("您已经预约过了", toast());
		assertEquals("[\"1\"]", StubServer.state().find("events", "id", "2").getAsJsonArray("appts").toString());
		// Reopening the event after reserving leaves the apply button not clickable.
		assertFalse(open("2").findViewById(R.id.bt_activity_apply).isClickable());
	}

	@Test
	public void anEndedEventTakesNoSignUp() throws Exception {
		Activity detail = open("3");
		// Event 3 has ended: the old-event tag shows, and both the apply button and the reserve
		// area are gone.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_img_old_timely_tag).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.bt_activity_apply).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.activity_layout_reserve).getVisibility());
	}

	@Test
	public void theNewEventBadgeShowsWhileThereAreMoreEventsThanLastSeen() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		View badge = main.findViewById(R.id.main_activity_new);
		Screens.until(() -> badge.getVisibility() == View.VISIBLE, 20000);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The number of events seen, 3, is stored under count in activityshare.
		assertEquals(3, main.getSharedPreferences("activityshare", 0).getInt("count", 0));
		// A second MainActivity finds the stored count equal to the server's and keeps the badge
		// hidden.
		MainActivity again = Screens.start(MainActivity.class, new Intent());
		Screens.run(3000);
		assertEquals(View.GONE, again.findViewById(R.id.main_activity_new).getVisibility());
	}
}
