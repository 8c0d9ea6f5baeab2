/*
 * Shows saved bookmarks joined with their installed-site images, newest first, with a checkbox per
 * row through LazyAdapterBookMark. The menu actions work on the checked rows returned by getBox.
 * Delete asks for confirmation, removes those rows from the BookMark table and restarts the screen
 * to reload it. Share builds a numbered text of titles and links for a send chooser. Tapping a row
 * opens SingleListItemBookMark, while back or the return item ends the whole process. Everything
 * here depends on MainActivity having opened the static database and set its tracker.
 */
package com.gartazo.usashopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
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

public class MainActivityBookMark extends Activity {

	public static Tracker mGaTracker; // Google Analytic
	private GoogleAnalytics mGaInstance; // Google Analytic

	public static String db_search = null;
	public static String db_value;

	private long exitTime = 0;
	ListView list;
	LazyAdapterBookMark adapter;
	ArrayList<HashMap<String, String>> ItemList;
	String send_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_bookmark);

		// Read Data Center
		int ii = 0;
		ArrayList<InfoList> InfoLists = new ArrayList<InfoList>();
		// The inner join drops any bookmark whose OrderNO has no InstallWebList row, so the toast
		// counts only joined rows. Ordering by rowid descending puts the most recently inserted
		// bookmarks first.
		Cursor sql = MainActivity.database
				.rawQuery(
						"select BookMark.OrderNO,BookMark.Name,BookMark.Url,BookMark.ShareTitle,BookMark.ShareDateTime,InstallWebList.JPG from BookMark,InstallWebList where BookMark.OrderNO=InstallWebList.OrderNO order by BookMark.rowid desc",
						null);
		if (sql.moveToFirst()) {
			do {
				ii = ii + 1;
				String JPGFile;
				String jpgt = sql.getString(5);
				// Uses the same image-name rule as MainActivity: a stored JPG name wins, otherwise
				// the name is OrderNO, an underscore and the upper-cased name without spaces.
				if (jpgt != null && !jpgt.isEmpty() && jpgt.length() >= 1) {
					JPGFile = Comm.pnfaddress + jpgt + ".jpg";
				} else {
					JPGFile = Comm.pnfaddress + sql.getString(0) + "_"
							+ sql.getString(1).toUpperCase().replace(" ", "")
							+ ".jpg";
				}

				// ShareTitle goes to description and ShareDateTime to info, and every row starts
				// unchecked.
				InfoLists.add(new InfoList(sql.getString(0),
						sql.getString(1), sql.getString(2), sql.getString(3),
						sql.getString(4), JPGFile, false));
			} while (sql.moveToNext());
		}
		sql.close();

		Toast.makeText(getApplicationContext(),
				"You have " + Integer.toString(ii) + " bookmark(s)",
				Toast.LENGTH_SHORT).show();

		list = (ListView) findViewById(R.id.list_bookmark);
		adapter = new LazyAdapterBookMark(this, InfoLists);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_a = (TextView) view.findViewById(R.id.labela);
				TextView tv_b = (TextView) view.findViewById(R.id.labelb);
				TextView tv_c = (TextView) view.findViewById(R.id.labelc);
				// With this adapter, labela shows description and labelb shows name. The Name
				// extra therefore carries the share title, and the Description extra carries the
				// site name.
				String tv_name = tv_a.getText().toString();
				String tv_description = tv_b.getText().toString();
				String tv_lastdatetime = tv_c.getText().toString();
				Intent i = new Intent(getApplicationContext(), SingleListItemBookMark.class);
				i.putExtra("Name", tv_name);
				i.putExtra("Description", tv_description);
				i.putExtra("LastDateTime", tv_lastdatetime);
				i.putExtra("Url", InfoLists.get(position).url);
				i.putExtra("OrderNO", InfoLists.get(position).orderno);
				// Index is the row's position in this screen's newest-first order.
				i.putExtra("Index", position);

				startActivity(i);
			}
		});

		mGaInstance = GoogleAnalytics.getInstance(this);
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
		getMenuInflater().inflate(R.menu.activity_main_bookmark, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_bookmark_del:
			if (adapter.getBox().size() < 1) {
				Toast.makeText(getApplicationContext(), "Please select!",
						Toast.LENGTH_SHORT).show();
			} else {
				// delete dialog
				new AlertDialog.Builder(this)
						.setTitle("Delete Bookmark")
						.setMessage(
								"Are you sure you want to delete selected bookmark?")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Delete all checked Rows
										for (InfoList I : adapter.getBox()) {
											if (I.ckbox == true) {

												// Each checked row is deleted by OrderNO and by its
												// Url compared after trimming both sides, so stray
												// spaces in the stored Url still match. The values
												// are bound as arguments.
												MainActivity.database
														.execSQL(" Delete from BookMark where OrderNO=? and trim(Url)=?",
																new Object[] { I.orderno, I.url.trim() });
											}
										}
										// reload the list
										finish();
										// Restarting with the same intent reruns onCreate, which
										// queries the table again and rebuilds the list without
										// the deleted rows.
										startActivity(getIntent());

									}
								}).setNegativeButton(android.R.string.no, null)
						.show();
			}
			return true;
		case R.id.menu_bookmark_share:
			if (adapter.getBox().size() < 1) {
				Toast.makeText(getApplicationContext(), "Please select!",
						Toast.LENGTH_SHORT).show();
			} else {
				StringBuilder ResultSb = new StringBuilder();
				// A tracking failure is only logged, so sharing still goes ahead.
				try {
					// record clicks
					MainActivity.mGaTracker.sendView("/Share");
					MainActivity.mGaTracker.trackEvent("Clicks", "Share",
							"clicked", 0L);
				} catch (Exception error) {
					Log.e("<YOUR_TAG>", "Share" + error.toString());
				}
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						Comm.send_subject);
				ResultSb.append(Comm.send_subject);
				ResultSb.append("\n");
				ResultSb.append("\n");
				// j numbers only the rows that are appended. For example, two checked rows give
				// "1.<title>   <url>" and "2.<title>   <url>", each on its own line between the
				// subject header and the store link.
				int j = 1;
				for (InfoList I : adapter.getBox()) {
					if (I.ckbox == true) {
						ResultSb.append(String.valueOf(j) + "."
								+ I.description + "  ");
						ResultSb.append(" " + I.url);
						ResultSb.append("\n");
						j = j + 1;
					}
				}

				ResultSb.append("\n");
				ResultSb.append("\n");
				ResultSb.append("Send via " + getString(R.string.app_name)
						+ " " + Comm.storeaddress);// Google Play Store: com.gartazo.usashopping
				send_text = ResultSb.toString();
				sharingIntent.putExtra(Intent.EXTRA_TEXT, send_text);
				startActivity(Intent.createChooser(sharingIntent,
						"Choose an action"));
			}
			return true;
		case R.id.menu_return:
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
			// Unlike MainActivity, a single back press here ends the whole process instead of
			// returning to the previous screen.
			finish();
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
