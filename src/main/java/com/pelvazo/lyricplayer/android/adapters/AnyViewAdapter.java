package com.pelvazo.lyricplayer.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows of any kind: each item holds only an id, and the screen's AnyViewInflator makes
 * the row for that id. The item id is the row's id, so click handlers can switch on it.
 */
public class AnyViewAdapter extends BaseAdapter {

	/** Makes the row view of the item with the given id. */
	public interface AnyViewInflator {
		View inflateView(int position, View convertView, int id);
	}

	public static class ListItem {
		public final int id;

		public ListItem(int id) {
			this.id = id;
		}
	}

	private final List<ListItem> mItems = new ArrayList<ListItem>();
	private final AnyViewInflator mInflator;

	public AnyViewAdapter(AnyViewInflator inflator) {
		mInflator = inflator;
	}

	public void addItem(ListItem item) {
		mItems.add(item);
	}

	public int getCount() {
		return mItems.size();
	}

	public ListItem getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return mItems.get(position).id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return mInflator.inflateView(position, convertView, mItems.get(position).id);
	}
}
