/*
 * Tracks an integer value between 0 and a maximum and moves it either under the user's finger or
 * by animation. startDragMode installs a GestureDetector whose SliderGestureListener sets values
 * relative to the start of the drag. onTouchEvent feeds that detector and ends the drag on up or
 * cancel, optionally snapping to the nearer end. Animations use a Scroller stepped by
 * SliderHandler: message 1 advances the scroller, and messages 2 and 3, posted by flings, start
 * animations toward the maximum or minimum. Every value change reaches the listener through
 * notifyListener.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.pelvazo.common.Log;

/**
 * Listens to touch event and hosts scrolling logic.
 */
public final class Slider
{
    /** callback notified when the slider value changes or the slider stops moving */
    private SliderListener listener;

    /** time (in ms) to scroll over the range of [min,max] */
    private int duration = 1000;

    /** context used to create scrollers and gesture detectors */
    private Context context;

    /** minimum slider value */
    private int minValue;

    /** maximum slider value */
    private int maxValue;

    /** slider value at the time the user started dragging with their finger */
    int dragStartValue;

    /** current view of the slider position in the range of [min, max] */
    int currentValue;

    /** optionally, snap to max, min when user let's go of slider */
    private boolean snapEnabled;

    /** handles ui messages for the slider */
    Handler handler;

    /** scroller resolving to maximum value, min value or null when not scrolling */
    Scroller scroller;

    /** if scrolling, true to scroll towards maximum, false for minimum */
    private boolean scrollingToMax;

    /** gesture detector / listener receiving touch events from the view and updating this slider */
    private GestureDetector gestureDetector;

    /**
     * minValue is set to 0 here and never changed afterwards; startScroller relies on this when it
     * scrolls down by -currentValue.
     */
    public Slider(final Context activity, final int max)
    {
        context = activity;
        minValue = 0;
        maxValue = max;
        currentValue = 0;
        // SliderHandler uses the looper of the constructing thread, so scroll steps and fling
        // messages run on that thread.
        handler = new SliderHandler(this);
    }

    /**
     * @param sliderListener - object notified about slider state changes
     */
    public final void setListener(final SliderListener sliderListener)
    {
        listener = sliderListener;
    }

    /**
     * Once we stop dragging or start flinging, stop at either max or min position.
     */
    public final void enableSnap()
    {
        snapEnabled = true;
    }

    /**
     * @param newValue - new relative slider position, bounded at [min, max]
     * @return true if the slider moved (and the listener was notified)
     */
    public final boolean setCurrentValue(int newValue)
    {
        // Values are clamped first: with max 100, a request of 130 becomes 100 and -5 becomes 0.
        // The listener hears only of real changes.
        Log.debug("Slider::setCurrentValue " + newValue);

        // normalize current position in the range of [min, max]
        if (newValue < minValue) newValue = minValue; 
        else if (newValue > maxValue) newValue = maxValue;

        // notify listener the current value has changed
        boolean updated;
        if (newValue != currentValue)
        {
            currentValue = newValue;
            notifyListener();
            updated = true;
        }
        else updated = false;
        return updated;
    }

    /** 
     * Enable "drag mode", where the slider position is updated based on the user's
     * scrolling of their finger.
     * 
     * The logic for this is owned by this class. As the user
     * moves their finger, we get a GestureDetector notification for it - we then update the 
     * position and notify the listener.
     */
    public final void startDragMode()
    {
        Log.debug("Slider::startDragMode");
        // Any animation stops first, since the finger now owns the value. The new detector also
        // marks drag mode, in which animateToMinimum and animateToMaximum do nothing.
        stopScroller();
        gestureDetector = new GestureDetector(context, new SliderGestureListener(this, context));
        // Drag offsets are measured from this value, so a drag adds its total x distance to where
        // the slider stood when the drag began.
        dragStartValue = currentValue;
    }
    
    /** Single place where we process touch events - if we don't handle it, it's ignored */
    public final void onTouchEvent(final MotionEvent event)
    {
        // intercept slider movements and pass them off to the user dragging gestureDetector
        if (gestureDetector != null)
        {
            // Fling messages 2 or 3 posted while the detector handles the up event are only
            // queued. They run after gestureDetector is cleared below, so the drag check does not
            // block them.
            gestureDetector.onTouchEvent(event);
            final int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            {
                Log.debug("Slider::stopDragMode");
                gestureDetector = null;

                // enable snapping on to the next element based on
                // what the user's current position was.
                if (snapEnabled && currentValue != minValue && currentValue != maxValue
                    && !handler.hasMessages(2) && !handler.hasMessages(3))
                {
                    // Snapping is skipped when a fling has already queued a direction. The slider
                    // goes to the maximum when it is closer than half the range: with max 100, a
                    // value of 60 is 40 away and goes up, while exactly 50 goes down.
                    final boolean afterNavBySongsMid = Math.abs(maxValue - currentValue) < Math.abs(maxValue -
                        minValue) / 2;
                    if (afterNavBySongsMid) animateToMaximum();
                    else animateToMinimum();
                }
        
                // notify the listener the slider is no longer being dragged
                if (listener != null) listener.onSliderReleased();
            }
        }
    }

    /**
     * Animates the slider to its minimum value, unless the user is dragging it.
     */
    public final void animateToMinimum()
    {
        // During a drag the request is ignored, and at the minimum any animation just stops. A
        // scroller already heading down is left running; one heading up is replaced.
        if (gestureDetector != null)
        {
            Log.debug("Slider::animateToMinimum - under finger dragging");
        }
        else if (currentValue == minValue) stopScroller();
        else
        {
            if (scroller != null)
            {
                if (!scrollingToMax)
                {
                    Log.debug("Slider::animateToMinimum - going to minimum already");
                    return;
                }
                Log.debug("Slider::animateToMinimum  - going to max but need to min");
                stopScroller();
            }
            startScroller(false);
        }
    }

    /**
     * Animates the slider to its maximum value, unless the user is dragging it.
     */
    public final void animateToMaximum()
    {
        Log.debug("Slider::animateToMaximum");
        // Mirrors animateToMinimum for the maximum end.
        if (gestureDetector != null)
        {
            Log.debug("Slider::animateToMaximum - under finger dragging");
        }
        else if (currentValue == maxValue)
        {
            Log.debug("Slider::animateToMaximum on maximum");
            stopScroller();
        }
        else
        {
            if (scroller != null)
            {
                if (scrollingToMax)
                {
                    Log.debug("Slider::animateToMaximum - going to maximum already");
                    return;
                }
                Log.debug("Slider::animateToMaximum  - going to min but need to max");
                stopScroller();
            }
            startScroller(true);
        }
    }

    /** @return true if the track is auto or manually scrolling an animation */
    public final boolean isScrolling()
    {
        return scroller != null;
    }

    /**
     * Stop any animations and track dragging.
     */
    public final void forceStop()
    {
        Log.debug("Slider::forceStop");
        // Clearing the detector ends drag mode without calling onDragEnded.
        gestureDetector = null;
        stopScroller();
    }

    private void startScroller(final boolean goingToMax)
    {
        Log.debug("Slider::startScroller " + goingToMax);
        scroller = new Scroller(context);
        scrollingToMax = goingToMax;
        final int range = maxValue - minValue;
        if (goingToMax)
        {
            // scrolling to max
            final int xDelta = range - currentValue;
            // Duration scales with the distance left: with max 100, duration 1000 and value 30,
            // the scroll up covers 70 in 700 ms, and the scroll down covers -30 in 300 ms.
            final int duration = this.duration * xDelta / range;
            scroller.startScroll(currentValue, 0, xDelta, 0, duration);
            Log.debug(
                "Slider::startScroller to max " + currentValue + " " + range + " " + duration);
        }
        else
        {
            // scrolling to min
            final int xDelta = -currentValue;
            final int duration = this.duration * currentValue / range;
            scroller.startScroll(currentValue, 0, xDelta, 0, duration);
            Log.debug(
                "SideNavigatorSlider::startScroller to min " + currentValue + " " + range + " " + duration);
        }
        // Starts the step loop in SliderHandler, which runs until the scroller finishes or is
        // stopped.
        handler.sendEmptyMessage(1);
    }

    /**
     * Reset slider animation / dragging.
     */
    private void stopScroller()
    {
        if (scroller != null) scroller = null;
        // Removing queued step messages keeps a stale step from moving the value after the stop;
        // fling messages 2 and 3 stay queued.
        handler.removeMessages(1);
    }

    final void notifyListener()
    {
        if (listener != null)
        {
            // When min equals max, onMinimum takes precedence.
            if (currentValue == minValue)
                listener.onMinimum(currentValue);
            else
            {
                if (currentValue == maxValue) listener.onMaximum(currentValue);
                else listener.onValueChanged(currentValue);
            }
        }
    }
}
