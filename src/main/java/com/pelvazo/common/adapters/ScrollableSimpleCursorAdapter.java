package com.pelvazo.common.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.view.FastScrollView;

/**
 * A cursor adapter whose fast-scroll letter comes from the first column in the from array.
 */
public abstract class ScrollableSimpleCursorAdapter extends SimpleCursorAdapter
                                                    implements FastScrollView.FastScrollableAdapter {
    private String mCol = null;
    private Context mContext = null;

    private static final int FAST_SCROLL_ITEMS_COUNT = 25;

    /**
     * @param context kept for subclasses, see {@link #getContext()}.
     */
    public ScrollableSimpleCursorAdapter(Context context, int layout, Cursor c,
            String[] from, int[] to) {
        super(context, layout, c, from, to);

        // from must hold at least one column, or this throws.
        mCol = from[0];
        mContext = context;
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
     * Falls back to 'A' when the row's cursor is missing or closed.
     */
    public char getFirstLetter(int pos) {
        Cursor c = (Cursor)getItem(pos);
        
        char index = 'A';
        // Throws if the cursor lacks the column taken from from[0].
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
        // With fewer than 25 rows the fast scroller is not used.
        return (getCount() >= FAST_SCROLL_ITEMS_COUNT);
    }
}
