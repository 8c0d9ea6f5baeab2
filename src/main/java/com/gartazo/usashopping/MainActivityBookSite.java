/*
 * Downloads a list of web sites as JSON by HTTP POST on a worker thread, stores it in the WebList
 * table of the SQLite database held by MainActivity, then shows it in a ListView. The worker
 * clears the old rows only when the reply holds at least one site, and it inserts one row per
 * site. It then posts a runnable to the UI thread that reads WebList left-joined with
 * InstallWebList into parallel lists and turns each row into an InfoList for LazyAdapterBookSite.
 * The list therefore reflects the table after the download, or the stored table when the download
 * fails. The return menu item and the back key both end the whole process.
 */
package com.gartazo.usashopping;

import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityBookSite extends Activity
{
	/**
	 * Created only on the UI thread after the download, so it stays null until the list has been
	 * built.
	 */
	LazyAdapterBookSite adapter;
	public static String db_value, db_search ;
	String NewUrl;
	String Send_Text;
	 ListView list ;
	 ArrayList<HashMap<String, String>> ItemList;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) 
	 {
		  	super.onCreate(savedInstanceState);
		  	
		  	//full screen
		  	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			           WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  	
	        setContentView(R.layout.activity_main_booksite);
	        
	        // Permits everything on the main thread. The HTTP call below runs on a thread of its
	        // own, so the screen stays responsive while it waits.
	        if (Build.VERSION.SDK_INT > 9) 
	        {
		        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		        StrictMode.setThreadPolicy(policy);
	        }
	        
			// These lists are captured by the anonymous runnables below and filled on the UI
			// thread, so they must never be reassigned; index i of each list holds one column of
			// the same query row.
			ArrayList<InfoList> InfoLists = new ArrayList<InfoList>();
			ArrayList<String> OrderNO = new ArrayList<String>();
			ArrayList<String> Name = new ArrayList<String>();
			ArrayList<String> Url = new ArrayList<String>();
			ArrayList<String> Description = new ArrayList<String>();
			ArrayList<String> LastDateTime = new ArrayList<String>();
			ArrayList<String> Selected = new ArrayList<String>();
			ArrayList<String> Status = new ArrayList<String>();
			ArrayList<String> JPG = new ArrayList<String>();

		new Thread(new Runnable()
		{
		@Override
		public void run()
		{
			HttpResponse response = null;
	        // The empty JSON object is sent both as the POST body and as the json header value;
	        // the same variable is later reassigned to the parsed reply.
	        JSONObject json = new JSONObject();
	        InputStream instream = null;
	        
	        HttpParams httpParams = new BasicHttpParams(); 
	        // Both connect and read waits are capped at 10000 ms, so the list can take up to about
	        // 20 seconds to appear.
	        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
	        HttpConnectionParams.setSoTimeout(httpParams, 10000);
	 	    HttpClient client = new DefaultHttpClient(httpParams);
	 	    // The endpoint comes from Comm.jsUrl, and the client built here is used for this
	 	    // single request only.
	 	    HttpPost request = new HttpPost(Comm.jsUrl);
	 	    
	 	    try
	 	    {			  
	 	    	// The body is the UTF-8 bytes of the empty object's text, "{}".
	 	    	request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF-8")));
	 	    }
	 	    catch (UnsupportedEncodingException e1) 
	 	    {
	 	    	e1.printStackTrace();
	 	    }
	 	    
	 	    request.setHeader("json", json.toString());
	        try 
	        {
	       	 	// Execute the POST method and get response 
	       	 	response = client.execute(request);
	        } 
	        catch (ClientProtocolException e) 
	        {
		       	e.printStackTrace();
	        } 
	        catch (IOException e) 
	        {
		       	e.printStackTrace();
	        }
	 	  
	        // response is still null when execute threw, and in that case the whole store step is
	        // skipped.
	        HttpEntity entity = response != null ? response.getEntity() : null;
	 	    
	        if (entity != null) 
	        {
	        	try 
	        	{
			       	instream = entity.getContent();
			    } 
	        	catch (IllegalStateException e) 
	        	{
			       e.printStackTrace();
			    } 
	        	catch (IOException e) 
	        	{
			       e.printStackTrace();
			    }
			
			   	// The content stream is turned into text, which is parsed as one JSON object whose
			   	// WebList array holds one object per site.
			   	String result = RestClient.convertStreamToString(instream);
			   	
			   	// Instantiate the used JSONObject. 
	            try 
	            { 
	           	 json = new JSONObject(result);
	            } 
	            catch (JSONException e) 
	            { 
	            	e.printStackTrace();
	            }
	            
	            JSONArray jArray = null; 
	            try 
	         	{
	            	jArray = json.getJSONArray("WebList");
	            } 
	         	catch (JSONException e) 
	         	{
	                e.printStackTrace();
	            }  
	         	
	         	// Old rows are cleared when at least one site arrived, so an empty reply keeps the
	         	// stored list instead of replacing it.
	         	if(jArray != null && jArray.length()>0)
	 			{
	 				MainActivity.database.execSQL("delete from WebList;");
	 			}
	        	// Insert the downloaded sites into Sqlite
	            for(int i=0;jArray != null && i < jArray.length();i++)
	 			{
	                JSONObject json_data = null;
					try 
					{
						json_data = jArray.getJSONObject(i);
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					} 
	                try 
	                {
						// getString throws JSONException when any of the eleven keys is missing,
						// so only that site is skipped and the rest of the array is still
						// inserted.
						String ordernoxml = json_data.getString("OrderNO");
						String namexml = json_data.getString("Name");
						String areaxml = json_data.getString("Area");
						String type1xml = json_data.getString("Type1");
						String type2xml = json_data.getString("Type2");
						String descriptionxml = json_data.getString("Description");
						String jpgxml = json_data.getString("JPG");
						String urlxml = json_data.getString("Url");
						String alexarankxml = json_data.getString("AlexaRank");
						String levelxml = json_data.getString("Level");
						String adddatetimexml = json_data.getString("AddDateTime");
						
						// The values are bound as parameters rather than joined into the SQL text,
						// so quotes inside names or descriptions are stored as they are.
						MainActivity.database.execSQL("insert into WebList(OrderNO,Name,Area,Type1,Type2,Description,JPG,Url,AlexaRank,Level,AddDateTime) " +
								"values(?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { ordernoxml, namexml, areaxml, type1xml, type2xml, descriptionxml, jpgxml, urlxml, alexarankxml, levelxml, adddatetimexml });
	                } 
	                catch (JSONException e) 
	                {
	                	e.printStackTrace();
					}
	                
    			}
	            
	        	try 
	        	{
			      	instream.close();
			    } 
	        	catch (IOException e) 
	        	{
			    	e.printStackTrace();
			    }
	        }
	        
		// The list is built on the main thread once the download is over.
		runOnUiThread(new Runnable()
		{
		@Override
		public void run()
		{
			Cursor sql;
			
            
        	// The left join keeps every site even without an InstallWebList row, and such rows
        	// read null in columns 10 to 12; SQLite treats NULL as smaller than any value, so
        	// under desc the sites never visited come after the visited ones, and ties are broken
        	// by OrderNO.
        	sql = MainActivity.database.rawQuery("select WebList.OrderNO,WebList.Name,WebList.Area,WebList.Type1,WebList.Type2,WebList.Description,WebList.JPG,WebList.Url,WebList.AlexaRank,WebList.Level,InstallWebList.OrderNO,InstallWebList.VisitTimes,InstallWebList.Status,WebList.JPG "
											 +" from WebList left join InstallWebList on WebList.OrderNO=InstallWebList.orderno order by InstallWebList.VisitTimes desc,WebList.OrderNO", null);
       			
			if (sql.moveToFirst()) 
			{
				do 
				{
					// Column 0 is the site number, 1 the name, 5 the description, 7 the URL, 10
					// the joined InstallWebList.OrderNO, 11 VisitTimes, 12 Status and 13 the
					// site's JPG.
					OrderNO.add(sql.getString(0));
					Name.add(sql.getString(1));
					Url.add(sql.getString(7));
					Description.add(sql.getString(5));
					LastDateTime.add(sql.getString(11));
					Selected.add(sql.getString(10));
					Status.add(sql.getString(12));
					JPG.add(sql.getString(13));
				} while (sql.moveToNext());
			}
			sql.close();
			
			String jpgfile = "";
			String jpgt = "";
			
			for(int i =0;i<OrderNO.size();i++)
			{
				// Without a stored JPG name, the file name is built from the number and the
				// upper-cased name with its spaces removed; for example, OrderNO 12 and Name "Book
				// Site" give Comm.pnfaddress + "12_BOOKSITE.jpg".
				jpgt=JPG.get(i);
				if(jpgt==null ||jpgt.isEmpty()||jpgt.length()<1)
				{
					jpgfile = Comm.pnfaddress + OrderNO.get(i) +"_"+Name.get(i).toUpperCase().replace(" ", "") +".jpg";
				}
				else
				{
					jpgfile = Comm.pnfaddress +JPG.get(i) +".jpg";
				}
				// When no InstallWebList row joined, Selected holds null and equals returns false,
				// so the Status check is not reached; a site is marked true only when it has a row
				// there whose Status is "1".
				if(OrderNO.get(i).equals(Selected.get(i))&&Status.get(i).equals("1" ))
				{
					InfoLists.add(new InfoList(OrderNO.get(i), Name.get(i),Url.get(i),Description.get(i),LastDateTime.get(i),jpgfile,true));
				}
				else
				{
					InfoLists.add(new InfoList(OrderNO.get(i), Name.get(i) ,Url.get(i),Description.get(i),LastDateTime.get(i) ,jpgfile,false));
				}
			
			}
			
				// The view is looked up here rather than in onCreate because this runnable is the
				// first code to need it, and it runs on the UI thread.
				list=(ListView)findViewById(R.id.list_booksite);
				adapter=new LazyAdapterBookSite(MainActivityBookSite.this,  InfoLists);
				list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		      {
		      	@Override
		      	public void onItemClick(AdapterView<?> parent, final View view,int position, long id) 
		      	{ 
		      	}
		      });
		}
		});
		}
		}).start();
		        
	    }     
	 
	 @Override
	  	public void onStart() 
	 {
		 super.onStart();	 
		 // Track a page view updating app-level tracker when onStart is called for each activity
		 MainActivity.mGaTracker.sendView("/Setup");
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) 
	 {
	        getMenuInflater().inflate(R.menu.activity_main_booksite, menu);
	        return true;
	 }
	    
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) 
	 {
		    boolean retval = true;
		    
		    // Returning false for unknown items lets the platform handle them.
		    switch (item.getItemId()) 
		    {
		     	case R.id.menu_return:
		     	    // finish followed by System.exit ends the whole process, not just this screen.
		     	    finish();
		     	    System.exit(0);
		     		break;
		     		
	         	default:
	         		retval = false;
	         		break;
		    }
	        return retval;  
	 }
	
	//Activity Event
	 private long exitTime = 0;
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {    
	    	boolean retval = true;
	    	
	    	// A single back press ends the process at once; every other key and action goes to the
	    	// default handling.
	    	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) 
	    	{
	    		finish();
	     	    System.exit(0);
	    	} 
	    	else 
	    	{  
	    		retval =  super.onKeyDown(keyCode, event);
	    	}
	    	return retval;
	    }
  
}
