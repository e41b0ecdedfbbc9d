/*
 * Connects gesture callbacks to a Slider: scroll distances set the value as an offset from
 * dragStartValue. Flings post message 3 or 2 to the slider's handler instead of animating at once,
 * because animations are refused while the drag is still active.
 */
package com.pelvazo.common.view;

import android.content.Context;

/**
 * Gesture listener hosting touch event handlers for Sliders.
 */
final class SliderGestureListener extends SliderGestureBase
{
    final Slider slider;

    SliderGestureListener(final Slider slider, final Context context)
    {
        super(context);
        this.slider = slider;
    }

    @Override
    public final boolean onScrollBy(final int deltaX)
    {
        return slider.setCurrentValue(slider.dragStartValue + deltaX);
    }

    @Override
    public final void onFlingBackward()
    {
        slider.handler.sendEmptyMessage(3);
    }

    @Override
    public final void onFlingForward()
    {
        // continue scrolling to the end
        slider.handler.sendEmptyMessage(2);
    }
}
