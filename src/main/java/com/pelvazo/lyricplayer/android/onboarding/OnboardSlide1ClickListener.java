/*
 * Forwards a click on slide 1's next button to OnboardSlide1Activity.onNext, which shows slide 2.
 */
package com.pelvazo.lyricplayer.android.onboarding;

import android.view.View;

final class OnboardSlide1ClickListener implements View.OnClickListener {

    final OnboardSlide1Activity activity;

    OnboardSlide1ClickListener(OnboardSlide1Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onNext();
    }

}
