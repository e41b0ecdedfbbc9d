/*
 * A GridView that, when its height is WRAP_CONTENT, measures itself tall enough for every row and
 * stores that height in its layout params.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/** 
 * A <code>GridView</code> which automatically expands it self to fit all items.
 */
public class ExpandableGridView extends GridView {

	private boolean expanded = false;

	
	public ExpandableGridView(Context context) {
		super(context);		
	}

	public ExpandableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams params = getLayoutParams();
		// After the first expanded pass params.height holds a fixed number, so the expanded flag
		// keeps later passes expanding.
		if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT || expanded) {
			expanded = true;
			// Measure with a very large height so that all rows fit
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
