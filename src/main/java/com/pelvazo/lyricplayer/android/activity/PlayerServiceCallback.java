/*
 * Callback that is handed the IPelvaZoMPD once the player is connected.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

public interface PlayerServiceCallback {
    void onPlayerConnected(IPelvaZoMPD mpInterface);
}
