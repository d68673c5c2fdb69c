package com.zalnelix.phone.android.makeupsecond.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** J15, the lucky colours: a feed author's colour, the users of the same colour, all the colours. */
@RunWith(RobolectricTestRunner.class)
public class LuckyColorTest {

	@Before
	public void logIn() {
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
	}

	/** The first view under v whose text is the given one. */
	static View text(View v, String text) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = text(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static View find(View v, int id) {
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of the list's rows, as its adapter makes them, each followed by a space. */
	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), s);
		}
		return s.toString();
	}

	static void texts(View v, StringBuilder s) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			s.append(((TextView) v).getText()).append(' ');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), s);
		}
	}

	static View text(Activity a, String text) throws Exception {
		Screens.until(() -> text(a.getWindow().getDecorView(), text) != null, 20000);
		return text(a.getWindow().getDecorView(), text);
	}

	@Test
	public void aFeedAuthorsColourLeadsToTheUsersOfThatColour() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		main.findViewById(R.id.product_tab_iv).performClick();
		text(main, "明星套装").performClick();
		ListView feed = ((PullToRefreshListView) find(main.getWindow().getDecorView(), R.id.nearshop_listView)).getRefreshableView();
		Screens.until(() -> feed.getAdapter().getCount() > 3, 20000);
		View tag = null;
		for (int i = 0; tag == null && i < feed.getAdapter().getCount(); i++) {
			tag = text(feed.getAdapter().getView(i, null, feed), "蓝色");
		}
		tag.performClick();
		Activity color = Screens.follow(2000);
		assertTrue(color instanceof MyLuckyColorActivity);
		text(color, "蓝色天使");
		assertTrue(Screens.texts(color).contains("朋友的幸运色\nNo.\n2\n蓝色\n蓝色天使\n冷静理智、独立自信\n"));

		color.findViewById(R.id.search_same).performClick();
		Activity same = Screens.follow(2000);
		ListView users = ((PullToRefreshListView) same.findViewById(R.id.samecolor_list)).getRefreshableView();
		Screens.until(() -> users.getAdapter().getCount() > 2, 20000);
		assertTrue(Screens.texts(same).contains("蓝色精灵推荐\n"));
		assertTrue(rows(users).contains("安娜 被赞： 2 相互关注 可可 被赞： 0 关注 "));
	}
}
