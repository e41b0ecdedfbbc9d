/*
 * Toggles shuffle on the player service by reading the current flag and writing its negation; any
 * exception is logged and swallowed. It runs through runWhenConnected, so it may wait until the
 * service connects.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class ShuffleAction implements PlayerServiceCallback {
    final PlayerConnectionManager owner;

    ShuffleAction(PlayerConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onPlayerConnected(IPelvaZoMPD mpdInterface) {
        try {
            mpdInterface.setShuffle(!mpdInterface.getShuffle());
        } catch (Exception e) {
            Log.verboseWithThrowable("PlayerConnection::changeShuffle", e);
        }
    }
}
