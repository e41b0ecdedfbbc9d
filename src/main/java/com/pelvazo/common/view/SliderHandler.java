/*
 * Runs the Slider's message loop. Message 1 advances the Scroller one step, copies its x into
 * currentValue and at once queues the next step; once the scroller finishes it clears the
 * scroller. The listener is notified after each step, including the last. Messages 2 and 3 start
 * animations toward the maximum and minimum.
 */
package com.pelvazo.common.view;

import android.os.Handler;
import android.os.Message;

final class SliderHandler extends Handler
{
    final Slider slider;

    SliderHandler(final Slider slider)
    {
        this.slider = slider;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        switch (msg.what)
        {
            case 1:
                if (slider.scroller != null)
                {
                    // auto scroll this view to the maximum or minimum
                    if (slider.scroller.computeScrollOffset())
                    {
                        // Written directly, bypassing setCurrentValue's clamping and equality
                        // check, so the listener is told even when the value has not changed.
                        slider.currentValue = slider.scroller.getCurrX();
                        slider.handler.sendEmptyMessage(1);
                    }
                    else
                    {
                        // scrolling is complete
                        slider.scroller = null;
                    }
                    slider.notifyListener();
                }
                break;
            case 2:
                // the user has flung forward
                slider.animateToMaximum();
                break;
            case 3:
                // the user has flung backward
                slider.animateToMinimum();
                break;
            default: 
                break;
        }
    }
}
