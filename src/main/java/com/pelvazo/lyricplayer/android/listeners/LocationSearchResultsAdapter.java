/*
 * Adapter over a LocationInfoList that shows each location's name in a single text row. It refuses
 * a null list, so every count and lookup can rely on one. The list and the query it was built for
 * are exposed, which lets the search screen save the rows and append pages to them.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.discover.LocationInfoList;
import com.pelvazo.lyricplayer.android.R;

import java.security.InvalidParameterException;

public class LocationSearchResultsAdapter extends BaseAdapter {
	
	private LocationInfoList mData;
	private LayoutInflater mInflator;
	private String mQuery;
	
	
	public LocationSearchResultsAdapter(Context ctx, LocationInfoList data, String query) {
		// A null list throws InvalidParameterException, which is why getCount and getItem never
		// check for null.
		if (data == null)
			throw new InvalidParameterException("Data list can not be null!");
		
		mData = data;
		mQuery = query;
		mInflator = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mData.size();
	}

	public LocationInfo getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever rows are inserted ahead of a row.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when no recycled view is offered; a recycled view only
			// has its text replaced.
			convertView = mInflator.inflate(R.layout.listeners_location_list_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.text);
		tv.setText(getItem(position).getName());
		return convertView;
	}
	
	public LocationInfoList getData() {
		// Returns the adapter's own list, which the activity saves and merges with the next page.
		return mData;
	}
	
	public String getQuery() {
		return mQuery;
	}
}
