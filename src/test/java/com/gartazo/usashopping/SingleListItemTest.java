/*
 * Tests the single-site web page screen opened from the main list's first row, site 7 with 2
 * visits. Page loads are simulated by hand: finish adds the current URL to the WebView's history
 * and tells the client it finished, and follow has the client handle a link first; menu presses go
 * through onMenuItemSelected with the activity's optionsMenu.
 */
package com.gartazo.usashopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SingleListItemTest {

	private Intent tapped;

	@Before
	public void tapTheSite() {
		Sites.startApp();
		Sites.install(7, "Shop", "", 1, 2);
		tapped = Sites.tapFirstSite();
	}

	private SingleListItem open() {
		SingleListItem site = Robolectric.buildActivity(SingleListItem.class, tapped).setup().get();
		// Advances the main looper 1.5 s so tasks delayed at start run before the test checks
		// anything.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return site;
	}

	private static MenuItem press(SingleListItem site, int id) {
		MenuItem item = site.optionsMenu.findItem(id);
		// Called as the framework does for an options-menu press, so the returned item shows the
		// icon the activity set.
		site.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		return item;
	}

	/** What the engine does when a page has loaded: the page joins the history, then the client hears of it. */
	private static void finish(WebView web) {
		shadowOf(web).pushEntryToHistory(web.getUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
	}

	private static void follow(WebView web, String url) {
		// finish reads web.getUrl(), so this expects the client to load the URL itself.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		finish(web);
	}

	private static int starOf(MenuItem item) {
		// The drawable resource the icon was made from, such as ic_star_on.
		return shadowOf(item.getIcon()).getCreatedFromResId();
	}

	private static String bookmarks() {
		StringBuilder rows = new StringBuilder();
		Cursor sql = MainActivity.database.rawQuery("select OrderNO,Name,ShareTitle,Url,ShareDateTime from BookMark", null);
		while (sql.moveToNext()) {
			rows.append(sql.getString(0)).append(',').append(sql.getString(1)).append(',')
					.append(sql.getString(2)).append(',').append(sql.getString(3))
					.append(sql.getString(4).isEmpty() ? "" : ",dated").append(' ');
		}
		sql.close();
		return rows.toString();
	}

	@Test
	public void openingLoadsTheSiteAndCountsTheVisit() {
		SingleListItem site = open();
		assertEquals("http://site7.test/", shadowOf(site.webview).getLastLoadedUrl());
		assertEquals("Shop", site.getTitle());
		Cursor sql = MainActivity.database.rawQuery("select VisitTimes,LastDateTime from InstallWebList where OrderNO=7", null);
		sql.moveToFirst();
		// 2 visits before plus this opening make 3, and LastDateTime no longer holds the stored
		// "day 7".
		assertEquals(3, sql.getInt(0));
		assertNotEquals("day 7", sql.getString(1));
		sql.close();
	}

	@Test
	public void saveTogglesTheBookmarkAndTheStar() {
		SingleListItem site = open();
		MenuItem save = press(site, R.id.menu_item_save);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_star_on, starOf(save));
		// Saved before any page finished, ShareTitle is the site URL, like Url.
		assertEquals("7,Shop,http://site7.test/,http://site7.test/,dated ", bookmarks());

		SingleListItem again = open();
		// A second screen shows the star on after its page finishes.
		finish(again.webview);
		assertEquals(R.drawable.ic_star_on, starOf(again.optionsMenu.findItem(R.id.menu_item_save)));

		MenuItem unsave = press(again, R.id.menu_item_save);
		assertEquals("Unsaved", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_star_off, starOf(unsave));
		assertEquals("", bookmarks());
	}

	@Test
	public void shareSendsTheSiteNameTitleAndAddress() {
		SingleListItem site = open();
		finish(site.webview);
		press(site, R.id.menu_item_share);
		Intent chooser = shadowOf(site).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Shop http://site7.test/", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is subject, URL and the send-via line, with two spaces before
		// Comm.storeaddress.
		assertEquals("Shop http://site7.test/\nhttp://site7.test/\n\nSend via USA Shopping  " + Comm.storeaddress,
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void previousNextHomeAndBackStepThroughTheHistory() {
		SingleListItem site = open();
		WebView web = site.webview;
		finish(web);
		follow(web, "http://site7.test/deals");
		press(site, R.id.menu_item_previous);
		// previous and next step back and forward through the two finished pages.
		assertEquals("http://site7.test/", web.getUrl());
		press(site, R.id.menu_item_next);
		assertEquals("http://site7.test/deals", web.getUrl());
		press(site, R.id.menu_item_home);
		// home loads the site's own URL again.
		assertEquals("http://site7.test/", shadowOf(web).getLastLoadedUrl());
		finish(web);
		follow(web, "http://site7.test/cart");
		site.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back from cart returns to the site page.
		assertEquals("http://site7.test/", web.getUrl());
	}
}
