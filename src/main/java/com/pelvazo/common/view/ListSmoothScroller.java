/*
 * Drives animated scrolling of one ListView toward an item. scrollToPosition clamps the target and
 * posts a ScrollRunnable on the handler; the runnable reposts itself through pendingScroll until
 * it arrives, and cancelScroll removes it. The list is held weakly, so this object does not keep
 * it alive, and the runnable stops once the list is gone.
 */
package com.pelvazo.common.view;

import android.os.Handler;
import android.widget.ListView;

import java.lang.ref.WeakReference;

/**
 * Smoothly scrolls a ListView to a given item.
 */
public final class ListSmoothScroller
{
    /**
     * Null when no list is set; getListView also returns null once the referenced list has been
     * collected.
     */
    private WeakReference<ListView> listRef = null;

    /** alignment mode passed to each scroll (0 = top, 1 = center) */
    private int currentPosition = 1;
    /**
     * Bound to the looper of the thread that constructs this object; ScrollRunnable posts every
     * later frame through it.
     */
    final Handler handler = new Handler();
    /**
     * The one runnable allowed to continue: ScrollRunnable reposts this field rather than itself,
     * so cancelScroll or a replacement ends the old chain.
     */
    ScrollRunnable pendingScroll = null;

    public final void setListView(final ListView listView)
    {
        // Switching lists cancels a scroll aimed at the old one; setting the same list again keeps
        // it running.
        if (getListView() != listView)
        {
            // let that go immediately
            cancelScroll();
            listRef = (listView != null) ? new WeakReference<ListView>(listView) : null;
        }
    }
    
    public final void setCurrentPosition(final int curPos)
    {
        if (currentPosition != curPos) currentPosition = curPos;
    }

    /**
     * Scroll to a specific position, performs bounds checks for position.
     *
     * @param position - new position to scroll to
     * @param delay - time to take to reach the new position
     */
    public final void scrollToPosition(int position, final int delay)
    {
        final ListView listView = getListView();
        if (listView != null)
        {
            // Clamps to [0, getCount() - 1]: with 10 items, 15 becomes 9 and -3 becomes 0.
            int newPosition = Math.min(position, listView.getCount() - 1);

            // bound pos to 0-Y
            newPosition = Math.max(0, newPosition);

            // A repeated request with the same mode, target and delay keeps the running animation
            // instead of restarting its clock.
            if (pendingScroll == null || !pendingScroll.matches(currentPosition, newPosition, delay))
            {
                // old runnable is no longer valid
                cancelScroll();
                pendingScroll = new ScrollRunnable(this, currentPosition, newPosition, delay);
                handler.post(pendingScroll);
            }
        }
    }

    /**
     * Cancel a pending scroll operation.
     */
    public final void cancelScroll()
    {
        if (pendingScroll != null)
        {
            handler.removeCallbacks(pendingScroll);
            pendingScroll = null;
        }
    }

    final ListView getListView()
    {
        return (listRef != null) ? listRef.get() : null;
    }
}
