/*
 * Opens the full player from the mini player by reaching the main activity through the bound mini
 * player, showing the player with a fresh player helper, then refreshing the action bar.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;

final class SideMiniPlayerOpenClickListener implements View.OnClickListener {
    final SideMiniPlayer player;

    SideMiniPlayerOpenClickListener(SideMiniPlayer p) {
        this.player = p;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        MainTabbedActivity activity = SideMiniPlayer.getMainActivity(this.player);
        activity.createPlayerHelper().showPlayer();
        // Runs after showPlayer, so the refresh sees the state showPlayer left behind.
        activity.getActionBarHelper().refresh();
    }
}
