/*
 * Dropdown suggestion adapter that shows cursor column 1 as each row's text and as the completion
 * string. It re-queries artists or albums by the typed text, according to the EntityType given to
 * the constructor. newView wraps a one-line text view in a vertical LinearLayout, and bindView
 * depends on that text being child 0.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvazo.common.media.MediaCursorFetcher;

public class EntityAdapter extends CursorAdapter {
	public static enum EntityType {ARTIST, ALBUM}
	private EntityType mEntityType = EntityType.ARTIST;
	private Context mContext;
	
	public EntityAdapter(Context context, Cursor c, EntityType type) {
		super(context, c, true);
		mEntityType = type;
		mContext = context;
	}
	
	/**
	 * Overwritten by each newView, so it refers only to the most recently created row's text view.
	 */
	private TextView mName;
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LinearLayout ret = new LinearLayout(context);
		mName = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		ret.setOrientation(LinearLayout.VERTICAL);
		// Both the artist and album cursors are read at column 1 for the name.
		String name = cursor.getString(1);
		mName.setText(name);
		ret.addView(mName, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return ret;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String name = cursor.getString(1);
		((TextView)((LinearLayout)view).getChildAt(0)).setText(name);
	}
	
	@Override
	public String convertToString(Cursor cursor) {
		return cursor.getString(1);
	}
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		String s = null;
		
		// A null constraint is passed on as null to the fetcher.
		if (constraint != null)
			s = constraint.toString();
		
		Cursor c = null;
		// Constructor-set type decides the query; ARTIST searches artists by name, ALBUM searches
		// albums.
		switch (mEntityType){
		case ARTIST:
			c = MediaCursorFetcher.getArtists(mContext, s);
			break;
		case ALBUM:
			c = MediaCursorFetcher.getAlbums(mContext, s);
			break;
		}
		
		return c;
	}
}
