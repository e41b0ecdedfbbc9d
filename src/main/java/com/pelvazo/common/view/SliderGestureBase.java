/*
 * Turns GestureDetector callbacks into horizontal slider events and ignores vertical motion.
 * Scrolls report the total x distance from the down event, not the per-call distanceX, so a
 * subclass can add it to a fixed start value. Flings faster than the system's scaled minimum fling
 * velocity report forward for positive x velocity and backward otherwise.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Base class used for consuming touch events. Handling of individual events (flings,
 * scrolls, etc) are forwarded to the listener.
 */
abstract class SliderGestureBase extends GestureDetector.SimpleOnGestureListener
{
    private int minFlingVelocity;

    public SliderGestureBase(final Context ctx)
    {
        // Read once from the device's ViewConfiguration, so it is in pixels per second for this
        // screen's density.
        minFlingVelocity = ViewConfiguration.get(ctx).getScaledMinimumFlingVelocity();
    }

    /**
     * Update the UI based on the new position set by the user. The implementation
     * is responsible for doing bounds checking of the distance, and returning true if
     * the new slider value would be an update (which will result in a UI update).
     * 
     * @param distanceFromDragStart - x distance traveled by the user's finger since scrolling
     * started
     * @return true if scrolling over the finger in the given distance moves the slider.
     */
    abstract public boolean onScrollBy(int distanceFromDragStart);

    /** Called when the user flings forward faster than the minimum fling velocity */
    abstract public void onFlingForward();

    /** Called when the user flings backward faster than the minimum fling velocity */
    abstract public void onFlingBackward();

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float
        distanceY)
    {
        // Without a down event there is no start point, so the scroll is ignored.
        if (e1 != null)
        {
            // Down at x 100 and now at x 160 gives 60, so the slider moves to dragStartValue + 60;
            // moving left gives a negative delta. The cast truncates fractions toward zero.
            final float deltaX = e2.getX() - e1.getX();
            if (onScrollBy((int) deltaX))
            {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float
        velocityY)
    {
        if (Math.abs(velocityX) > minFlingVelocity)
        {
            if (velocityX > 0) onFlingForward();
            else onFlingBackward();
        }
        // Returns false even after handling a fling; Slider ignores the detector's result.
        return false;
    }
    
    @Override
    public boolean onDown(final MotionEvent event)
    {
        // Returns true for every down event. The value passes back through
        // GestureDetector.onTouchEvent, which Slider ignores.
        return true;
    }
}
