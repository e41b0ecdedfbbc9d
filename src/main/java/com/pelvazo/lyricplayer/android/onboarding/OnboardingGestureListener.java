/*
 * Turns horizontal flings into slide navigation. A leftward fling calls goToNext and a rightward
 * fling calls goToPrev. A fling only counts when its horizontal distance exceeds the touch slop
 * and its horizontal speed exceeds the minimum fling velocity.
 */
package com.pelvazo.lyricplayer.android.onboarding;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class OnboardingGestureListener extends GestureDetector.SimpleOnGestureListener {
    
    final OnboardingBaseActivity activity;
    
    OnboardingGestureListener(OnboardingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // Right To Left
            if (e1.getX() - e2.getX() > this.activity.mSwipeMinDistance && Math.abs(velocityX) > this.activity.mSwipeThresholdVelocity) {
                this.activity.goToNext();
                return true;
            }
            // Left To Right
            else if (e2.getX() - e1.getX() > this.activity.mSwipeMinDistance && Math.abs(velocityX) > this.activity.mSwipeThresholdVelocity) {
                this.activity.goToPrev();
                return true;
            }
        } catch (Exception e) {
        }
        // Any fling that fails both tests, or throws, is reported as not handled.
        return false;
    }

    /*
     * return true for {@link GestureDetector} to work.
     */
    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

}
