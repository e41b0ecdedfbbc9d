/*
 * One step of a timed smooth scroll for ListSmoothScroller. The first run only defers by 1 ms.
 * Later runs compare elapsed time with the requested duration, estimate how many frames remain and
 * move the list by a proportional step: in pixels when the target is visible, in whole items when
 * it is not. After a move it reposts the owner's pendingScroll after 50 ms; when nothing moved it
 * clears pendingScroll, which ends the scroll.
 */
package com.pelvazo.common.view;

import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

/**
 * Moves towards the destination in equal time increments. Automatically reenqueues itself
 * until it reaches its destination.
 */
final class ScrollRunnable implements Runnable
{
    final ListSmoothScroller owner;
    
    /** when the scroll started (via SystemClock.ellapsedRealtime() */
    private final long startTime;

    /** how many times the runnable has executed */
    private int frameCount;

    /** mode describing where on the list the user is trying to focus (top, center) */
    private final int mode;

    /** how many ms to reach the destination */
    private final int offset;

    /** index of the position the user is trying to scroll to */
    private final int targetPosition;

    public ScrollRunnable(final ListSmoothScroller owner, final int curPosition, final int newPosition, final int oset)
    {
        this.owner = owner;
        startTime = SystemClock.elapsedRealtime();
        frameCount = 0;
        // curPosition carries the alignment mode: 0 aligns the item to the top and 1 centers it.
        mode = curPosition;
        this.targetPosition = newPosition;
        offset = oset;
    }

    /**
     * Lets the scroller tell whether a new request repeats this one, so it can leave this one
     * running.
     */
    public final boolean matches(final int curPosition, final int newPosition, final int oset)
    {
        return (mode == curPosition && targetPosition == newPosition && offset == oset);
    }

    @Override
    public final void run()
    {
        if (frameCount == 0)
        {
            // first pass, just queue up for a scroll next frame
            frameCount++;
            // This run only counts itself and defers the real work, so frameCount is at least 1
            // before it is used as a divisor.
            owner.handler.postDelayed(owner.pendingScroll, 1);
            return;
        }

        final ListView listView = owner.getListView();

        // do nothing if we are no longer attached
        if (listView == null) return;

        // total time remaining until the smooth scroll is expected to complete
        final long msRemaining = (startTime + offset) - SystemClock.elapsedRealtime();

        // for precision, enforce a minimum of 1ms
        final long elapsed = SystemClock.elapsedRealtime() - startTime;
        // An elapsed time of 0 ms counts as 1 ms. msPerFrame is the average time per run so far:
        // 150 ms over 3 frames gives 50.
        final long msTaken = (elapsed != 0) ? elapsed : 1;
        final long msPerFrame = msTaken / frameCount;

        final int targetMargin;
        boolean moved = false;
        // In mode 0 the item sits just below the top fading edge when one is enabled. In mode 1
        // the margin is half the list's inner height, its vertical center. Any other mode throws
        // AssertionError.
        switch (mode)
        {
            case 0:
                targetMargin = 0 + (
                    listView.isVerticalFadingEdgeEnabled() ?
                        listView.getVerticalFadingEdgeLength() : 0
                );
                break;
            case 1:
                targetMargin = (listView.getHeight() - listView.getPaddingTop() - listView.getPaddingBottom()) /
                    2;
                break;
            default:
                throw new AssertionError();
        }
        final int firstPosition = listView.getFirstVisiblePosition();
        final int lastPosition = listView.getLastVisiblePosition();

        // position is already on the screen (some or all of it)
        if (targetPosition  >= firstPosition && targetPosition <= lastPosition)
        {
            // where the item currently is
            final View targetItem = listView.getChildAt(targetPosition - firstPosition);
            // Visible children are indexed from the first visible position. Without a child
            // nothing moves and the scroll ends.
            if (targetItem != null)
            {
                final int top = targetItem.getTop();
                final int height = targetItem.getHeight();
                final int targetTop;
                switch (mode)
                {
                    case 0:
                        targetTop = targetMargin;
                        break;
                    case 1:
                        // Centering subtracts half the item's height from the middle margin.
                        targetTop = targetMargin - (height / 2);
                        break;
                    default:
                        throw new AssertionError();
                }
                // Once the time is used up, the item is placed at its target offset at once; moved
                // stays false, so the scroll ends.
                if (msRemaining > 0)
                {
                    // we still have a bit of time to animate the jump, adjust the velocity to
                    // match that; no changes needed if we are where we want to be
                    if (top != targetTop)
                    {
                        // velocity is the estimated number of frames left. With 300 ms left at 50
                        // ms per frame it is 6, so a 60 px gap moves 60/6 = 10 px this frame,
                        // while a 4 px gap, not above 6, moves just 1 px. With less than one frame
                        // left it is 0, and the step is 1 px.
                        final int velocity = (int) (msRemaining / msPerFrame);
                        final int diff = targetTop - top;
                        final int screenD = (diff > 0) ? 1 : -1;
                        final boolean needTrim = (Math.abs(diff) > velocity && velocity != 0);
                        final int boundedDelta = (!needTrim) ? screenD : (diff / velocity);
                        listView.setSelectionFromTop(
                            targetPosition,
                            top + boundedDelta
                        );
                        moved = true;
                    }
                }
                else
                {
                    // we have no extra time, push everything in a single motion
                    listView.setSelectionFromTop(targetPosition, targetTop);
                }
            }
        }
        else if (targetPosition >= 0 && targetPosition < listView.getCount())
        {
            // Only targets in [0, getCount()) reach here; any other off-screen target ends the
            // scroll without moving. This branch steps the first visible item by whole positions:
            // first visible 10, target 40 and 200 ms left at 50 ms per frame give velocity 4, so
            // it jumps 30/4 = 7 items to item 17.
            if (msRemaining > 0)
            {
                // we still have a bit of time to animate the jump, adjust the velocity to
                // match that
                final int velocity = (int) (msRemaining / msPerFrame);
                final int diff = targetPosition - firstPosition;
                final int screenD = (diff > 0) ? 1 : -1;
                final boolean finalJump = Math.abs(diff) > velocity && velocity != 0;
                final int boundedDelta = (!finalJump) ? screenD : diff / velocity;
                listView.setSelectionFromTop(firstPosition + boundedDelta, 0);
            }
            else
            {
                // we have no extra time, push everything in a single motion
                listView.setSelectionFromTop(targetPosition, targetMargin);
            }
            // The final snap also counts as a move, so one more frame runs and then finds the item
            // visible.
            moved = true;
        }
        if (moved)
        {
            frameCount++;
            // The next frame runs after 50 ms, posted through pendingScroll so that cancelScroll
            // can stop it.
            owner.handler.postDelayed(owner.pendingScroll, 50);
        }
        else owner.pendingScroll = null;
    }
}
