/*
 * Ignores the value it receives and asks the bound mini player to update its controls, so every
 * event delivered here triggers the same full control update.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class SideMiniPlayerRefreshListener implements ValueCallback<Object> {
    final SideMiniPlayer player;

    SideMiniPlayerRefreshListener(SideMiniPlayer p) {
        this.player = p;
    }

    @Override // com.pelvazo.lyricplayer.android.common.activity.ValueCallback
    public void accept(Object unused) {
        this.player.updateControls();
    }
}
