/*
 * A deferred task that presents the portal screen using the helper's session at the moment
 * runWhenReady runs it.
 */
package com.pelvazo.lyricplayer.android.obvefen;

import com.obvefen.api.ObveFen.ActivityType;

final class ShowPortalTask implements Runnable {
    final ObveFenHelper helper;

    ShowPortalTask(ObveFenHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        helper.obveFen.presentActivity(ActivityType.PORTAL);
    }

}
