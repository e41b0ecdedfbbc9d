/*
 * Callback that is handed the MPDInterface once the player is connected.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.lyricplayer.android.service.MPDInterface;

public interface PlayerServiceCallback {
    void onPlayerConnected(MPDInterface mpInterface);
}
