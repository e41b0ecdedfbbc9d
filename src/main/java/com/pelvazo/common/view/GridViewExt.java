/*
 * Extends GridView so that its own recycler listener stays installed on the superclass. That
 * listener clears focus from each view moved to the scrap heap, then forwards the view to the
 * listener the app set. Attach and temporary-detach callbacks keep two flags, and onTextChanged
 * reaches the superclass only while the grid is attached and not temporarily detached.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

public class GridViewExt extends GridView {

    AbsListView.RecyclerListener mRecyclerListener;
    private boolean mAttachedToWindow;
    private boolean mDetachedTemporarily;


    /**
     * @see android.widget.GridView#GridView(android.content.Context, android.util.AttributeSet)
     */
    public GridViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * @see android.widget.GridView#GridView(android.content.Context)
     */
    public GridViewExt(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * @see android.widget.GridView#GridView(android.content.Context, android.util.AttributeSet, int)
     */
    public GridViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Called from every constructor after super, so the wrapper is in place before any recycling
     * happens. Because setRecyclerListener is overridden to only store the app's listener, this
     * wrapper is never replaced.
     */
    private void init(Context context, AttributeSet attrs) {
        super.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // A row that still holds focus when it goes to the scrap heap would carry that
                // focus into whatever item it is rebound to, so focus is dropped first.
                if ((view != null) && (view.findFocus() != null)) {
                    view.clearFocus();
                }
                if (mRecyclerListener != null) {
                    mRecyclerListener.onMovedToScrapHeap(view);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A full detach clears both flags, so text changes stay blocked until onAttachedToWindow
        // sets mAttachedToWindow again.
        mAttachedToWindow = false;
        mDetachedTemporarily = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        mDetachedTemporarily = true;
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDetachedTemporarily = false;
    }

    @Override
    public void setRecyclerListener(AbsListView.RecyclerListener listener) {
        // The listener is stored, not passed to super, and is reached only through the wrapper
        // installed in init.
        mRecyclerListener = listener;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (mAttachedToWindow && !mDetachedTemporarily) {
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }
}
