/*
 * Supplies search suggestions whose list has one extra row at position 0 for a "search lyrics"
 * entry, followed by the cursor's songs. Positions map to cursor rows through toCursorPosition.
 * getView sets headerRowFlag around its bindView call, so only position 0 binds as the header. It
 * relies on CursorAdapter's mDataValid, mCursor, mContext and mRowIDColumn fields.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.R;

public final class SongSuggestionAdapter extends CursorAdapter implements Filterable {

	private LayoutInflater inflater;
	/**
	 * Non-zero only during getView's bindView call; zero at all other times, so bindView calls
	 * from elsewhere use the header branch.
	 */
	private int headerRowFlag;
	final PostFragment fragment;


	@Override
	public final CharSequence convertToString(Cursor cur) {

		String value;

		// Side effect: stores the current search text in the fragment as pendingLyrics on every
		// conversion.
		fragment.pendingLyrics = fragment.searchField.getText().toString();
		if (cur == null || cur.getCount() == 0) {
			value = null;
		} else {
			// The cursor is already on the picked row; columns 1 and 2 fill the "by" string.
			Resources res = fragment.getResources();
			value = res.getString(R.string.by_preposition_song, cur.getString(1), cur.getString(2));
		}
		return value;
	}

	public SongSuggestionAdapter(PostFragment fragment, Context context, LayoutInflater inflater) {

		super(context, null);
		this.fragment = fragment;
		this.inflater = inflater;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {

		View view = inflater.inflate(R.layout.search_dropdown_item_icons_2line, parent, false);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {

		TextView title = (TextView) view.findViewById(android.R.id.text1);
		TextView artist = (TextView) view.findViewById(android.R.id.text2);
		ImageView uiText = (ImageView) view.findViewById(android.R.id.icon1);

		if (this.headerRowFlag == 0) {
			title.setText(R.string.search_lyrics);
			artist.setVisibility(View.GONE);
			uiText.setImageResource(R.drawable.twicon);
			uiText.setVisibility(View.VISIBLE);
		} else {
			title.setText(cursor.getString(1));
			artist.setText(cursor.getString(2));
			artist.setVisibility(View.VISIBLE);
			uiText.setVisibility(View.GONE);
		}
	}

	@Override
	public final int getCount() {

		int result;
		Cursor cursor;

		// The 'default' item counts as the first row, plus the number of returned songs.
		// When no search results, just show one 'default' item in the dropdown.
		cursor = getCursor();
		// A null or closed cursor leaves only the header row. Otherwise the count is the row count
		// plus one, e.g. 4 songs give 5.
		if (cursor == null || cursor.isClosed()) {
			result = 1;
		} else {
			result = super.getCount() + 1;
		}

		return result;
	}

	/**
	 * Positions 0 and 1 both map to row 0; any n above 0 maps to n-1.
	 */
	private int toCursorPosition(int listPosition) {

		if (listPosition == 0) {
			return 0;
		} else {
			return listPosition - 1;
		}
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {

		View view;
		view = null;
		if (mDataValid) {
			this.mCursor.moveToPosition(toCursorPosition(position));
			view = convertView;
			if (view == null) {
				view = newDropDownView(this.mContext, this.mCursor, parent);
			}
			bindView(view, this.mContext, this.mCursor);
		}
		return view;
	}

	@Override
	public final Object getItem(int position) {

		Object item;

		item = null;
		if (mDataValid) {
			if (this.mCursor != null && !this.mCursor.isClosed()) {
				this.mCursor.moveToPosition(toCursorPosition(position));
				// Returns the cursor itself, positioned on the row, rather than a copy of the row.
				item = this.mCursor;
			}
		}
		return item;
	}

	@Override
	public final long getItemId(int position) {

		long id;

		id = 0;
		if (mDataValid && this.mCursor != null && !this.mCursor.isClosed()) {
			// Returns 0 when the cursor cannot reach the row.
			if (this.mCursor.moveToPosition(toCursorPosition(position))) {
				id = this.mCursor.getLong(this.mRowIDColumn);
			}
		}
		return id;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View view;

		if (!mDataValid && this.mCursor != null) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		// The move is checked only for a non-empty cursor. With an empty cursor only position 0
		// exists, and the header branch of bindView never reads the cursor.
		if (this.mCursor != null && !this.mCursor.isClosed() && this.mCursor.getCount() > 0
				&& !this.mCursor.moveToPosition(toCursorPosition(position))) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		view = convertView;
		if (view == null) {
			view = newView(this.mContext, this.mCursor, parent);
		}
		this.headerRowFlag = position;
		bindView(view, this.mContext, this.mCursor);
		this.headerRowFlag = 0;
		return view;
	}
}
