/*
 * Works like the refresh callback: the delivered value is discarded, and the bound mini player's
 * updateControls is called on every event.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class SideMiniPlayerUpdateListener implements ValueCallback<Object> {
    final SideMiniPlayer player;

    SideMiniPlayerUpdateListener(SideMiniPlayer p) {
        this.player = p;
    }

    @Override // com.pelvazo.lyricplayer.android.common.activity.ValueCallback
    public void accept(Object unused) {
        this.player.updateControls();
    }
}
