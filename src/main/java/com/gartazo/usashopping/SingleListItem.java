/*
 * Shows one site in a WebView, taking its Name, Url, OrderNO and JPG from the starting Intent,
 * with a banner ad placed at the bottom. Opening the screen adds one to the site's visit count in
 * InstallWebList and sends analytics views and events. Once the menu exists or the dialog has
 * closed, each finished page is looked up in BookMark, and onPrepareOptionsMenu turns the star on
 * or off to match. The options menu moves back and forward, reloads the start page, saves or
 * removes a bookmark for the current page, and shares its title and link. A progress dialog shown
 * in onCreate and in home is dismissed after Comm.delay_msec by a Handler on the main thread.
 */
package com.gartazo.usashopping;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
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
import java.util.Date;

public class SingleListItem extends Activity
{
	WebView webview;
	/**
	 * Holds the URL that was current at the last back press; a back press made on that same URL
	 * skips history and goes to the exit path.
	 */
	String oldwebaddress ="";
	/**
	 * Only Url gets an empty string here; Name stays null until onCreate reads the Name extra.
	 */
	String Name, Url = "";
	/**
	 * The URL of the page now shown; it is refreshed on page finish, save and share, and it is the
	 * key used for bookmarks.
	 */
	String NewUrl = "";
	ProgressDialog mProgress;
	String ShareTitle = "";
	/**
	 * Kept from onCreateOptionsMenu so that onPageFinished can refresh the star icon.
	 */
	Menu optionsMenu;
	String Send_Subject = "";
	String Send_Text = "";
	String Temp_label = "";
	String OrderNO ="";
	String currentDateTimeString = "";
	String JPG = "";
	/**
	 * 1 when BookMark has a row for this OrderNO and the current URL, otherwise 0; it is read by
	 * onPrepareOptionsMenu.
	 */
	int BookMarkStatus = 0;
	private AdView adView;
	/**
	 * The time of the first back press; a second press within 2000 ms of it leaves the app.
	 */
	private long exitTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.single_list_item_view);
	   
	   //Show icon and Back
	   ActionBar actionBar = getActionBar();
	   actionBar.setDisplayHomeAsUpEnabled(true);
	   
	   // Create an ad.
	   adView = new AdView(this);
	   adView.setAdSize(AdSize.BANNER);
	   adView.setAdUnitId("YOUR_AD_UNIT_ID");
	   
	   // Add the AdView to the view hierarchy. The view will have no size
	   // until the ad is loaded.
	   RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
	   RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
	       (RelativeLayout.LayoutParams.WRAP_CONTENT,
	        RelativeLayout.LayoutParams.WRAP_CONTENT);
	   // The two rules place the banner centered along the bottom edge of mainLayout.
	   params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	   params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	   adView.setLayoutParams(params);
	   layout.addView(adView);  
	   
	   // Emulators are registered as test devices, so they receive test ads.
	   AdRequest adRequest = new AdRequest.Builder()
	   		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // All emulators
	        .addTestDevice("")
	        .build();
	   adView.loadAd(adRequest);
	   
	   Intent i = getIntent();
       
	    // getting attached intent data
	    Name = i.getStringExtra("Name");
	    // The share subject is the site name followed by the title of the page shown.
	    Send_Subject = Name;
	    Url = i.getStringExtra("Url"); 
	    NewUrl = Url;
	    OrderNO =i.getStringExtra("OrderNO");
	    JPG =  i.getStringExtra("JPG");
	    
	    setTitle(Name);
	    //  Show a progressdialog
	    mProgress = ProgressDialog.show(this, "Loading", "Please wait for a moment...");
	   
	    // The Handler is created on the main thread, so the runnable dismisses the dialog there
	    // after Comm.delay_msec ms; onPageFinished here never dismisses it.
	    Handler handler = new Handler();
		Runnable runnable = new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	if(mProgress.isShowing())
		    	{
		    		mProgress.dismiss();
		    	}
		    }
		};
		
		handler.postDelayed(runnable, Comm.delay_msec);
	    	
		webview = (WebView) findViewById(R.id.webView1);
	    webview.setWebViewClient(new WebViewClient()
	    {
           // Loading the link in the same view and returning true keeps every link inside this
           // WebView instead of passing it to another app.
           public boolean shouldOverrideUrlLoading(WebView view, String url)
           {
        	   view.loadUrl(url);
               return true;  
            }
           
            public void onPageFinished(WebView view, String url)
            {
            	// Bookmark state is refreshed once the menu exists, or after the 1500 ms dialog has
            	// closed.
            	if (!mProgress.isShowing() || optionsMenu != null) 
     			{
     				// For example, Name "Books" and page title "Home" give the subject "Books
     				// Home".
     				Send_Subject = Name + " " + webview.getTitle();
     				NewUrl = webview.getUrl().toString();
     				
     				Cursor sql;
     				// The lookup matches the site number and the exact current URL, with both
     				// bound as parameters.
     				sql = MainActivity.database.rawQuery("select Name from BookMark where OrderNO=? and Url=?", new String[] { OrderNO, NewUrl });

     				if (!sql.moveToFirst()) 
     				{
     					BookMarkStatus = 0;
     				}
     				else
     				{
     					BookMarkStatus = 1;
     				}
     				sql.close();
     				// optionsMenu is null until onCreateOptionsMenu has run; calling this before then
     				// throws in onPrepareOptionsMenu.
     				onPrepareOptionsMenu(optionsMenu);
     			}
     		}    	
        });
        
       // The cache is bypassed and JavaScript is enabled, while wide viewport together with
       // overview mode fits wide pages to the screen width.
       webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

       webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
       webview.getSettings().setJavaScriptEnabled(true);
       webview.getSettings().setLoadWithOverviewMode(true);
       webview.getSettings().setUseWideViewPort(true); 
       webview.getSettings().setBuiltInZoomControls(true);
       webview.getSettings().setAppCacheEnabled(true);
      
       // The text follows the device's default locale format, so the stored time strings differ
       // between locales.
       currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
       
       try
       {
    	   // Only an existing InstallWebList row for this OrderNO is changed, and with no row the
    	   // update touches nothing; VisitTimes is the count the site list sorts by.
    	   MainActivity.database.execSQL("Update InstallWebList set VisitTimes=VisitTimes+1, LastDateTime=? where OrderNO=?", new Object[] { currentDateTimeString, OrderNO });
    	   
		   // The inner catch keeps an analytics failure from skipping the page load below.
		   try 
    	   {
    		   MainActivity.mGaTracker.sendView("/"+Name);
    		   MainActivity.mGaTracker.trackEvent("Clicks", Name,"clicked", 0L);  
    	   }
    	   catch(Exception error)
    	   {
    		   Log.e("<YOUR_TAG>", Name+error.toString());
    	   } 
    	   
           webview.loadUrl(Url);
           
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        boolean retval = true;
        
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) 
        {
			// For example, the first back press on page B records B and goes back to A; if A then
			// redirects to B again, the next press finds B already recorded and falls through to
			// the exit toast instead of looping.
			if (webview.canGoBack() && (!oldwebaddress.equals(webview.getUrl().toString()))) 
			{
				oldwebaddress = webview.getUrl().toString();
				webview.goBack();
			}
			else
			{
				// exitTime starts at 0, so the first press always shows the toast; after a press
				// at time 10000 ms, a press at 11500 leaves the app, but one at 12500 only shows
				// the toast again.
				if (System.currentTimeMillis() - exitTime > 2000) 
				{
	        		Toast.makeText(getApplicationContext(), "Press again to return",Toast.LENGTH_SHORT).show();
	                exitTime = System.currentTimeMillis();
	        	} 
	        	else 
	        	{
	                finish();
	                System.exit(0);
	        	}
			}
		} 
		else 
		{
            retval = super.onKeyDown(keyCode, event);
		}     
        return retval;
        
	}
	
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) 
	 {
		getMenuInflater().inflate(R.menu.single_list_item_view, menu);
		menu.findItem(R.id.menu_item_share);
		
		 // Saved so that onPageFinished can call onPrepareOptionsMenu with the real menu.
		 optionsMenu = menu;
		 return true;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) 
	{
        // The star reflects BookMarkStatus as it was at the last page-finish check.
        MenuItem someMenuItem = menu.findItem(R.id.menu_item_save);
        if (BookMarkStatus == 1) 
        {
            someMenuItem.setIcon(R.drawable.ic_star_on);
        }
        else
        {
        	someMenuItem.setIcon(R.drawable.ic_star_off);
        }
        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * Builds the same plain-text share as the share menu item and sets Send_Text as a side effect,
	 * giving subject, newline, URL, a blank line, then the app name and Comm.storeaddress.
	 */
	private Intent getDefaultIntent() 
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Send_Subject);
		Send_Text = Send_Subject + "\n" + NewUrl +"\n\n" + "Send via " + getString(R.string.app_name) + "  " + Comm.storeaddress;
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Send_Text );
		return sharingIntent;
	}
	
	@Override
	public void onDestroy() 
	{
		// The banner created in onCreate is released before the activity itself is torn down.
		if (adView != null) 
		{
		    adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) 
	 {
	    boolean retval = true;
	    StringBuilder sb = new StringBuilder();
	    
	    switch (item.getItemId()) 
	    {
	        // Ends the whole process, the same as in the site list screen.
	        case R.id.menu_return:
	    	    finish();
	    	    System.exit(0);
			    break;
			    
			case R.id.menu_item_previous:
				MainActivity.mGaTracker.sendView("/previous");
				MainActivity.mGaTracker.trackEvent("Clicks", "previous","clicked", 0L);  
				 webview.goBack();
				 break;
				 
			case R.id.menu_item_next:	
				MainActivity.mGaTracker.sendView("/Next");
				MainActivity.mGaTracker.trackEvent("Clicks", "Next","clicked", 0L);  
				 webview.goForward();
				 break;
				 
			case R.id.menu_item_home:	
				home();
				 break;
				 
			// Acts as a toggle: when no BookMark row exists for this site and URL it inserts one
			// and lights the star, otherwise it deletes the row and clears the star.
			case R.id.menu_item_save:
				try 
		    	 {
			    		MainActivity.mGaTracker.sendView("/Save");
			    	    MainActivity.mGaTracker.trackEvent("Clicks", "Save", "clicked", 0L);
			    	 }
			    	 catch(Exception error)
			    	 {
			    		Log.e("<YOUR_TAG>", "Save"+error.toString());
			    	 }
			    NewUrl = webview.getUrl().toString();
            	ShareTitle = webview.getTitle();
            	currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
            	
       			Cursor sql;
       			sql = MainActivity.database.rawQuery("select Name from BookMark where OrderNO=? and Url=?", new String[] { OrderNO, NewUrl });
       			
       			if (!sql.moveToFirst()) 
       			{
       				MainActivity.database.execSQL("insert into BookMark(OrderNO,Name,ShareTitle,Url,ShareDateTime) values(?,?,?,?,?)", new Object[] { OrderNO, Name, ShareTitle, NewUrl, currentDateTimeString });
       			
       				Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_SHORT).show();
       				item.setIcon(R.drawable.ic_star_on);
       			}
       			else
       			{
       				// The delete compares trimmed URLs on both sides, while the lookup above
       				// compares them exactly.
       				MainActivity.database.execSQL(" Delete from BookMark where OrderNO=? and trim(Url)=?", new Object[] { OrderNO, NewUrl.trim() });    
       				Toast.makeText(getApplicationContext(), "Unsaved", Toast.LENGTH_SHORT).show();
       				item.setIcon(R.drawable.ic_star_off);
       			}
       			sql.close();
       			
       			break;
	        case R.id.menu_item_share:
            	try 
		    	 {
	            		MainActivity.mGaTracker.sendView("/Share");
		    	    	MainActivity.mGaTracker.trackEvent("Clicks", "Share", "clicked", 0L);
		    	 }
		    	 catch(Exception error)
		    	 {
		    		Log.e("<YOUR_TAG>", "Share"+error.toString());
		    	 }
            	
            	// The subject and text are rebuilt from the live page at the moment of sharing,
            	// rather than from values stored earlier.
            	Send_Subject = Name + " " + webview.getTitle();
            	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            	sharingIntent.setType("text/plain");
            	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Send_Subject);
            	sb.append(Send_Subject);
            	sb.append("\n");
            	sb.append(webview.getUrl().toString());
            	NewUrl = webview.getUrl().toString();
            	sb.append("\n");
            	sb.append("\n");
            	sb.append("Send via " + getString(R.string.app_name) + "  " + Comm.storeaddress);
            	Send_Text = sb.toString();
            	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Send_Text );
            	// createChooser makes the app picker appear on every share instead of reusing a
            	// default app.
            	startActivity(Intent.createChooser(sharingIntent, "Choose an action"));
            	break;
            
	        default:
		        retval = false;
			    break;
	    }
	    return retval;
	 }

	/**
	 * Reloads the starting Url with a new client whose onPageFinished only closes the dialog, so
	 * after this runs, finished pages no longer update NewUrl or BookMarkStatus.
	 */
	protected void home()
	{
		try 
   	 	{
			MainActivity.mGaTracker.sendView("/home");
	    	MainActivity.mGaTracker.trackEvent("Clicks","home","clicked", 0L);  
	    }
	    catch(Exception error)
	    {
	    	Log.e("<YOUR_TAG>", "home"+error.toString());
	    }
		
		// mProgress is replaced, and both delayed runnables read the field, so a pending one
		// dismisses the newest dialog.
		mProgress = ProgressDialog.show(this, "Loading", "Please wait for a moment...");
	    
	    Handler handler = new Handler();
		Runnable runnable = new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	if(mProgress.isShowing())
		    	{
		    		mProgress.dismiss();
		    	}
		    }
		};
		handler.postDelayed(runnable, Comm.delay_msec);
	    
			
		webview = (WebView) findViewById(R.id.webView1);
	    webview.setWebViewClient(new WebViewClient()
	    {
           public boolean shouldOverrideUrlLoading(WebView view, String url)
           {
        	   view.loadUrl(url);
               return true;  
            }

            public void onPageFinished(WebView view, String url)
            {
            	if (mProgress.isShowing()) 
            	{
     				mProgress.dismiss();
     			}
     		}

        });
        
       webview.getSettings().setJavaScriptEnabled(true);
       webview.getSettings().setLoadWithOverviewMode(true);
       webview.getSettings().setUseWideViewPort(true); 
       webview.getSettings().setBuiltInZoomControls(true);
       
        try 
        {
           webview.loadUrl(Url);
        } 
        catch (Exception e)
        {
                e.printStackTrace();
        }
	}
}
