/*
 * The list of countries of the community chart's country picker (Top50Country3). CountryParser
 * adds the countries from a worker thread, so each addition is posted to the handler of the
 * screen's thread. Written from its callers.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.common.model.Country;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final Handler mHandler;
	private final List<Country> mCountries = new ArrayList<Country>();

	public CountryAdapter(Context context, Handler handler) {
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
	}

	public void addItem(final Country country) {
		mHandler.post(new Runnable() {
			public void run() {
				mCountries.add(country);
				notifyDataSetChanged();
			}
		});
	}

	public Country[] getDataArray() {
		return mCountries.toArray(new Country[mCountries.size()]);
	}

	public int getCount() {
		return mCountries.size();
	}

	public Object getItem(int position) {
		return mCountries.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mCountries.get(position).name);
		return convertView;
	}
}
