/*
 * A RelativeLayout that reports size changes to a listener and lets two optional listeners wrap
 * touch dispatch. Before the children see an event, the pre-process listener can report it handled
 * and can swap or drop the event the children get. Afterwards the post-process listener sees the
 * event and the combined handled flag, and its answer becomes the return value.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RelativeLayoutEx extends RelativeLayout {
    private OnSizeChangedListener mSizeChangedListener = null;
    
    private PreProcessTouchListener mPreProcessTouchListener;
    private PostProcessTouchListener mPostProcessTouchListener;
    
    public RelativeLayoutEx(Context context) {
        super(context);
    }

    public RelativeLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener l) {
        mSizeChangedListener = l;
    }
    
    public OnSizeChangedListener getOnSizeChangedListener() {
        return mSizeChangedListener;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener receives only the view and must read the new size from it.
        super.onSizeChanged(w, h, oldw, oldh);
        
        if (mSizeChangedListener != null) {
            mSizeChangedListener.onSizeChanged(this);
        }
    }
    
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Starts false, so without a pre-process listener the result depends only on the children.
        boolean out = false;
        
        MotionEvent eventForChilds = ev;
        if (mPreProcessTouchListener != null) {
            PreProcessTouchResult result = new PreProcessTouchResult();
            result.eventForChilds = ev;
            // A true return here counts as handled even if the children return false, because the
            // child result is OR'd into it below.
            out = mPreProcessTouchListener.onPreProcessTouchEvent(ev, result);
            eventForChilds = result.eventForChilds;
        }
        
        // A null event from the pre-process listener skips the children entirely, so only the
        // listener's own result is kept.
        if (eventForChilds != null) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                // on API <= 10 dispatch a copy, the MotionEvent object cannot be reused
                MotionEvent copyEvent = MotionEvent.obtain(eventForChilds);
                out |= super.dispatchTouchEvent(copyEvent);
                copyEvent.recycle();                
            }
            else {
                out |= super.dispatchTouchEvent(eventForChilds); 
            }            
        }
        
        if (mPostProcessTouchListener != null) {
            // When the children got nothing, the post-process listener still sees the original
            // event.
            if (eventForChilds == null) {
                eventForChilds = ev;
            }

            // Its return value replaces the combined result rather than adding to it.
            out = mPostProcessTouchListener.onPostProcessTouchEvent(eventForChilds, out);
        }
        
        return out;
    }
    
    public void setPostProcessTouchListener(PostProcessTouchListener l) {
        mPostProcessTouchListener = l;
    }

    public void setPreProcessTouchListener(PreProcessTouchListener l) {
        mPreProcessTouchListener = l;
    }
    
    //*********************************************************************************************
    // classes, interfaces
    //*********************************************************************************************
    
    public interface OnSizeChangedListener {
        void onSizeChanged(RelativeLayoutEx view);
    }

    public interface PreProcessTouchListener {
        boolean onPreProcessTouchEvent(MotionEvent ev, PreProcessTouchResult result);
    }
    
    public interface PostProcessTouchListener {
        boolean onPostProcessTouchEvent(MotionEvent ev, boolean handled);
    }
    
    /**
     * Filled with the incoming event before the pre-process listener runs, so a listener that
     * leaves it untouched passes the event through unchanged.
     */
    public class PreProcessTouchResult {
        // if not null, this will be dispatched to child views. Used to absorb or filter event
        public MotionEvent eventForChilds;
    }
}
