/*
 * List adapter for the debug tools screen that keeps an ordered list of OptionItem entries and
 * renders each one as a single TextView showing the option's label. Items are filled through
 * clear, addOption and addOptionChecked, and none of these calls notifyDataSetChanged, so the
 * caller must do so for the list to redraw.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.R;

import java.util.ArrayList;

final class DebugToolsAdapter extends BaseAdapter {

	final DebugToolsActivity		activity;
	private ArrayList<OptionItem>	items	= new ArrayList<OptionItem>();


	public DebugToolsAdapter(DebugToolsActivity a) {
		activity = a;
	}


	@Override
	public int getCount() {
		return items.size();
	}


	@Override
	public Object getItem(int position) {
		return items.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The id is the option's enum ordinal, so it stays the same for a given option whatever
		// its position in the list.
		return items.get(position).option.ordinal();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionItem item = items.get(position);
		TextView v = null;
		if (convertView == null) {
			v = (TextView) activity.getLayoutInflater(null).inflate(R.layout.simple_list_item, parent, false);
		} else {
			v = (TextView) convertView;
		}
		v.setText(item.option.label);
		// Color and scale are set on every call because a recycled view may still carry a checked
		// item's styling.
		v.setTextColor((item.checked ? Color.CYAN : Color.WHITE));
		v.setTextScaleX((item.checked ? 1.2f : 1.0f));
		
		return v;
	}


	public void clear() {
		items.clear();
	}


	public void addOption(DebugToolsActivity.Option option) {
		items.add(new OptionItem(option));
	}
	
	
	public void addOptionChecked(DebugToolsActivity.Option option, boolean checked) {
		OptionItem item = new OptionItem(option);
		item.checked = checked;
		items.add(item);
	}
}
