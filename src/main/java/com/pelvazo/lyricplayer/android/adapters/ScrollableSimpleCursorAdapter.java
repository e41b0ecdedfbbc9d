/*
 * SimpleCursorAdapter that feeds FastScrollView the first character of the first mapped column. It
 * turns the fast scroller on at 25 rows or more. Alphabet jumping is off, so index and offset
 * queries return 0.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.pelvazo.lyricplayer.android.views.FastScrollView;

public class ScrollableSimpleCursorAdapter extends SimpleCursorAdapter implements FastScrollView.FastScrollableAdapter {

	private String mCol;
	
	public ScrollableSimpleCursorAdapter(Context context, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		
		// The first source column in from supplies the scroll letters.
		mCol = from[0];
	}

	@Override
	public int getAlphaIndex(char letter) {
		return 0;
	}

	@Override
	public char getFirstLetter(int pos) {
		Cursor c = (Cursor)getItem(pos);
		
		if (c != null) {
			String s = c.getString(c.getColumnIndexOrThrow(mCol));
			return s.charAt(0);
		}
		
		// A null row falls back to 'A'.
		return 'A';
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
		// Unlike the array variant, exactly 25 rows already enable the scroller.
		return getCount() >= 25;
	}

}
