/*
 * ArrayAdapter that reports to FastScrollView the first character of each item's string. It asks
 * for the fast scroller once the list holds more than 25 items. Alphabet jumping is off, so
 * getAlphaIndex and getTopOffset return 0.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelvazo.lyricplayer.android.views.FastScrollView;

public class ScrollableArrayAdapter<T> extends ArrayAdapter implements FastScrollView.FastScrollableAdapter {

	public ScrollableArrayAdapter(Context context, int resource,
			int textViewResourceId, Object[] objects) {
		super(context, resource, textViewResourceId, objects);		
	}

	@Override
	public int getAlphaIndex(char letter) {
		return 0;
	}

	@Override
	public char getFirstLetter(int pos) {
		return getItem(pos).toString().charAt(0);
	}

	@Override
	public int getTopOffset() {
		return 0;
	}

	@Override
	public boolean supportsAlphaJumping() {
		return false;
	}

	@Override
	public boolean useFastScroller() {
		// Strictly greater: 25 items give no scroller, 26 do.
		return getCount()>25;
	}

}
