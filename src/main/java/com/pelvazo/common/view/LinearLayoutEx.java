/*
 * A LinearLayout that lets a listener see every touch after its children handled it (and decide
 * the result), and that reports its layout changes on all API levels.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout with two optional listener slots. dispatchTouchEvent runs the normal dispatch
 * first and then lets the touch listener replace the result. onLayout reports the new bounds only
 * when they changed. Each setter replaces the previous listener, and null removes it.
 */
public class LinearLayoutEx extends LinearLayout {

    public interface PostProcessTouchListener {
        /**
         * handled is the result of the normal dispatch. The returned value becomes this view's
         * answer, so returning true on ACTION_DOWN keeps the rest of the gesture coming here.
         */
        boolean onPostProcessTouchEvent(MotionEvent ev, boolean handled);
    }

    public interface OnLayoutChangeListenerCompat {
        void onLayoutChange(View view, int left, int top, int right, int bottom);
    }

    private PostProcessTouchListener mPostProcessTouchListener;
    private OnLayoutChangeListenerCompat mLayoutChangeListener;

    public LinearLayoutEx(Context context) {
        super(context);
    }

    public LinearLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPostProcessTouchListener(PostProcessTouchListener l) {
        mPostProcessTouchListener = l;
    }

    public void setOnLayoutChangeListenerCompat(OnLayoutChangeListenerCompat l) {
        mLayoutChangeListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Dispatch runs first so the children see the event before the listener decides.
        boolean handled = super.dispatchTouchEvent(ev);
        return mPostProcessTouchListener != null ? mPostProcessTouchListener.onPostProcessTouchEvent(ev, handled) : handled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A layout pass that leaves the bounds unchanged is not reported.
        if (changed && mLayoutChangeListener != null) {
            mLayoutChangeListener.onLayoutChange(this, l, t, r, b);
        }
    }
}
