/*
 * Forwards a click on slide 3's start button to onNext, which marks onboarding complete and opens
 * the dashboard.
 */
package com.pelvazo.lyricplayer.android.onboarding;

import android.view.View;

final class OnboardSlide3ClickListener implements View.OnClickListener {

    final OnboardSlide3Activity activity;

    OnboardSlide3ClickListener(OnboardSlide3Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onNext();
    }

}
