/*
 * Forwards every click to SideMiniPlayer.onPrimaryClick for the player given at construction;
 * which view was clicked is never looked at.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class SideMiniPlayerPrimaryClickListener implements View.OnClickListener {
    final SideMiniPlayer player;

    SideMiniPlayerPrimaryClickListener(SideMiniPlayer p) {
        this.player = p;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        SideMiniPlayer.onPrimaryClick(this.player);
    }
}
