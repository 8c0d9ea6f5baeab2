/*
 * Binds each row map of data to a list_row view: getView reuses or inflates the row, fills three
 * labels from the map and hands the JPG value with the row's image view to the adapter's own
 * ImageLoader.
 */
package com.gartazo.usashopping;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {

	Activity activity;
	LayoutInflater lInflater;
	ArrayList<HashMap<String, String>> data;

	public ImageLoader imageLoader;

	public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		lInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they hold only while data is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView still shows its previous row, so every label and the image are
		// set again below.
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.list_row, parent, false);
		}

		HashMap<String, String> site = data.get(position);

		// MainActivity reads the labels back in this order: name, description, last visit.
		((TextView) view.findViewById(R.id.labela)).setText(site.get("Name"));
		((TextView) view.findViewById(R.id.labelb)).setText(site.get("Description"));
		((TextView) view.findViewById(R.id.labelc)).setText(site.get("LastDateTime"));

		ImageView thumb_image = (ImageView) view.findViewById(R.id.list_image);
		// A recycled view's pending download is then ignored, since DisplayImage records the new
		// URL for that view.
		imageLoader.DisplayImage(site.get("JPG"), thumb_image);

		return view;
	}
}
