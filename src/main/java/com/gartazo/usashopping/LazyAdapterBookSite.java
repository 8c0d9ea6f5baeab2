/*
 * Binds InfoList rows to a checkbox list in the same way as the bookmark adapter, but each toggle
 * also updates the SQLite database held by MainActivity. Checking a row copies its WebList record
 * into InstallWebList with Status 1, or sets Status 1 on an existing copy. Unchecking a row sets
 * Status 0. MainActivity lists only InstallWebList rows with Status 1, so these toggles decide
 * which sites it shows the next time it builds its list.
 */
package com.gartazo.usashopping;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LazyAdapterBookSite extends BaseAdapter {

	Context ctx;
	LayoutInflater lInflater;
	ArrayList<InfoList> objects;

	public ImageLoader imageLoader;

	public LazyAdapterBookSite(Context context, ArrayList<InfoList> InfoLists) {
		ctx = context;
		objects = InfoLists;
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context);
	}

	// кол-во элементов
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.list_item_booksite, parent, false);
		}

		InfoList I = getInfoList(position);
		
		((TextView) view.findViewById(R.id.labela)).setText(I.name);
		((TextView) view.findViewById(R.id.labelb)).setText(I.description);
		((TextView) view.findViewById(R.id.labelc)).setText(I.info);
		
		ImageView thumb_image = (ImageView) view.findViewById(R.id.list_image);
		imageLoader.DisplayImage(I.image, thumb_image);
		
		// The tag is set before setChecked. A recycled box whose state changes here fires the
		// listener for this item, which writes its own ckbox back and runs the matching
		// InstallWebList update for its OrderNO.
		CheckBox cbBuy = (CheckBox) view.findViewById(R.id.list_check);
		cbBuy.setOnCheckedChangeListener(myCheckChangList);
	    cbBuy.setTag(position);
		cbBuy.setChecked(I.ckbox);
		
		
		CheckBox cb_selected = (CheckBox)view.findViewById(R.id.list_check);
		if(I.ckbox==true){cb_selected.setChecked(true);}
        else {cb_selected.setChecked(false);}
		
		return view;
	}
	

	InfoList getInfoList(int position) {
		return ((InfoList) getItem(position));
	}

	// отмеченные элементы
	ArrayList<InfoList> getBox() {
		ArrayList<InfoList> ckbox = new ArrayList<InfoList>();
		for (InfoList I : objects) {
			if (I.ckbox)
				ckbox.add(I);
		}
		return ckbox;
	}
	
	// обработчик для чекбоксов
	CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		     
			// The position tag set in getView picks the row, and that row's orderno keys every
			// statement below.
			String OrderNO = getInfoList((Integer) buttonView.getTag()).orderno;
			// запоминаем состояние чекбокса
			getInfoList((Integer) buttonView.getTag()).ckbox = isChecked;
		    
			if (isChecked) {
				// An empty cursor means no InstallWebList copy exists yet, so the row is inserted
				// from WebList with VisitTimes 0 and an empty LastDateTime. Otherwise only Status
				// is set back to 1, which keeps the existing visit count.
				Cursor sql = MainActivity.database.rawQuery("select Name from InstallWebList where OrderNO="+ OrderNO , null);
				if (!sql.moveToFirst()){
				MainActivity.database.execSQL("Insert into  InstallWebList(OrderNO,Name,Area,Type1,Type2,Description,JPG,Url,AlexaRank,Status,VisitTimes,LastDateTime) select OrderNO,Name,Area,Type1,Type2,Description,JPG,Url,AlexaRank,1,0,'' from WebList where OrderNO="+OrderNO );
				} else{ MainActivity.database.execSQL("update  InstallWebList set Status=1 where OrderNO="+OrderNO );}      
				
				sql.close();
				
			}
			
			else { MainActivity.database.execSQL("update  InstallWebList set Status=0 where OrderNO="+OrderNO );}

		}
	};
}
