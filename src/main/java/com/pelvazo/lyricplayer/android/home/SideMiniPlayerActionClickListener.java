/*
 * Forwards every click to SideMiniPlayer.onActionClick for the player given at construction; the
 * clicked view itself is ignored.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class SideMiniPlayerActionClickListener implements View.OnClickListener {
    final SideMiniPlayer player;

    SideMiniPlayerActionClickListener(SideMiniPlayer p) {
        this.player = p;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        SideMiniPlayer.onActionClick(this.player);
    }
}
