/*
 * Runnable that fades a FastScrollView's alpha from 200 to 0 over 200 ms. The first run starts the
 * clock and invalidates the view. Each run then asks the view to continue while alpha is above
 * zero; at zero it clears active and calls onFadeComplete.
 */
package com.pelvazo.common.view;

import android.os.SystemClock;

/**
 * Runnable that fades out a fast scroll view.
 */
public final class FastScrollFader implements Runnable
{
    final FastScrollView view;

    boolean active;
    long startTime;
    long duration;

    public FastScrollFader(FastScrollView view)
    {
        this.view = view;
    }

    final int getFadeAlpha()
    {
        final int alpha;
        // Until the fade starts the alpha stays at the full 200.
        if (!active) alpha = 200;
        else
        {
            final long now = SystemClock.uptimeMillis();
            // The fade is linear: 50 ms into a 200 ms fade gives 200 - 200*50/200 = 150.
            if (now > startTime + duration) alpha = 0;
            else alpha = (int)(200 - 200 * (now - startTime) / duration);
        }
        return alpha;
    }

    @Override
    public final void run()
    {
        if (!active)
        {
            duration = 200;
            startTime = SystemClock.uptimeMillis();
            active = true;
            view.invalidate();
        }
        if (getFadeAlpha() > 0) view.continueFade();
        else
        {
            active = false;
            view.onFadeComplete();
        }
    }
}
