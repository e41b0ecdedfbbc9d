package com.pelvazo.lyricplayer.android.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

/**
 * Makes a staggered grid nested in a DashboardScrollView work with that outer view: touch
 * scrolling is on only while the outer view is at its end. A positive overscroll delta is handled
 * here and, when the outer view is at its end, moves it back up as the list does.
 */
public class DashboardScrollView$StaggeredGridViewExt extends com.pelvazo.common.view.StaggeredGridViewExt {
    private int minFlingVelocity;
    
    public DashboardScrollView$StaggeredGridViewExt(Context context) {
        super(context);
        initialize(context);
    }
    
    public DashboardScrollView$StaggeredGridViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DashboardScrollView$StaggeredGridViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }
    
    @Override
    protected final boolean isTouchScrollEnabled() {
        // With no DashboardScrollView ancestor this returns true, so the grid scrolls normally.
        return DashboardScrollView.isParentScrollAtEnd(this);
    }
    
    @Override
    protected final boolean handleOverScroll(int deltaY) {
        final boolean result;
        
        if (deltaY > 0) {
            // A positive delta is reported as handled even when there is no parent or the parent
            // is not at its end, so the base handler never sees it.
            result = true;
            
            final DashboardScrollView parent = DashboardScrollView.findScrollView(this);
            if (parent != null && parent.isAtScrollEnd()) {
                
                final int absScrollVelocity = Math.abs(Math.round(getScrollVelocity()));
                // A slow pull scrolls the parent up by half its range; a faster one flings it
                // upward with the grid's velocity.
                if (absScrollVelocity <= minFlingVelocity)
                    parent.smoothScrollBy(0, -parent.getMaxScrollOffset() / 2);
                else
                    parent.fling(-absScrollVelocity);
            }
        }
        else
            result = false;
        
        return result ? result : super.handleOverScroll(deltaY);
    }
}
