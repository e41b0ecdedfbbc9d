package com.pelvazo.common.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorTreeAdapter;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.view.FastScrollView;

/**
 * A tree cursor adapter whose fast-scroll letters come from the group cursor's filterColumn.
 */
public abstract class ScrollableTreeCursorAdapter extends CursorTreeAdapter
														implements FastScrollView.FastScrollableAdapter {
	private String mCol = null;
	private Context mContext = null;

	private static final int FAST_SCROLL_ITEMS_COUNT = 25;

	/**
	 * @param ctx kept for subclasses, see {@link #getContext()}.
	 * @param filterColumn for fast scroll
	 */
	public ScrollableTreeCursorAdapter(Context ctx, Cursor c, boolean autoRequery, String filterColumn) {
		super(c, ctx, autoRequery);
		mCol = filterColumn;
		mContext = ctx;
	}

	/**
	 * Subclasses should return a string containing prefixes that should not be included in the
	 * fast scroller (for example, 'a' 'an' and 'the' in English).
	 */
	protected abstract String getFastScrollPrefixes();

	protected Context getContext() {
		return mContext;
	}

	/**
	 * pos indexes groups, not flattened rows. The letter falls back to 'A' for a missing or closed
	 * cursor.
	 */
	public char getFirstLetter(int pos) {
		Cursor c = getGroup(pos);

		char index = 'A';
		if (c != null && !c.isClosed()) index = StringUtils.getFastScrollLetter(c.getString(c.getColumnIndexOrThrow(mCol)), getFastScrollPrefixes());

		return index;
	}

	public int getTopOffset() {
		return 0;
	}

	public boolean supportsAlphaJumping() {
		return false;
	}

	public int getAlphaIndex(char c) {
		return 0;
	}

	public boolean useFastScroller() {
		// Only group rows count toward the 25-row threshold. Children are not counted.
		return (getGroupCount() >= FAST_SCROLL_ITEMS_COUNT);
	}
}
