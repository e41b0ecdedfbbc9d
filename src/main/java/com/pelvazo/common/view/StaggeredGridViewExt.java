package com.pelvazo.common.view;

import android.content.Context;
import android.support.v4.widget.StaggeredGridView;
import android.util.AttributeSet;
import android.view.View;

public class StaggeredGridViewExt extends StaggeredGridView {

    public interface Listener {
        boolean handleOverscroll(int dy);
    };
        
    private Listener mListener;
    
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
