/*
 * String list adapter whose isEnabled returns false for every position, so its rows display text
 * but take no clicks or selection.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;
import android.widget.ArrayAdapter;

final class TopMessageArrayAdapter extends ArrayAdapter<String> {
	final TopMessageListActivityAbs activity;

	
	TopMessageArrayAdapter(TopMessageListActivityAbs act, Context context, int resource, int textViewResourceId)
	{
		super(context, resource, textViewResourceId);
		activity = act;
	}
	
	@Override
	public final boolean isEnabled(int position) {
		return false;
	}
}
