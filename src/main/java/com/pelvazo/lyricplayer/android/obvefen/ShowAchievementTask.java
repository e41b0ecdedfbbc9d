/*
 * A deferred task that asks the helper's current session to present the achievement screen; it is
 * run only through runWhenReady once the session is online.
 */
package com.pelvazo.lyricplayer.android.obvefen;

import com.obvefen.api.ObveFen.ActivityType;

final class ShowAchievementTask implements Runnable {
    final ObveFenHelper helper;

    ShowAchievementTask(ObveFenHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        helper.obveFen.presentActivity(ActivityType.ACHIEVEMENT);
    }

}
