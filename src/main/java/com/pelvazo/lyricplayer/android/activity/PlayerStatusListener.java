/*
 * Turns player status reports into the backlight controller's buffering flag, treating both
 * buffering and playing as active playback. An update is scheduled after every status, while
 * queue-only changes are ignored.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.common.media.MPDStatus;

final class PlayerStatusListener implements MainStatusListener {

    final BacklightController owner;

    PlayerStatusListener(BacklightController owner) {
        this.owner = owner;
    }

    @Override
    public void onStatusChanged(MPDStatus status) {
        updateFromStatus(status);
    }

    @Override
    public void onPlayQueueChanged() {
        // Ignored
    }

    @Override
    public void onStatusAndQueueChanged(MPDStatus status) {
        updateFromStatus(status);
    }

    private void updateFromStatus(MPDStatus status) {
        owner.playerBuffering
            = status.status == MPDStatus.STATUS.BUFFERING || status.status == MPDStatus.STATUS.PLAYING;
        owner.scheduleUpdate();
    }

}
