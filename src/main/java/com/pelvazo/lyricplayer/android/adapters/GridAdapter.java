package com.pelvazo.lyricplayer.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pelvazo.lyricplayer.library.R;

import java.util.List;

/**
 * This adapter serves a 2-D grid view of items, each inflated from the R.layout.grid_row layout .
 * The abstract methods {@link #createGridItemView} and {@link #bindGridItemView} can be overriden to create views
 * which are bound with attributes of the model entities.
 * <p>
 * An {@link OnItemClickListener} may be specified with a corresponding item handler implementation.  This interface will
 * receive the model object which was tapped in addition to its position and view.  The view should
 * be used so that it can be deselected after the item event has been processed.
 *
 */
public abstract class GridAdapter<T> extends BaseAdapter {
	/**
	 * Each adapter position is a row of mColumnCount items, not a single item.
	 */
	private List<T> mData;
	private int mColumnCount;
	private LayoutInflater mInflater;
	private OnItemClickListener<T> mItemClickListener;

	public static interface OnItemClickListener<T> {
		public void onItemClick(int position, T item, View view);		
	}

	public GridAdapter(List<T> backingData, int columnCount, LayoutInflater inflater,
					   OnItemClickListener<T> itemClickListener) {
		mColumnCount = columnCount;
		mInflater = inflater;
		mData = backingData;
		mItemClickListener = itemClickListener;
	}

	public int getCount() {
		// Rounds up so a partial last row is still shown. For example, 7 items in 3 columns give 3
		// rows.
		return (int) Math.ceil((float) mData.size() / mColumnCount);
	}

	/**
	 * Indexes into the item data, not into rows. pos here is an item index, while getCount counts
	 * rows.
	 */
	public final T getItem(int pos) {
		return mData.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public final View getView(int rowNumber, View convertView, ViewGroup parent) {
		// Every row comes from this adapter, so a recycled view is always a LinearLayout that
		// already holds mColumnCount children.
		LinearLayout ret = (LinearLayout) convertView;
		// Row has not yet been created
		if (ret == null) {
			ret = (LinearLayout) mInflater.inflate(R.layout.grid_row, parent, false);
			addChildren(ret);
		}
		// The first item index of the row. Row 2 with 3 columns starts at item 6.
		int initialPos = rowNumber * mColumnCount;
		bindChildren(ret, initialPos);
		return ret;
	}

	private void bindChildren(LinearLayout row, int initialPosition) {
		int itemPos;
		View child;
		for (int i = 0; i < row.getChildCount(); i++) {
			itemPos = initialPosition + i;
			child = row.getChildAt(i);
			if (itemPos < mData.size()) {
				child.setVisibility(View.VISIBLE);
				bindGridItemView(itemPos, child);
			} else {
				// INVISIBLE rather than GONE keeps the cell's space, so the last row's cells stay
				// aligned with the columns above.
				child.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void addChildren(LinearLayout row) {
		View gridItem;
		for (int i = 0; i < mColumnCount; i++) {
				gridItem = createGridItemView(row);
			row.addView(gridItem);
		}
	}

	/**
	 * Instantiates a grid item view from a layout and returns it.  This is called from the internal function
	 * which handles row creation.  The viewGroup parameter should not be used to attach the view but rather
	 * to construct the layout params.  Attachment will occur before bind is called.
	 * @return the grid item view for an (x,y) position in the grid
	 */
	public abstract View createGridItemView(ViewGroup viewGroup);

	/**
	 * Binds the view which was returned by {@link #createGridItemView}.  Views will be reused so they must
	 * be completely reset.
	 */
	public abstract void bindGridItemView(int position, View view);

	protected LayoutInflater getInflater() {
		return mInflater;
	}

	protected OnItemClickListener<T> getItemClickListener() {
		return this.mItemClickListener;
	}

	public List<T> getData() {
		return mData;
	}
}
