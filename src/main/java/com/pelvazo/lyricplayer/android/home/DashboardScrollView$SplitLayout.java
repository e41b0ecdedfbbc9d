package com.pelvazo.lyricplayer.android.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Stacks its children vertically at full width so that the part after a SplitView, together with
 * the last child, exactly fills the height it is given. Children before the last are measured up
 * to the full height; once a SplitView has been seen, each later visible child's height is taken
 * from the height left for the last child, which then gets exactly that remainder. The outer
 * scroll view can then scroll the part above the split out of view and come to rest with the last
 * child filling the rest of the viewport.
 */
public class DashboardScrollView$SplitLayout extends android.view.ViewGroup {

    public DashboardScrollView$SplitLayout(Context context) {
        super(context);
    }
    
    public DashboardScrollView$SplitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashboardScrollView$SplitLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // An unspecified spec falls back to the display size, so the layout still gets a finite
        // width and height.
        int width = (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) ? MeasureSpec.getSize(widthMeasureSpec) : displayMetrics.widthPixels;
        int height = (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) ? MeasureSpec.getSize(heightMeasureSpec) : displayMetrics.heightPixels;
        
        final int numChildren = getChildCount();
        boolean foundSplitView = false;
        
        // size each child except the last
        int totalHeight = 0;
        int childWidthMeasure = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightMeasure = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        for (int i = 0; i < numChildren - 1; ++i) {
            final View child = getChildAt(i);
            
            // Gone children are still measured, but their height is neither added to the total nor
            // taken from the remaining height.
            child.measure(childWidthMeasure, childHeightMeasure);
            final int childHeight = child.getMeasuredHeight();
            
            if (child.getVisibility() != View.GONE) {
                totalHeight += childHeight;
                
                // The flag is set after this check, so the SplitView's own height is never taken
                // off.
                if (foundSplitView)
                    height -= childHeight; // after the split view, we can only use what's left of the destination height
            }
             
             if (!foundSplitView && child instanceof DashboardScrollView$SplitView)
                 foundSplitView = true;
        }
        
        // size the last child
        if (numChildren > 0) {
            final View child = getChildAt(numChildren - 1);
            // For example, with an 800-pixel height, a 300-pixel header, the SplitView and a
            // 100-pixel bar, the last child gets exactly 700 and the total height is 1100, leaving
            // a scroll range of 300 in an 800-pixel viewport.
            childHeightMeasure = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasure, childHeightMeasure);
            totalHeight += child.getMeasuredHeight();
        }
        
        // The width is the resolved width, not the sum of the children's widths.
        setMeasuredDimension(width, totalHeight);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        int pos = 0;
        final int numChildren = getChildCount();
        
        for (int i = 0; i < numChildren; ++i) {
            final View child = getChildAt(i);
            final int childHeight = child.getMeasuredHeight();
            // Every child is laid out at full width from its measured height, even a gone one,
            // which gets the current position without moving it forward.
            child.layout(0, pos, width, pos + childHeight);
            
            // gone children take no space, except the last one
            if (child.getVisibility() != View.GONE || i >= numChildren - 1)
                pos += childHeight;
        }
    }
}
