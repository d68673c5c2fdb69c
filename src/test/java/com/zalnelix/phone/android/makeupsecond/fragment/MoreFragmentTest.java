/*
 * Drives the main screen's settings entries under Robolectric against a stub server, with user 1
 * logged in through preferences before each test. Each test starts MainActivity and clicks an
 * entry. It follows any screen that entry opens with Screens.follow, then checks what shows on
 * screen, in toasts, in preferences, on disk and in the stub server's tables. The cache tests
 * first put a picture in the external cache, so the shown size has something to count. The update
 * test raises the stub server's version record and puts it back in a finally block, so later tests
 * see the first version again.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import static com.zalnelix.phone.android.makeupsecond.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.message.bean.NotificationBean;
import com.zalnelix.phone.android.makeupsecond.message.util.MessageDb;
import com.zalnelix.phone.android.makeupsecond.more.activity.FeedBack;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The left menu's settings: version, update check, cache, recommended apps, QR code, legal text, feedback, log out. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
	/**
	 * The Robolectric application, used for its external cache dir, its queue of started
	 * activities and its default preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test. The stub server has to be up before any screen asks for data, and
	 * the preferences set login_userid to 1 and the first_install_1 flag to false.
	 */
	@Before
	public void logIn() {
		StubServer.start();
		Screens.prefs("login_userid=1,login_username=lily,first_install_1=false");
	}

	/** A 2 MB picture in the app's external cache. */
	private File cachedPicture() throws Exception {
		// Reports external storage as mounted, so the app's external cache dir is available to
		// write into.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cached = new File(app.getExternalCacheDir(), "img/1.jpg");
		// The img folder may not exist yet. mkdirs creates it and only returns false when it
		// already exists, so a second call does no harm.
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 2 * 1024 * 1024 = 2,097,152 zero bytes, which the menu later shows as 2.0M.
			out.write(new byte[2 * 1024 * 1024]);
		}
		return cached;
	}

	/**
	 * Clicks OK on the newest dialog. Callers use it right after a click that opens a
	 * confirmation, so the latest dialog is that one.
	 */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * Clicks a menu entry by view id and returns the screen it starts, waiting up to 5000 ms for
	 * it.
	 */
	private Activity open(MainActivity main, int entry) throws Exception {
		main.findViewById(entry).performClick();
		return Screens.follow(5000);
	}

	/**
	 * One pass over the entries in order: cache size and clearing, the recommended apps and a
	 * download link, the QR code, the legal text, and feedback reached through the about screen.
	 */
	@Test
	public void eachEntryOfTheLeftMenuOpensAndDoesItsWork() throws Exception {
		File cached = cachedPicture();
		final MainActivity main = Screens.start(MainActivity.class, new Intent());
		final TextView cache = (TextView) main.findViewById(R.id.makeup_txt_clear_cache_count);
		assertTrue(Screens.texts(main).contains("当前版本v1.0"));
		// The label pads the size with spaces. The 2,097,152 bytes from cachedPicture give 2.0M.
		assertEquals("清空缓存      2.0M", cache.getText().toString());
		main.findViewById(R.id.layout_clear_cache).performClick();
		confirm();
		// Clearing goes on after the click, so the test waits until the label drops its size part
		// and then checks the file is gone.
		Screens.until(() -> "清空缓存".equals(cache.getText().toString()), 20000);
		assertFalse(cached.exists());

		final Activity apps = open(main, R.id.layout_app_rem);
		// The recommended apps load from the stub server, so the test waits for an entry before it
		// reads the list or clicks download.
		Screens.until(() -> Screens.texts(apps).contains("发型屋"), 20000);
		assertTrue(Screens.texts(apps).contains("美甲秀"));
		apps.findViewById(R.id.app_down).performClick();
		// The download button starts an activity whose data is the app's download address. The
		// test reads it from the application's queue of started activities.
		assertEquals("http://app.example/download/nails.apk", shadowOf(app).getNextStartedActivity().getDataString());

		Activity qr = open(main, R.id.layout_app_code);
		// The QR image is decoded with ZXing. Pixels are copied row by row, with the stride equal
		// to the width, into an ARGB array, then turned into luminance, binarised and read. The
		// text must be the share address carrying uid 1 from the login preferences.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals("http://api.service-main.example/hz_share/download_qr.php?uid=1", new QRCodeReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

		Activity law = open(main, R.id.layout_law_statement);
		assertTrue(Screens.texts(law).contains(law.getString(R.string.text_law_statement)));

		Activity about = open(main, R.id.layout_about_us);
		about.findViewById(R.id.feedback).performClick();
		final Activity feedback = Screens.follow(5000);
		((EditText) feedback.findViewById(R.id.edit)).setText("希望能按肤质筛选产品");
		((EditText) feedback.findViewById(R.id.more_edtText_tel_feedback)).setText("13800138000");
		// Counting rows before sending keeps the check right whatever feedback earlier tests left.
		// The new row sits at index sent.
		int sent = StubServer.state().table("feed_back").size();
		feedback.findViewById(R.id.send_button).performClick();
		// The feedback screen finishes once the server has answered, and only then are the toast
		// and the table checked.
		Screens.until(feedback::isFinishing, 20000);
		assertEquals("提交成功", toast());
		List<JsonObject> rows = StubServer.state().table("feed_back");
		assertEquals(sent + 1, rows.size());
		JsonObject row = rows.get(sent);
		assertEquals("希望能按肤质筛选产品", row.get("content").getAsString());
		// The uid comes from login_userid set in logIn, not from the form.
		assertEquals("1", row.get("uid").getAsString());
		assertEquals("13800138000", row.get("contact").getAsString());
	}

	/** Clearing the cache, then hiding its progress with back and turning the phone, still ends on the cleared message. */
	@Test
	public void theCacheIsClearedWhenTheScreenTurnsWhileItRuns() throws Exception {
		File cached = cachedPicture();
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		main.findViewById(R.id.layout_clear_cache).performClick();
		confirm();
		// Back hides the progress dialog and recreate rebuilds the activity while the clearing is
		// still running. The result must still come through as a toast and a deleted file.
		ShadowDialog.getLatestDialog().onBackPressed();
		main.recreate();
		Screens.until(() -> "清空缓存成功".equals(toast()), 20000);
		assertEquals("清空缓存成功", toast());
		assertFalse(cached.exists());
	}

	/** No content, no phone and a wrong phone are refused on the phone; content the server refuses fails there. */
	@Test
	public void feedbackWithoutContentOrAPhoneIsRefused() throws Exception {
		final FeedBack feedback = Screens.start(FeedBack.class, new Intent());
		EditText content = (EditText) feedback.findViewById(R.id.edit);
		EditText phone = (EditText) feedback.findViewById(R.id.more_edtText_tel_feedback);
		int sent = StubServer.state().table("feed_back").size();
		// Each case is content, phone, expected toast: empty content, then an empty phone, then a
		// five-digit number that fails the phone check.
		String[][] cases = {{"", "13800138000", "请填写内容"}, {"很好用", "", "请填写您的联系方式"}, {"很好用", "12345", "请填写正确的手机号"}};
		for (String[] c : cases) {
			content.setText(c[0]);
			phone.setText(c[1]);
			feedback.findViewById(R.id.send_button).performClick();
			// These refusals happen before any request, so a 300 ms run is enough for the toast to
			// appear.
			Screens.run(300);
			assertEquals(c[2], toast());
		}
		// Blank spaces are not empty, so they pass the local check. The server refuses them, so
		// the screen still finishes, shows failure and adds no row.
		content.setText("   ");
		phone.setText("13800138000");
		feedback.findViewById(R.id.send_button).performClick();
		Screens.until(feedback::isFinishing, 20000);
		assertEquals("提交失败", toast());
		assertEquals(sent, StubServer.state().table("feed_back").size());
	}

	/**
	 * The stub version record first equals the app's version, so there is nothing to offer. It is
	 * then raised to 1.1 to get the dialog.
	 */
	@Test
	public void theUpdateCheckOffersAVersionOnlyWhenTheServerHasANewerOne() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		main.findViewById(R.id.layout_check_update).performClick();
		Screens.until(() -> "已是最新版本".equals(toast()), 20000);
		assertEquals("已是最新版本", toast());
		// The default is true, so the assertion fails if the check never wrote the flag at all.
		assertFalse(prefs.getBoolean("PREF_IS_HAVE_NEW_VERSION", true));

		JsonObject version = StubServer.state().object("version");
		version.addProperty("version", "1.1");
		// The finally puts 1.0 back even if the dialog never appears, so other tests see no
		// update.
		try {
			main.findViewById(R.id.layout_check_update).performClick();
			Screens.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000);
		} finally {
			version.addProperty("version", "1.0");
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The default is false here for the same reason: only a written true passes.
		assertTrue(prefs.getBoolean("PREF_IS_HAVE_NEW_VERSION", false));
		assertEquals("发现新版本 v1.1", shadowOf(dialog).getTitle().toString());
		// The positive button opens the new version's download as an ACTION_VIEW intent, which is
		// read back from the application.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.run(300);
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://app.example/download/makeup.apk", download.getDataString());
	}

	@Test
	public void loggingOutAsksTheUserCentreForALoginAndLoggingBackInShowsIt() throws Exception {
		// Three unread letters are saved first, so logging out can be seen to reset the mail_flag
		// count to 0.
		NotificationBean letters = new NotificationBean();
		letters.flag = "mail_flag";
		letters.num = 3;
		MessageDb.getInstance(app).saveInfo(app, letters);
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		main.findViewById(R.id.exit_btn).performClick();
		confirm();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Logging out writes empty strings rather than removing the keys. The null default makes a
		// removed key fail the assertion.
		assertEquals("", prefs.getString("login_userid", null));
		assertEquals("", prefs.getString("login_username", null));
		assertEquals(0, MessageDb.getInstance(app).getInfo(app, "mail_flag").num);
		assertTrue(main.isFinishing());

		// the menu starts the launcher and the main page again; the new main page is the one shown
		Intent next = shadowOf(app).getNextStartedActivity();
		// Skips the started intents, such as the launcher's, until the one for MainActivity.
		while (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(app).getNextStartedActivity();
		}
		// The new main page is started from the intent that logging out sent. Its member tab is
		// then tapped while no one is logged in.
		MainActivity again = Screens.start(MainActivity.class, next);
		again.findViewById(R.id.main_member_tab).performClick();
		Activity login = Screens.follow(5000);
		assertTrue(String.valueOf(login), login instanceof UserLoginActivity);
		((EditText) login.findViewById(R.id.editname)).setText("lily");
		((EditText) login.findViewById(R.id.editpassword)).setText("123456");
		login.findViewById(R.id.btnlogin).performClick();
		Screens.until(login::isFinishing, 20000);
		// Logging back in writes uid 1 again, and the main page that is still open shows the
		// member content.
		assertEquals("1", prefs.getString("login_userid", null));
		assertTrue(Screens.texts(again).contains("我的收藏"));
	}
}
