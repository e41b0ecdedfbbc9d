/*
 * Keeps text rows in the order added, each with an id chosen by the caller, and getItemId returns
 * that id rather than the position. getView casts the inflated or recycled view straight to
 * TextView, so the layout given to the constructor must have a TextView as its root.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListAdapter of plain text rows, each with its own id; the row layout is a TextView.
 */
public class SimpleTextAdapter extends BaseAdapter {

	/**
	 * Model object for one text row.
	 */
	public static class ListItem {
		/**
		 * Set by the caller; nothing checks that ids are distinct.
		 */
		private final long mId;
		private final String mText;

		public ListItem(long id, String text) {
			mId = id;
			mText = text;
		}

		public String getText() {
			return mText;
		}
	}

	private final List<ListItem> mItems = new ArrayList<ListItem>();
	private final LayoutInflater mInflater;
	private final int mLayoutId;

	public SimpleTextAdapter(LayoutInflater inflater, int layoutId) {
		mInflater = inflater;
		mLayoutId = layoutId;
	}

	public void addItem(ListItem item) {
		// Adding does not notify, so a list already on screen shows the new row only after
		// notifyDataSetChanged is called.
		mItems.add(item);
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return mItems.get(position).mId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView : mInflater.inflate(mLayoutId, parent, false));
		row.setText(mItems.get(position).getText());
		return row;
	}
}
