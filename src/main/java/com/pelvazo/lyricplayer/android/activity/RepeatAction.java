/*
 * Advances the service's repeat mode by one step and runs through runWhenConnected like
 * ShuffleAction; on a RemoteException the failure is logged and the mode may be unchanged.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.RemoteException;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.PlayerRepeatMode;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class RepeatAction implements PlayerServiceCallback {
    final PlayerConnectionManager owner;

    RepeatAction(PlayerConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onPlayerConnected(IPelvaZoMPD mpdInterface) {
        try {
            PlayerRepeatMode mode = mpdInterface.getRepeatMode();
            // Cycles NONE to PLAYLIST to ONE_MEDIA and back to NONE; any other mode also moves to
            // NONE.
            PlayerRepeatMode newMode = mode == PlayerRepeatMode.NONE ? PlayerRepeatMode.PLAYLIST : mode == PlayerRepeatMode.PLAYLIST ? PlayerRepeatMode.ONE_MEDIA : PlayerRepeatMode.NONE;
            mpdInterface.setRepeatMode(newMode);
        } catch (RemoteException e) {
            Log.verboseWithThrowable("PlayerConnection::changeRepeatMode", e);
        }
    }
}
