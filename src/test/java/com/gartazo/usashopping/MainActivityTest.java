/*
 * Checks the start screen: which installed sites it lists and in what order, what a tap sends to
 * SingleListItem, and where each menu item leads.
 */
package com.gartazo.usashopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startListsInstalledSitesMostVisitedFirst() {
		MainActivity first = Sites.startApp();
		// The launcher intent of the package resolves to MainActivity.
		assertEquals(MainActivity.class.getName(), first.getIntent().getComponent().getClassName());
		// A freshly started app lists no installed sites.
		assertEquals(0, ((ListView) first.findViewById(R.id.list)).getAdapter().getCount());

		Sites.install(3, "Cee", "", 1, 0);
		Sites.install(1, "Ay", "", 1, 0);
		Sites.install(2, "Bee", "", 1, 5);
		// Dee has Status 0, so it is left out despite 9 visits.
		Sites.install(4, "Dee", "", 0, 9);
		ListAdapter sites = ((ListView) Sites.startApp().findViewById(R.id.list)).getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < sites.getCount(); i++) {
			names.append(((Map<?, ?>) sites.getItem(i)).get("Name")).append(' ');
		}
		// Bee leads with 5 visits; Ay and Cee tie at 0 and Ay comes first though Cee was inserted
		// first.
		assertEquals("Bee Ay Cee ", names.toString());
	}

	@Test
	public void tapOpensTheSite() {
		Sites.startApp();
		Sites.install(7, "Shop", "", 1, 2);
		// tapFirstSite restarts the app, so the row installed after the first start is listed.
		Intent opened = Sites.tapFirstSite();
		assertEquals(SingleListItem.class.getName(), opened.getComponent().getClassName());
		assertEquals("Shop", opened.getStringExtra("Name"));
		assertEquals("Shop store", opened.getStringExtra("Description"));
		// LastDateTime is the stored value, "day 7" from Sites.install, and OrderNO arrives as a
		// string.
		assertEquals("day 7", opened.getStringExtra("LastDateTime"));
		assertEquals("http://site7.test/", opened.getStringExtra("Url"));
		assertEquals("7", opened.getStringExtra("OrderNO"));
	}

	@Test
	public void menuOpensSavedSitesAndAbout() {
		MainActivity main = Sites.startApp();
		shadowOf(main).clickMenuItem(R.id.menu_main_saved);
		assertEquals(MainActivityBookMark.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.menu_main_site);
		assertEquals(MainActivityBookSite.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.menu_about);
		// About opens a dialog on the same screen, not another activity.
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
	}
}
