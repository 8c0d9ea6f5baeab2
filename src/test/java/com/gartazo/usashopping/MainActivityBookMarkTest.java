/*
 * Drives the saved-bookmarks screen through its menus and rows with Robolectric. The @Before
 * stores two installed sites and three bookmarks, starts MainActivity and keeps the intent its
 * saved menu item starts; each test rebuilds the screen from that intent with openSaved and reads
 * or clicks rows through the adapter.
 */
package com.gartazo.usashopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBookMarkTest {

	private Intent saved;

	@Before
	public void saveBookmarks() {
		// Started once before inserting, since install and bookmark write through
		// MainActivity.database.
		Sites.startApp();
		Sites.install(1, "Ay", "", 1, 0);
		Sites.install(2, "Bee", "", 1, 0);
		Sites.bookmark(1, "Ay deals", "http://site1.test/deals", "2014-01-01 10:00");
		Sites.bookmark(1, "Ay cart", "http://site1.test/cart", "2014-01-02 10:00");
		Sites.bookmark(2, "Bee home", "http://site2.test/", "2014-01-03 10:00");
		MainActivity main = Sites.startApp();
		shadowOf(main).clickMenuItem(R.id.menu_main_saved);
		saved = shadowOf(main).getNextStartedActivity();
	}

	private MainActivityBookMark openSaved() {
		return Robolectric.buildActivity(MainActivityBookMark.class, saved).setup().get();
	}

	private static View row(MainActivityBookMark bookmarks, int position) {
		return bookmarks.adapter.getView(position, null, bookmarks.list);
	}

	private static String label(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void check(MainActivityBookMark bookmarks, int position) {
		// Clicks a checkbox on a freshly made row, so the test relies on the click changing the
		// adapter's state rather than just that view.
		row(bookmarks, position).findViewById(R.id.list_check).performClick();
	}

	private static void press(Activity screen, int id) {
		shadowOf(screen).clickMenuItem(id);
	}

	private static String titles(MainActivityBookMark bookmarks) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < bookmarks.adapter.getCount(); i++) {
			// Every title, the last included, is followed by ", ", hence the trailing separator in
			// the expected strings.
			titles.append(label(row(bookmarks, i), R.id.labela)).append(", ");
		}
		return titles.toString();
	}

	private static Intent sent(Activity screen) {
		// Shares go through a chooser; the send intent is its EXTRA_INTENT.
		return shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void savedListsBookmarksOfInstalledSitesNewestFirst() {
		// Site 3 is not installed, so its bookmark is left out: 3 rows, newest ShareDateTime first
		// (01-03, 01-02, 01-01).
		Sites.bookmark(3, "Not installed", "http://site3.test/", "2014-01-09 10:00");
		MainActivityBookMark bookmarks = openSaved();
		assertEquals("You have 3 bookmark(s)", ShadowToast.getTextOfLatestToast());
		assertEquals("Bee home, Ay cart, Ay deals, ", titles(bookmarks));
		View first = row(bookmarks, 0);
		// labelb shows the bookmark's Name column, which Sites.bookmark sets to "Site " plus the
		// order number.
		assertEquals("Site 2", label(first, R.id.labelb));
		assertEquals("2014-01-03 10:00", label(first, R.id.labelc));
	}

	@Test
	public void deleteAsksThenDeletesTheCheckedBookmarks() {
		MainActivityBookMark bookmarks = openSaved();
		press(bookmarks, R.id.menu_bookmark_del);
		assertEquals("Please select!", ShadowToast.getTextOfLatestToast());

		// Rows 0 and 2 are Bee home and Ay deals, leaving Ay cart.
		check(bookmarks, 0);
		check(bookmarks, 2);
		press(bookmarks, R.id.menu_bookmark_del);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the confirm button posted to the main thread before checking.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(bookmarks.isFinishing());
		// The screen finishes and starts itself again; that intent is kept so openSaved reopens
		// the list.
		saved = shadowOf(bookmarks).getNextStartedActivity();
		assertEquals("Ay cart, ", titles(openSaved()));
	}

	@Test
	public void shareSendsTheCheckedBookmarksNumbered() {
		MainActivityBookMark bookmarks = openSaved();
		press(bookmarks, R.id.menu_bookmark_share);
		assertEquals("Please select!", ShadowToast.getTextOfLatestToast());

		check(bookmarks, 0);
		check(bookmarks, 1);
		press(bookmarks, R.id.menu_bookmark_share);
		// Checked rows are numbered in list order as n.title, three spaces, url.
		assertEquals("USA Shopping\n\n1.Bee home   http://site2.test/\n2.Ay cart   http://site1.test/cart\n\n\n"
				+ "Send via USA Shopping " + Comm.storeaddress, sent(bookmarks).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void bookmarkPageLoadsPagesWrapsRoundTogglesAndShares() {
		MainActivityBookMark bookmarks = openSaved();
		bookmarks.list.performItemClick(row(bookmarks, 0), 0, 0);
		SingleListItemBookMark page = Robolectric.buildActivity(SingleListItemBookMark.class,
				shadowOf(bookmarks).getNextStartedActivity()).setup().get();
		assertEquals("http://site2.test/", shadowOf(page.webview).getLastLoadedUrl());
		Cursor visits = MainActivity.database.rawQuery("select VisitTimes from InstallWebList where OrderNO=2", null);
		visits.moveToFirst();
		// Site 2 started at 0 visits; opening its bookmark counts one.
		assertEquals(1, visits.getInt(0));
		visits.close();

		press(page, R.id.menu_bookmark_item_bookmark);
		// The page is already bookmarked, so the first press removes it and the second saves it
		// again.
		assertEquals("Unsaved", ShadowToast.getTextOfLatestToast());
		press(page, R.id.menu_bookmark_item_bookmark);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		press(page, R.id.menu_share);
		assertTrue(sent(page).getStringExtra(Intent.EXTRA_TEXT).startsWith("USA Shopping\nhttp://site2.test/\n"));

		press(page, R.id.menu_bookmark_item_previous);
		Intent last = shadowOf(page).getNextStartedActivity();
		// From index 0, previous wraps to the last bookmark, index 2; next from there wraps back
		// to 0.
		assertEquals(2, last.getIntExtra("Index", -1));
		assertEquals("http://site1.test/deals", last.getStringExtra("Url"));
		SingleListItemBookMark lastPage = Robolectric.buildActivity(SingleListItemBookMark.class, last).setup().get();
		press(lastPage, R.id.menu_bookmark_item_next);
		assertEquals(0, shadowOf(lastPage).getNextStartedActivity().getIntExtra("Index", -1));
	}
}
