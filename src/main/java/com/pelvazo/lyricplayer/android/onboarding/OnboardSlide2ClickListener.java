/*
 * Forwards a click on slide 2's next button to onNext, which clears the cache and shows slide 3.
 */
package com.pelvazo.lyricplayer.android.onboarding;

import android.view.View;

final class OnboardSlide2ClickListener implements View.OnClickListener {

    final OnboardSlide2Activity activity;

    OnboardSlide2ClickListener(OnboardSlide2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onNext();
    }

}
