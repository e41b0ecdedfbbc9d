/*
 * Lays out child views in a grid of square cells, mColCount columns wide (3 unless the first
 * MatrixView styleable attribute sets it), with rows filled left to right. onMeasure derives one
 * side from the other so the cells stay square. onLayout asks the Adapter for or removes children
 * until there are exactly mItemCount, then measures and places each one. Setting the count or
 * adapter only requests a layout, since children are created during layout. requestLayout calls
 * made inside onLayout, such as from addView, are ignored. The calc helpers repeat onLayout's
 * arithmetic and must change with it.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.lyricplayer.library.R;

import java.security.InvalidParameterException;

public class MatrixView extends ViewGroup {

    /**
     * Cells per row; used as a divisor throughout measurement and layout.
     */
    private int mColCount;
    private int mItemCount;

    private Adapter mAdapter;
    
    /**
     * True only while onLayout runs, so requestLayout can ignore the calls that adding or removing
     * children makes.
     */
    private boolean mInOnLayout;

    public MatrixView(Context context) {
        super(context);
        init(context, null);
    }

    public MatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MatrixView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mColCount = 3;
        mItemCount = 0;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MatrixView);
            try {
                mColCount = a.getInt(0, mColCount);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // lastPass +1 means width is final and height is derived from it, -1 means the reverse,
        // and 0 means both are final.
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int resW = 0;
        int resH = 0;

        int lastPass = 0;

        if ((wMode == MeasureSpec.EXACTLY) &&
            (hMode == MeasureSpec.EXACTLY))
        {
            resW = wSize;
            resH = hSize;
        } else if (mItemCount <= 0) {
            // With no items, each axis is zero unless it is given exactly.
            resW = (wMode == MeasureSpec.EXACTLY) ? wSize : 0;
            resH = (hMode == MeasureSpec.EXACTLY) ? hSize : 0;
        } else if ((wMode == MeasureSpec.UNSPECIFIED) &&
                   (hMode == MeasureSpec.UNSPECIFIED))
        {
            // Both axes unconstrained: the screen width is taken and the height is derived from
            // it.
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            resW = metrics.widthPixels;
            lastPass = 1;
        } else if ((hMode == MeasureSpec.UNSPECIFIED) ||
                   ((wMode == MeasureSpec.EXACTLY) &&
                    (hMode != MeasureSpec.EXACTLY)))
        {
            // Height open, or width exact with height not exact: take the width as given and
            // derive the height.
            resW = wSize;
            lastPass = 1;
        } else if ((wMode == MeasureSpec.UNSPECIFIED) ||
                   ((hMode == MeasureSpec.EXACTLY) &&
                    (wMode != MeasureSpec.EXACTLY)))
        {
            // Mirror case: take the height as given and derive the width.
            resH = hSize;
            lastPass = -1;
        } else {
            // Calculate the height from the width and see if it fits
            resW = wSize;
            // Both AT_MOST. Example: 300 by 200, 3 columns, 7 items, no padding: cells are 100, so
            // 3 rows need 300 > 200; the height becomes 200 and the width (200/3)*3 = 198.
            int resH1 = calcHeightForWidth(resW);
            if (resH1 <= hSize) {
                // It fits, so let's use it
                resH = resH1;
            } else {
                resH = hSize;
                lastPass = -1;
            }
        }

        // final sizing pass
        if (lastPass > 0) {
            // The derived size is capped only under AT_MOST; under UNSPECIFIED it may exceed the
            // given size.
            resH = calcHeightForWidth(resW);
            if ((hMode == MeasureSpec.AT_MOST) &&
                (resH > hSize))
            {
                resH = hSize;
            }
        } else if (lastPass < 0) {
            resW = calcWidthForHeight(resH);
            if ((wMode == MeasureSpec.AT_MOST) &&
                (resW > wSize))
            {
                resW = wSize;
            }
        }

        setMeasuredDimension(resW, resH);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        mInOnLayout = true;

        try {
	        boolean changes = false;
	        
	        Adapter adapter = mAdapter;
	        int itemCount = mItemCount;
	        int colCount = mColCount;
	        
	        int childCount = getChildCount();
	        // With no items or no adapter, every child is removed.
	        if ((itemCount <= 0) ||
	        	(adapter == null))
	        {
	        	if (childCount > 0) {
	        		removeAllViews();
	        		changes = true;
	        	}
	        } else {
	        	int i, start, end;
	        	// Only missing positions childCount..itemCount-1 are requested from the adapter;
	        	// existing children are kept as they are.
	        	if (childCount < itemCount) {
	        		start = childCount;
	        		end = itemCount;
	        		changes = true;
	        		for (i = start; i < end; i++) {
	        			addView(adapter.getView(i, this));
	        		}
	        	} else if (childCount > itemCount) {
	        		start = itemCount;
	        		end = childCount;
	        		changes = true;
	        		// Surplus children are removed from the end backwards, so the indices still to
	        		// visit stay valid.
	        		for (i = end - 1; i >= start; i--) {
	        			View item = getChildAt(i);
	        			if (item != null) {
	        				removeView(item);
	        			}
	        		}
	        	}
	        	
	        	int pTop, pLeft, pRight, ww, si;
	        	pTop = getPaddingTop();
	            pLeft = getPaddingLeft();
	            pRight = right - left - getPaddingRight();
	            ww = pRight - pLeft;
	            // si is the cell height: inner width divided by columns, or 0 when narrower than
	            // the column count.
	            si = (ww >= colCount) ? ww / colCount : 0;
	        	
	        	// calc the sizes of the columns
	        	int[] cols = new int[colCount + 1];
	            if (si <= 0) { // this gets zero-ed out
	            	for (i = 0; i < cols.length; i++) {
	            		cols[i] = 0;
	            	}
	            } else { // distribute the remaining between all items
	            	// The width remainder is spread across columns. Example: ww 10, 3 columns: si
	            	// 3, fraction 1, accumulator 1, 2, 3, so the boundaries are 0, 3, 6, 10 and
	            	// the last column gets the extra pixel.
	            	int fraction = (ww % colCount);
	                int fractionAcc = 0;
	                cols[0] = 0;
	                for (i = 0; i < colCount; i++) {
	                	fractionAcc += fraction;
	                	cols[i + 1] = cols[i] + si + (fractionAcc / colCount);
	                	fractionAcc = (fractionAcc % colCount);
	                }
	            }
	            
	            // Every row is exactly si tall, while columns can be one pixel wider, so a cell
	            // may be one pixel off square.
	            int measureHeight = MeasureSpec.makeMeasureSpec(si, MeasureSpec.EXACTLY);
	            int colIndex, rowIndex, l, t, w, h;
	            
	            // now we start the layout
	        	for (i = 0; i < itemCount; i++) {
	                View item = getChildAt(i);
	                if (item != null) {
	                	colIndex = i % colCount;
	                	rowIndex = i / colCount;
	                    l = pLeft + cols[colIndex];
	                    w = pLeft + cols[colIndex + 1] - l;
	                    // Rows stack at si with no vertical spreading; the last row may be only
	                    // partly filled.
	                    t = pTop + si * rowIndex;
	                    h = si;
	                    // Both dimensions are measured exactly so every item fills its cell
	                    item.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
	                                 measureHeight);
	                    item.layout(l, t, l + w, t + h);
	                }
	            }
	        }
	        
	        // notify the adapter in case something changed
	        if (changes && (adapter != null)) {
	        	// Called after the new positions are set, and only when children were added or
	        	// removed.
	        	adapter.onChildrenChanged(this);
	        }
        } finally {
        	// The flag is reset in finally so an adapter throwing does not leave requestLayout
        	// disabled.
        	mInOnLayout = false;
        }
    }
    
    @Override
    public void requestLayout() {
    	if (!mInOnLayout) {
    		super.requestLayout();
    	}
    }
    
    private int calcRowCount() {
    	// Rounds up: 7 items in 3 columns give 3 rows.
    	return (mItemCount > 0) ? ((mItemCount + mColCount - 1) / mColCount) : 0;
    }

    /**
     * Matches si in onLayout for a whole view width; 0 when the inner width is smaller than the
     * column count.
     */
    private int calcItemSizeForWidth(int viewWidth) {
        // The following has to be kept in sync with the code in onLayout
        int result;
        int p = getPaddingLeft() + getPaddingRight();
        if (viewWidth >= mColCount + p) {
            result = (viewWidth - p) / mColCount;
        } else {
            result = 0;
        }
        return result;
    }

    private int calcHeightForWidth(int viewWidth) {
        int resH = 0;

        // The following has to be kept in sync with the code in onLayout
        // This just tells us the height needed, to then check it against hSize
        if (mItemCount > 0) {
            int itemSize = calcItemSizeForWidth(viewWidth);
            if (itemSize > 0) {
                resH = calcRowCount() * itemSize + getPaddingTop() + getPaddingBottom();
            }
        }
        return resH;
    }

    /**
     * Cell size is inner height divided by rows; width is that times columns plus horizontal
     * padding; 0 when the height is too small.
     */
    private int calcWidthForHeight(int viewHeight) {
        int resW = 0;

        // The following has to be kept in sync with the code in onLayout
        // This just tells us the width needed, to then check it against wSize
        if (mItemCount > 0) {
        	int p = getPaddingTop() + getPaddingBottom();
            int rowCount = calcRowCount();
            if (viewHeight >= p + rowCount) {
                int itemSize = (viewHeight - p) / rowCount;
                resW = itemSize * mColCount + getPaddingLeft() + getPaddingRight();
            }
        }
        return resW;
    }

    public int getItemCount() {
        return mItemCount;
    }
    
    /**
     * Negative counts throw InvalidParameterException; an unchanged value does nothing.
     */
    public void setItemCount(int value) {
    	if (value != mItemCount) {
	        if (value < 0) {
	            throw new InvalidParameterException("invalid item count " + value);
	        }
	        mItemCount = value;
	        requestLayout();
    	}
    }
    
    public Adapter getAdapter() {
    	return mAdapter;
    }
    
    /**
     * Compared by reference; with an unchanged count, children made by the previous adapter stay
     * in place.
     */
    public void setAdapter(Adapter value) {
    	if (mAdapter != value) {
	    	mAdapter = value;
	    	requestLayout();
    	}
    }
    
    /**
     * getView is called once for each position that lacks a child; onChildrenChanged is called
     * after a layout that added or removed children.
     */
    public interface Adapter {
    	View getView(int position, ViewGroup parent);
    	void onChildrenChanged(MatrixView owner);
    }
}
