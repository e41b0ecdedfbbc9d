/*
 * Feeds every touch on an onboarding slide's root view into that slide's GestureDetector, and
 * returns the detector's answer as the listener's result so the event counts as handled when the
 * detector says so.
 */
package com.pelvazo.lyricplayer.android.onboarding;

import android.view.MotionEvent;
import android.view.View;

final class OnboardingTouchListener implements View.OnTouchListener {

    final OnboardingBaseActivity activity;

    OnboardingTouchListener(OnboardingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return this.activity.mGestureDetector.onTouchEvent(event);
    }

}
