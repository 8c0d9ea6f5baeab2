/*
 * Shows one bookmarked web page in a WebView and lets the user toggle its bookmark, step to the
 * previous or next bookmark, share the current URL or back out. onCreate reads every BookMark row
 * newest first into InfoLists, takes the page to show from the launching intent and loads it.
 * onPageFinished then checks whether the page now displayed is bookmarked and pushes that into the
 * star icon through onPrepareOptionsMenu. Previous and next finish this activity and start a fresh
 * one with the neighbouring bookmark's extras, so InfoLists is read again each time.
 * BookMarkStatus and optionsMenu are the state shared between the page callback and the menu.
 */
package com.gartazo.usashopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SingleListItemBookMark extends Activity {
	String Name;
	WebView webview;
	/**
	 * oldwebaddress holds the URL left by the last back step, so a second back press from that
	 * same URL does not go back again; NewUrl is the URL most recently read from the WebView.
	 */
	String oldwebaddress = "", NewUrl = "";
	String ShareTitle = "", OrderNO = "", currentDateTimeString = "",Send_Text="";
	/**
	 * 1 means a BookMark row exists for OrderNO and the current URL, 0 means none; it starts at 1,
	 * so the star shows on until the first page check.
	 */
	int BookMarkStatus = 1;
	String Temp_label="";
	Menu optionsMenu;
	/**
	 * Position of this bookmark in InfoLists, taken from the "Index" extra.
	 */
	int index = 0;
	final ArrayList<InfoList> InfoLists = new ArrayList();
	ProgressDialog mProgress;
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_list_item_view_bookmark);
		// Create the AdView and load a request.
        adView = new AdView(this);
        // The banner is centred horizontally and pinned to the bottom of the main layout.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayoutbookmark);		
        
        // Add the adView to it
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        params.addRule(RelativeLayout.CENTER_HORIZONTAL,
                 RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                 RelativeLayout.TRUE);
        
        adView.setLayoutParams(params);
        layout.addView(adView);

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("")
        .build();
        adView.loadAd(adRequest);
		// Ordering by rowid descending puts the most recently added bookmark at position 0, which
		// the index extra relies on.
		Cursor sql = MainActivity.database
				.rawQuery(
						"select OrderNO,Name,Url,ShareTitle,ShareDateTime from BookMark order by rowid desc ",
						null);
		if (sql.moveToFirst()) {
			do {
				// The image path is Comm.pnfaddress + OrderNO + "_" + the name in upper case
				// without spaces + ".jpg"; OrderNO "7" with name "Big shop" gives Comm.pnfaddress
				// + "7_BIGSHOP.jpg".
				InfoLists
						.add(new InfoList(
								sql.getString(0),
								sql.getString(1),
								sql.getString(2),
								sql.getString(3),
								sql.getString(4),
								Comm.pnfaddress
										+ sql.getString(0)
										+ "_"
										+ sql.getString(1)
												.toUpperCase().replace(" ", "")
										+ ".jpg"
										, false
										));
			} while (sql.moveToNext());
		}
		sql.close();
		Intent i = getIntent();
		// The "Description" extra carries the bookmark's name and "Name" carries its description,
		// matching how the previous and next cases fill the intent; the description becomes the
		// title.
		Name = i.getStringExtra("Description");
		String Url = i.getStringExtra("Url");
		OrderNO = i.getStringExtra("OrderNO"); 
		index = i.getIntExtra("Index", 0);
		this.setTitle(i.getStringExtra("Name"));
		// The dialog is dismissed after Comm.delay_msec whether or not the page has finished
		// loading.
		mProgress = ProgressDialog.show(
				SingleListItemBookMark.this,
				"Loading book mark",
				"Please wait for a moment...");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run()
			{
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
			}}
				, Comm.delay_msec);
		webview = (WebView) findViewById(R.id.webViewBookMark);
		webview.setWebViewClient(new WebViewClient() {
			// Keeps every followed link inside this WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			public void onPageFinished(WebView view, String url) {
				// Bookmark status is recomputed once the menu exists, or once the progress dialog
				// is gone.
				if (!mProgress.isShowing() || optionsMenu != null) {			   
				NewUrl = webview.getUrl().toString();
				Cursor sql = MainActivity.database.rawQuery(
						"select Name from BookMark where OrderNO=? and Url=?",
						new String[] { OrderNO, NewUrl });
				if (!sql.moveToFirst())
					BookMarkStatus = 0;
				else
					BookMarkStatus = 1;
				sql.close();
				// Calls onPrepareOptionsMenu directly so the star icon follows in-page navigation;
				// optionsMenu is null until onCreateOptionsMenu has run.
				onPrepareOptionsMenu(optionsMenu);
				}
			}
		});
		
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setAppCacheEnabled(true);
		// This local shadows the field of the same name; only the bookmark toggle sets the field.
		String currentDateTimeString = DateFormat.getDateTimeInstance()
				.format(new Date());
		try {  
			// If this update throws, loadUrl below is skipped and the page is not loaded.
			MainActivity.database.execSQL("Update InstallWebList set VisitTimes=VisitTimes+1, LastDateTime=? where OrderNO=?", new Object[] { currentDateTimeString, OrderNO });
			// Analytics failures are only logged, so they never stop the page from loading.
			try {
								
				MainActivity.mGaTracker.sendView("/"+Name);
				MainActivity.mGaTracker.trackEvent("Clicks", Name, "clicked", 0L);	
			} catch (Exception error) {
					Log.e("<YOUR_TAG>", Name + error.toString()); 
			}
			webview.loadUrl(Url);
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Time of the last "Press again" toast, used for the two-second double-press exit.
	 */
	private long exitTime = 0;	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK
	                && event.getAction() == KeyEvent.ACTION_DOWN) {
	        	// Back moves through WebView history unless the current URL equals the one last
	        	// left by back; otherwise a first press at t=0 shows the toast, a press at t=1500
	        	// ms finishes, and one at t=2500 ms shows the toast again.
	        	if(webview.canGoBack()&&!oldwebaddress.equals(webview.getUrl().toString()))
        		{                    		                    		
        			oldwebaddress=webview.getUrl().toString();
        			webview.goBack();
        		}
	            else if ((System.currentTimeMillis() - exitTime) > 2000) {
	                Toast.makeText(getApplicationContext(), "Press again to return" , Toast.LENGTH_SHORT).show();
	                exitTime = System.currentTimeMillis();
	            } else {
	            	finish();
	            }
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps a repeated call from adding the items twice; the stored menu lets
		// onPageFinished refresh the star.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.single_list_item_view_bookmark, menu);
		optionsMenu = menu;
		return true;	
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem someMenuItem = menu.findItem(R.id.menu_bookmark_item_bookmark);
		// The star follows the last status computed in onPageFinished.
		if (BookMarkStatus == 1)
			someMenuItem.setIcon(R.drawable.ic_star_on);
		else
			someMenuItem.setIcon(R.drawable.ic_star_off);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
	    if (adView != null) {
	      adView.destroy();
	    }
	    super.onDestroy();
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_return:
			finish();
			return true;
		case R.id.menu_bookmark_item_bookmark:
			// Toggles the bookmark for the page now shown: with no row for OrderNO and this URL it
			// inserts one with the page title and current time, otherwise it deletes rows whose
			// trimmed URL matches.
			NewUrl = webview.getUrl().toString();			
			ShareTitle = webview.getTitle();			
			currentDateTimeString = DateFormat.getDateTimeInstance().format(
					new Date());
			Cursor sql = MainActivity.database.rawQuery(
					"select Name from BookMark where OrderNO=? and Url=?",
					new String[] { OrderNO, NewUrl });
			if (!sql.moveToFirst()) {
				MainActivity.database
						.execSQL("insert into BookMark(OrderNO,Name,ShareTitle,Url,ShareDateTime) values(?,?,?,?,?)",
								new Object[] { OrderNO, Name, ShareTitle, NewUrl, currentDateTimeString });
				Toast.makeText(getApplicationContext(), "Saved",
						Toast.LENGTH_SHORT).show();
				// The icon is set directly on the item here; BookMarkStatus is left as it was.
				item.setIcon(R.drawable.ic_star_on);
			} else {
				MainActivity.database.execSQL(" Delete from BookMark where OrderNO=? and trim(Url)=?", new Object[] { OrderNO, NewUrl.trim() });
				Toast.makeText(getApplicationContext(), "Unsaved",
						Toast.LENGTH_SHORT).show();
				item.setIcon(R.drawable.ic_star_off);
			}
			
			sql.close();
			return true;
		case R.id.menu_bookmark_item_previous:
			// wrap around to the last bookmark
			if (index <= 0)
				index = InfoLists.size() - 1;
			else
				index = index - 1;
			// With 5 bookmarks, index 0 wraps to 4 and index 3 goes to 2; the new activity
			// receives that bookmark's fields.
			Intent i = new Intent(getApplicationContext(),
					SingleListItemBookMark.class);
			i.putExtra("Name", InfoLists.get(index).description);
			i.putExtra("Description", InfoLists.get(index).name);
			i.putExtra("LastDateTime", InfoLists.get(index).info);
			i.putExtra("Url", InfoLists.get(index).url);
			i.putExtra("Index", index);
			i.putExtra("OrderNO", InfoLists.get(index).orderno);			
			Toast.makeText(
					getApplicationContext(),
					InfoLists.get(index).description,
					Toast.LENGTH_SHORT).show();
			// Finishing before starting the next instance keeps a single bookmark viewer on the
			// back stack.
			SingleListItemBookMark.this.finish();
			startActivity(i);
			return true;
		case R.id.menu_bookmark_item_next:
			// With 5 bookmarks, index 4 wraps to 0 and index 1 goes to 2.
			if (index >= InfoLists.size() - 1)
				index = 0;
			else
				index = index + 1;
			Intent i1 = new Intent(getApplicationContext(),
					SingleListItemBookMark.class);
			i1.putExtra("Name", InfoLists.get(index).description);
			i1.putExtra("Description", InfoLists.get(index).name);
			i1.putExtra("LastDateTime", InfoLists.get(index).info);
			i1.putExtra("Url", InfoLists.get(index).url);
			i1.putExtra("Index", index);
			i1.putExtra("OrderNO", InfoLists.get(index).orderno);
			
			Toast.makeText(
					getApplicationContext(),
					InfoLists.get(index).description,
					Toast.LENGTH_SHORT).show();
			SingleListItemBookMark.this.finish();
			startActivity(i1);
			return true;
		case R.id.menu_share:
			try {  					
				MainActivity.mGaTracker.sendView("/Share");
				MainActivity.mGaTracker.trackEvent("Clicks", "Share", "clicked", 0L);    		
			 }
			 catch(Exception error)
			{
				Log.e("<YOUR_TAG>","Share" + error.toString());
			}			 
			 Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			 sharingIntent.setType("text/plain");
			 sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Comm.send_subject);
			 // The shared text is the subject, the current URL, a blank line, then a signature
			 // with the app name and Comm.storeaddress.
			 StringBuilder s=new StringBuilder();
				s.append(Comm.send_subject);
				s.append("\n");
				s.append(webview.getUrl().toString());
				s.append("\n");				
				s.append("\n");
				s.append("Send via " + getString(R.string.app_name)+" "+ Comm.storeaddress);
				Send_Text=s.toString();
			 sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,Send_Text);			          
			 startActivity(Intent.createChooser(sharingIntent, "Choose an action"));   	      			   
			return true;				        
		// Returning false leaves items not handled here to the system.
		default:
			return false; 
		}
	}	
}
