/*
 * Backs a ListView with a list of InfoList rows supplied by the caller, showing three text labels,
 * a thumbnail and a checkbox for each row. The checkbox listener stores each toggle in the row's
 * ckbox field, and getBox then collects the checked rows. Because the caller shares the same list,
 * it carries the selection state from getView to getBox.
 */
package com.gartazo.usashopping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LazyAdapterBookMark extends BaseAdapter {

	Context ctx;
	LayoutInflater lInflater;
	ArrayList<InfoList> objects;

	public ImageLoader imageLoader;

	public LazyAdapterBookMark(Context context, ArrayList<InfoList> InfoLists) {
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
		// Row ids are plain positions, so an id shifts whenever the list's contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.list_item_bookmark, parent, false);
		}

		InfoList I = getInfoList(position);
		
		((TextView) view.findViewById(R.id.labela)).setText(I.description);
		((TextView) view.findViewById(R.id.labelb)).setText(I.name);
		((TextView) view.findViewById(R.id.labelc)).setText(I.info);
		
		ImageView thumb_image = (ImageView) view.findViewById(R.id.list_image);
		imageLoader.DisplayImage(I.image, thumb_image);
		
		// The listener is attached before the tag is updated and setChecked runs. A recycled view
		// whose box flips here therefore reports the new position and writes this item's own ckbox
		// value back to it.
		CheckBox cbBuy = (CheckBox) view.findViewById(R.id.list_check);
		cbBuy.setOnCheckedChangeListener(myCheckChangList);
	    cbBuy.setTag(position);
		cbBuy.setChecked(I.ckbox);
		
		
		return view;
	}
	

	InfoList getInfoList(int position) {
		return ((InfoList) getItem(position));
	}

	// отмеченные элементы
	ArrayList<InfoList> getBox() {
		ArrayList<InfoList> ckbox = new ArrayList<InfoList>();
		// Returns a new list on each call, which is empty when no row is checked.
		for (InfoList I : objects) {
			if (I.ckbox)
				ckbox.add(I);
		}
		return ckbox;
	}
	
	// обработчик для чекбоксов
	CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			
			// запоминаем состояние чекбокса
			getInfoList((Integer) buttonView.getTag()).ckbox = isChecked;
		

		}
	};
}
