package com.gartazo.usashopping;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test data: starts the app as a user does and stores sites in its database. */
final class Sites {

	static MainActivity startApp() {
		// Uses the launcher intent, so the manifest must name MainActivity as the launcher.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.gartazo.usashopping");
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** Starts the app and taps the first site of its list: the intent that the tap starts. */
	static Intent tapFirstSite() {
		MainActivity main = startApp();
		ListView list = (ListView) main.findViewById(R.id.list);
		// The click on a fresh row view is what starts the site screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return shadowOf(main).getNextStartedActivity();
	}

	static void install(int orderNo, String name, String jpg, int status, int visits) {
		MainActivity.database.execSQL(
				"insert into InstallWebList(OrderNO,Name,Description,JPG,Url,Status,VisitTimes,LastDateTime) values(?,?,?,?,?,?,?,?)",
				new Object[] { orderNo, name, name + " store", jpg, "http://site" + orderNo + ".test/",
						status, visits, "day " + orderNo });
	}

	static void bookmark(int orderNo, String title, String url, String date) {
		MainActivity.database.execSQL(
				"insert into BookMark(OrderNO,Name,ShareTitle,Url,ShareDateTime) values(?,?,?,?,?)",
				new Object[] { orderNo, "Site " + orderNo, title, url, date });
	}
}
