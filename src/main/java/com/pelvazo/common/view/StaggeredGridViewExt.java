package com.pelvazo.common.view;

import android.content.Context;
import android.support.v4.widget.StaggeredGridView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class StaggeredGridViewExt extends StaggeredGridView {

    public interface Listener {
        boolean handleOverscroll(int dy);
    };
        
    private Listener mListener;
    private VelocityTracker mVelocityTracker;
    
    public StaggeredGridViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context, attrs);
    }
    
    public StaggeredGridViewExt(Context context) {
        super(context);
        
        init(context, null);
    }
    
    public StaggeredGridViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        
    }

    /**
     * True with no children, or when the first position is 0 and the first child's top has not
     * moved above the top padding.
     */
    public boolean isAtTop() {
        boolean out = false;
        
        if (this.getFirstPosition() <= 0) {
            View firstChild = null;
            if (this.getChildCount() > 0) {
                firstChild = getChildAt(0);
                int firstChildTop = firstChild.getTop();
                if (firstChildTop >= this.getPaddingTop()) {
                    out = true;
                }
            }
            else {
                out = true;
            }
        }
        
        return out;
    }

    // marks the data as changed to force a full relayout of the grid
    public void invalidateViews() {
        // mDataChanged is a field of the superclass that is set here directly.
        this.mDataChanged = true;
        requestLayout();
        invalidate();
    }
    
    /** Whether a touch may start scrolling this grid; a grid inside another scroller decides. */
    protected boolean isTouchScrollAllowed() {
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch that starts while scrolling is not allowed is left to the parent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isTouchScrollAllowed()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * The vertical velocity of the current drag in pixels per second. The grid does not fling, so
     * touch and fling read the same drag.
     */
    public float getScrollVelocity(boolean touch) {
        if (mVelocityTracker == null) {
            return 0;
        }
        mVelocityTracker.computeCurrentVelocity(1000);
        return mVelocityTracker.getYVelocity();
    }

    public void setListener(Listener l) {
        this.mListener = l;
    }
    
    @Override
    protected boolean handleOverscroll(int deltaY) {
        boolean out = false;
        
        if (mListener != null) {
            out = mListener.handleOverscroll(deltaY);
        }
        
        return out;
    }
}
