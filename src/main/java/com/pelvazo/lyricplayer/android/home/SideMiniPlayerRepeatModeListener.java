/*
 * Bridges repeat-mode updates to the mini player: each PlayerRepeatMode this callback receives is
 * handed to SideMiniPlayer.updateRepeatIcon together with the player it was built for.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.media.PlayerRepeatMode;
import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class SideMiniPlayerRepeatModeListener implements ValueCallback<PlayerRepeatMode> {
    final SideMiniPlayer player;

    SideMiniPlayerRepeatModeListener(SideMiniPlayer p) {
        this.player = p;
    }

    @Override // com.pelvazo.lyricplayer.android.common.activity.ValueCallback
    public void accept(PlayerRepeatMode mode) {
        SideMiniPlayer.updateRepeatIcon(this.player, mode);
    }
}
