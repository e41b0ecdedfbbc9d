/*
 * Per-child layout params for the dashboard info group, carrying a row, a column and a span that
 * default to 0, 0 and 1.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.pelvazo.lyricplayer.R;

/**
 * Layout params specific to Dashboard Info ViewGroup
 */
public final class DashboardLayoutParams extends ViewGroup.LayoutParams {
	public int row;
	public int column;
	public int span = 1;
	
	// minimum row and column information
	int minRow = -1;
	int minColumn = -1;
	
	public DashboardLayoutParams(ViewGroup.LayoutParams source) {
		super(source);
	}
	
	public DashboardLayoutParams(Context c, AttributeSet attrs, boolean fromResource) {
		super(c, attrs);

		// The styled array is recycled in the finally block, so it is released even if a read
		// throws.
		TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.DashboardInfoLayout_Layout);
        try {
            row = array.getInt(2, 0);
            column = array.getInt(3, 0);
            span = array.getInt(4, 1);
        	// When fromResource is set, the raw attribute values named layout_row, layout_column
        	// and layout_span under "app" override what the styled array gave, which is kept as
        	// the default.
        	if (fromResource) {
        		row = attrs.getAttributeIntValue("app", "layout_row", row);
                column = attrs.getAttributeIntValue("app", "layout_column", column);
                span = attrs.getAttributeIntValue("app", "layout_span", span);
        	}
            
        } finally {
            array.recycle();
        }
	}
}
