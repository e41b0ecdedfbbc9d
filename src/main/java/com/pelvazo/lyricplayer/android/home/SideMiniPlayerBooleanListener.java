/*
 * Hands each Boolean it receives to SideMiniPlayer.updateShuffleIcon for the bound player. The
 * value is passed unchanged, possibly null, and no unboxing happens here.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class SideMiniPlayerBooleanListener implements ValueCallback<Boolean> {
    final SideMiniPlayer player;

    SideMiniPlayerBooleanListener(SideMiniPlayer p) {
        this.player = p;
    }

    @Override // com.pelvazo.lyricplayer.android.common.activity.ValueCallback
    public void accept(Boolean b) {
        SideMiniPlayer.updateShuffleIcon(this.player, b);
    }
}
