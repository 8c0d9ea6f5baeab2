/*
 * Opens the DataCenter.db database, keeps it in a static field that the other screens use, and
 * lists installed sites whose Status is 1, most visited first. Query columns are gathered into
 * parallel lists and turned into one string map per row for LazyAdapter. On a tap, the same lists
 * supply the Url and OrderNO sent to SingleListItem. The options menu opens the bookmark and site
 * screens, shows an about dialog or ends the process, and a double back press also ends it.
 */
package com.gartazo.usashopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity {
	public static Tracker mGaTracker; // Google Analytic
	private GoogleAnalytics mGaInstance; // Google Analytic

	/**
	 * Set in onCreate. MainActivityBookMark and LazyAdapterBookSite read it directly, so this
	 * activity's onCreate has to run before they do.
	 */
	public static SQLiteDatabase database;
	public static String db_search = null;
	public static String db_value;

	private long exitTime = 0;
	ListView list;
	LazyAdapter adapter;
	ArrayList<HashMap<String, String>> ItemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Read Data Center
		String TAG_ORDERNO = "OrderNO";
		ArrayList<String> OrderNO = new ArrayList<String>();
		String TAG_NAME = "Name";
		ArrayList<String> Name = new ArrayList<String>();
		String TAG_URL = "Url";
		ArrayList<String> Url = new ArrayList<String>();
		String TAG_DESCRIPTION = "Description";
		ArrayList<String> Description = new ArrayList<String>();
		String TAG_LASTDATETIME = "LastDateTime";
		ArrayList<String> LastDateTime = new ArrayList<String>();
		String TAG_JPG = "JPG";
		ArrayList<String> JPG = new ArrayList<String>();

		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(
				MainActivity.this, "DataCenter.db");
		database = dbOpenHelper.openDataBase();

		// Rows with equal VisitTimes are further ordered by OrderNO.
		Cursor sql = database
				.rawQuery(
						"select OrderNO,Name,Url,Description,LastDateTime,JPG from InstallWebList where Status=1 order by VisitTimes desc,OrderNO",
						null);
		if (sql.moveToFirst()) {
			do {
				OrderNO.add(sql.getString(0));
				Name.add(sql.getString(1));
				Url.add(sql.getString(2));
				Description.add(sql.getString(3));
				LastDateTime.add(sql.getString(4));
				JPG.add(sql.getString(5));
			} while (sql.moveToNext());
		}
		sql.close();

		ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();

		// Index i lines up across all six lists because every cursor row was appended to each of
		// them.
		for (int i = 0; i < OrderNO.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(TAG_ORDERNO, OrderNO.get(i));
			map.put(TAG_NAME, Name.get(i));
			map.put(TAG_DESCRIPTION, Description.get(i));
			map.put(TAG_LASTDATETIME, LastDateTime.get(i));
			map.put(TAG_URL, JPG.get(i));
			String jpgt = JPG.get(i);
			// A stored JPG name is used as it is. Otherwise the image name is built from OrderNO
			// and the name upper-cased with spaces removed; for example, OrderNO 12 and Name "Best
			// Buy" give pnfaddress + "12_BESTBUY.jpg".
			if (jpgt != null && !jpgt.isEmpty() && jpgt.length() >= 1) {
				map.put(TAG_JPG, Comm.pnfaddress + JPG.get(i) + ".jpg");
			} else {
				map.put(TAG_JPG, Comm.pnfaddress + OrderNO.get(i) + "_"
						+ Name.get(i).toUpperCase().replace(" ", "") + ".jpg");
			}

			ItemList.add(map);
		}

		list = (ListView) findViewById(R.id.list);
		adapter = new LazyAdapter(this, ItemList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_a = (TextView) view.findViewById(R.id.labela);
				TextView tv_b = (TextView) view.findViewById(R.id.labelb);
				TextView tv_c = (TextView) view.findViewById(R.id.labelc);
				String tv_name = tv_a.getText().toString();
				String tv_description = tv_b.getText().toString();
				String tv_lastdatetime = tv_c.getText().toString();
				Intent i = new Intent(getApplicationContext(),
						SingleListItem.class);
				i.putExtra("Name", tv_name);
				i.putExtra("Description", tv_description);
				i.putExtra("LastDateTime", tv_lastdatetime);
				// position indexes the same query order that built the adapter, so Url and OrderNO
				// come from the lists rather than from the row's views.
				i.putExtra("Url", Url.get(position));
				i.putExtra("OrderNO", OrderNO.get(position));

				startActivity(i);
			}
		});

		mGaInstance = GoogleAnalytics.getInstance(this);
		// mGaTracker is static and is replaced on each onCreate. MainActivityBookMark reads it for
		// its share events.
		mGaTracker = mGaInstance.getTracker(Comm.analyticstracecode);

	}

	@Override
	public void onStart() {
		super.onStart();
		mGaTracker.sendView("/Home");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_main_saved:
			Intent intent = new Intent(MainActivity.this,
					MainActivityBookMark.class);
			startActivity(intent);
			return true;
		case R.id.menu_main_site:
			Intent intent1 = new Intent(MainActivity.this,
					MainActivityBookSite.class);
			startActivity(intent1);
			return true;
		case R.id.menu_about:
			showAbout();
			return true;
		case R.id.menu_main_exit:
			finish();
			System.exit(0);
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press more than 2000 ms after the last recorded one only shows a toast and records
			// the time. The first press always takes this path because exitTime starts at 0. For
			// example, presses at t=0 and t=1500 ms exit, while presses at t=0 and t=2500 ms just
			// show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						"Press again to exit", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}

			else {
				// Closes this screen and then ends the whole process.
				finish();
				System.exit(0);

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showAbout() { 
		View messageView = getLayoutInflater().inflate(R.layout.about, null,
				false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setView(messageView);
		builder.create();
		builder.show();

	}
}
