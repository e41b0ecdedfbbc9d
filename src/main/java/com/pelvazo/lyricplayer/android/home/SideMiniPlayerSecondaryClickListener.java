/*
 * Forwards every click to SideMiniPlayer.onSecondaryClick for the player given at construction;
 * the clicked view itself is ignored.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class SideMiniPlayerSecondaryClickListener implements View.OnClickListener {
    final SideMiniPlayer player;

    SideMiniPlayerSecondaryClickListener(SideMiniPlayer p) {
        this.player = p;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        SideMiniPlayer.onSecondaryClick(this.player);
    }
}
