/*
 * Click listener that ignores which view was clicked and passes every click to the
 * SideMiniPlayer's handleClick.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class SideMiniPlayerClickListener implements View.OnClickListener {

    final SideMiniPlayer player;
    
    SideMiniPlayerClickListener(SideMiniPlayer player_) {
        player = player_;
    }
    
    @Override
    public final void onClick(View v) {
        player.handleClick();
    }
}
