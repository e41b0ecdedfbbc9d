/*
 * A relative layout that reports every touch to the full-screen lyric activity before normal
 * dispatch.
 */
package com.pelvazo.lyricplayer.android.player;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

final class TouchInterceptLayout extends RelativeLayout
{
    final AbsLyricFullScreenActivity activity;

    TouchInterceptLayout(AbsLyricFullScreenActivity parent, Context ctx)
    {
        super(ctx);
        this.activity = parent;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent evt)
    {
        // The activity is notified before dispatch, so touches that child views consume are still
        // reported. The return value comes from the default dispatch, unchanged.
        activity.notifyTouch(evt);
        return super.dispatchTouchEvent(evt);
    }
}
