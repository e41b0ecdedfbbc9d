/*
 * Deferred action that starts playback of a ShoutCast station through a player helper created from
 * the owning IntentHandler's activity at run time.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.model.ShoutCastStation;

final class PlayStationTask implements Runnable {
 
        final IntentHandler owner;
        private final ShoutCastStation station;

        PlayStationTask(IntentHandler owner, ShoutCastStation station) {
                this.owner = owner;
                this.station = station;
        }

        @Override
        public final void run() {
                owner.mainActivity.getMediaPlayerHelper().startPlayingShoutCast(station);
        }
}
