/*
 * Exercises the "more" menu with user 1 logged in against the stub server. The push service is run
 * once so the notice database holds one unread notice; the menu then shows the count, the notice
 * list opens the article it points to and marks it read, and the settings screen stores the news
 * filter, a mute time and the push switch, stopping the push service when pushes go off. Last, the
 * follow button turns to "取消关注" after the sign-in service refuses. Each step reads state left by
 * the step before, so the order of the steps matters.
 */
package com.zalnelix.phone.android.makeupsecond.more.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelix.phone.android.analysis.service.makeup.PullService;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.analysis.utils.PullServerDb;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The old "more" menu: the pushed notices it counts and lists, opening one, the notice settings, following us. */
@RunWith(RobolectricTestRunner.class)
public class MoreIndexActivityTest {

	@Before
	public void logIn() {
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
	}

	private static void pickTime(int hour, int minute) {
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void pushedNoticesAreCountedListedAndOpenedAndTheSettingsKept() throws Exception {
		// the push service polls the server and keeps what it pushed as unread
		ServiceController<PullService> push = Robolectric.buildService(PullService.class).create().startCommand(0, 1);
		PullServerDb db = new PullServerDb(RuntimeEnvironment.getApplication());
		// Waits until the service has stored exactly one unread notice, then stops the service so
		// it cannot add more.
		Screens.until(() -> db.getPushMessageList("unreaded", "asc").size() == 1, 20000);
		push.destroy();
		MoreIndexActivity more = Screens.start(MoreIndexActivity.class, new Intent());
		TextView count = (TextView) more.findViewById(R.id.message_count_imageView);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("1", count.getText().toString());

		more.findViewById(R.id.layout_check_notice).performClick();
		NoticeList notices = (NoticeList) Screens.follow(3000);
		Screens.until(() -> Screens.texts(notices).contains("新文章"), 5000);
		ListView list = (ListView) notices.findViewById(R.id.listpage_lv);
		// Opening the first notice starts the article screen with id "1" and empties the unread
		// list.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent article = shadowOf(notices).getNextStartedActivity();
		assertEquals(ArticalDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1", article.getStringExtra("id"));
		assertTrue(db.getPushMessageList("unreaded", "asc").isEmpty());

		// the settings: news off, a mute time, pushes off; kept when the screen closes, for the push service
		more.findViewById(R.id.notice_set).performClick();
		// The settings screen is built from the intent the menu started and taken through its
		// lifecycle by setup().
		ActivityController<NoticeSetActivity> set = Robolectric.buildActivity(NoticeSetActivity.class,
				shadowOf(more).getNextStartedActivity()).setup();
		set.get().findViewById(R.id.set_notice1).performClick();
		set.get().findViewById(R.id.set_time).performClick();
		// The time button opens two pickers in turn, the start of the mute time and then its end,
		// giving "22:00-07:30".
		pickTime(22, 0);
		pickTime(7, 30);
		assertEquals("静音时段：22:00-07:30", ((TextView) set.get().findViewById(R.id.timetx)).getText().toString());
		// Turning pushes off stops PullService.
		set.get().findViewById(R.id.set_notice).performClick();
		assertEquals(PullService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The settings are written when the screen closes, so they are read only after destroy();
		// the filter string is compared as a whole.
		set.pause().stop().destroy();
		assertEquals("00011", GlobalUtil.getInstance().getFilter(RuntimeEnvironment.getApplication()));
		assertEquals("22:00-07:30", GlobalUtil.getInstance().getMuteTime(RuntimeEnvironment.getApplication()));
		assertEquals("false", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("user_notice_set1", ""));

		// following us on Weibo: the sign-in service refuses, and the code counts a refused follow as followed
		more.findViewById(R.id.layout_att).performClick();
		AttentionUs attention = (AttentionUs) Screens.follow(3000);
		TextView sina = (TextView) attention.findViewById(R.id.btn_attention_sina);
		sina.performClick();
		// Waits up to three seconds for the button text to change.
		Screens.until(() -> "取消关注".equals(sina.getText().toString()), 3000);
		assertEquals("取消关注", sina.getText().toString());
	}
}
