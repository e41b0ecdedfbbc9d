/*
 * Single-line, horizontally scrolling TextView that always reports itself focused, so behaviour
 * that depends on focus keeps running. Only focus gains reach TextView, because the window-focus
 * and view-focus overrides drop every loss.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextAnimatedScroller extends TextView {

    public TextAnimatedScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontallyScrolling(true);
        setEllipsize(null);
        setSingleLine();
    }

    public TextAnimatedScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextAnimatedScroller(Context context) {
        this(context, null);
    }

    /**
     * A loss of window focus is dropped, so TextView never sees the view go unfocused.
     */
    public void onWindowFocusChanged(boolean focused) {
        if(focused)
            super.onWindowFocusChanged(focused);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        if(focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Always true, whatever focus the view really has.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
