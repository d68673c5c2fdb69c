/*
 * Tests the look search under Robolectric, with StubServer answering every request. A test reaches
 * a look's detail through the hub's gallery and types a keyword into the detail's search box.
 * searchFrom then follows to MakeUp_Search, history reads the suggestions, and search follows on
 * to the result gallery and finishes it. These three helpers are meant to be called in that order
 * on one search screen. The keyword history outlives each search screen, so the first test can
 * watch suggestions build up across screens and vanish after clearing.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.zalnelix.phone.android.makeupsecond.Screens;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Search with history from makeup's own start: Welcome, the hub's look gallery, a look's search box, the search, the looks of the keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

	@Before
	public void setUp() {
		// Every test and every helper borrowed from ShareJobsTest needs the server already
		// answering, so it is started before each test.
		StubServer.start();
	}

	/** The search screen opened from a look's search box with the keyword typed there. */
	static MakeUp_Search searchFrom(Activity detail, String keyword) throws Exception {
		((AutoCompleteTextView) detail.findViewById(R.id.search_text)).setText(keyword);
		// The click only asks Android to start the search screen; Screens.follow then builds the
		// intent it finds within about five seconds, and the cast throws ClassCastException if any
		// other screen opens.
		detail.findViewById(R.id.title_search_button).performClick();
		return (MakeUp_Search) Screens.follow(5000);
	}

	/** Searches what the box holds and returns the ids of the looks listed. */
	static String search(MakeUp_Search search) throws Exception {
		search.findViewById(R.id.search).performClick();
		// The result gallery is a new ShareGridView started by the click, not the gallery the test
		// came from.
		final ShareGridView found = (ShareGridView) Screens.follow(5000);
		// until returns quietly on timeout, so a search with no answer gives "[]" rather than an
		// error.
		Screens.until(() -> ShareGridView.getShelfList(found).size() > 0, 20000);
		// The result screen is finished before its list is read; the list is still read from the
		// same activity object afterwards.
		found.finish();
		return ShareJobsTest.ids(ShareGridView.getShelfList(found)).toString();
	}

	/** The searched keywords the box suggests. */
	static String history(MakeUp_Search search) throws Exception {
		ListAdapter adapter = ((AutoCompleteTextView) search.findViewById(R.id.input)).getAdapter();
		// AutoCompleteTextView filters its adapter on a worker thread and posts the result to the
		// main looper, so the looper runs before the count is read; without this step the count
		// may not yet reflect the typed text.
		Screens.run(300);
		ArrayList<String> words = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			words.add(adapter.getItem(i).toString());
		}
		// ArrayList.toString gives "[a, b]", and "[]" when nothing matched; the tests compare
		// against these strings.
		return words.toString();
	}

	@Test
	public void aKeywordListsItsLooksAndStaysInTheHistoryUntilCleared() throws Exception {
		final ShareGridView gallery = (ShareGridView) ShareJobsTest.fromHub("分享");
		Screens.until(() -> ShareGridView.getColumnLayout1(gallery).getChildCount() > 0, 20000);
		// The left image of the gallery's first cell opens that look's detail, which holds the
		// search box.
		ShareGridView.getColumnLayout1(gallery).getChildAt(0).findViewById(R.id.page_one_eleleft_img).performClick();
		Activity detail = Screens.follow(5000);

		MakeUp_Search search = searchFrom(detail, "针织衫");
		// On the first search nothing has been searched yet, so no suggestion appears and the
		// clear button stays hidden.
		assertEquals("[]", history(search));
		assertEquals(View.GONE, search.findViewById(R.id.clear_history_btn).getVisibility());
		assertEquals("[c3]", search(search));
		search.finish();

		// next time the box suggests the searched keywords it begins, the most searched first
		search = searchFrom(detail, "针织");
		assertEquals("[针织衫]", history(search));
		// The same keyword is searched twice here, so it now has two searches against one for the
		// longer keyword.
		assertEquals("[c2, c3]", search(search));
		assertEquals("[c2, c3]", search(search));
		search.finish();
		search = searchFrom(detail, "针");
		// Trace: typing the one-character prefix matches both keywords, and the one searched twice
		// comes before the one searched once.
		assertEquals("[针织, 针织衫]", history(search));

		// The clear button empties the history. The text is set again afterwards so that the box
		// filters anew.
		search.findViewById(R.id.clear_history_btn).performClick();
		((AutoCompleteTextView) search.findViewById(R.id.input)).setText("针");
		assertEquals("[]", history(search));
		search.finish();
		// A fresh search screen still finds nothing, so clearing removed the history itself and
		// not just the list on screen.
		search = searchFrom(detail, "针");
		assertEquals("[]", history(search));
		assertEquals(View.GONE, search.findViewById(R.id.clear_history_btn).getVisibility());
	}

	@Test
	public void aSearchFromAMakeupShareListsTheMakeupSharesOfTheKeyword() throws Exception {
		// The makeup gallery's detail uses other ids for its search box and button, and its
		// results land in a Share_MakeUp rather than a ShareGridView.
		final Share_MakeUp gallery = (Share_MakeUp) ShareJobsTest.fromHub("化妆分享");
		Screens.until(() -> Share_MakeUp.getColumnLayoutD(gallery).getChildCount() > 0, 20000);
		Share_MakeUp.getColumnLayoutD(gallery).getChildAt(0).findViewById(R.id.colonel_layout).performClick();
		Activity detail = Screens.follow(5000);
		((AutoCompleteTextView) detail.findViewById(R.id.searchInput)).setText("口红");
		detail.findViewById(R.id.searchButton).performClick();
		MakeUp_Search search = (MakeUp_Search) Screens.follow(5000);
		search.findViewById(R.id.search).performClick();
		final Share_MakeUp found = (Share_MakeUp) Screens.follow(5000);
		// Share_MakeUp keeps its entries in getColonelListA, which holds ColonelInfo objects like
		// the look gallery, so ids can read them.
		Screens.until(() -> Share_MakeUp.getColonelListA(found).size() > 0, 20000);
		assertEquals("[m1]", ShareJobsTest.ids(Share_MakeUp.getColonelListA(found)).toString());
	}
}
