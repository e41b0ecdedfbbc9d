/*
 * A deferred task that presents the introduction screen on whatever session the helper holds when
 * runWhenReady runs it.
 */
package com.pelvazo.lyricplayer.android.obvefen;

import com.obvefen.api.ObveFen.ActivityType;

final class ShowIntroductionTask implements Runnable {
    final ObveFenHelper helper;

    ShowIntroductionTask(ObveFenHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        helper.obveFen.presentActivity(ActivityType.INTRODUCTION);
    }

}
