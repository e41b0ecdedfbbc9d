/*
 * Copies player updates into the holders of MainActivityState. A status change updates the song,
 * status and mode from the MPDStatus; a queue change reads shuffle and repeat from the menu
 * builder's IPelvaZoMPD; the combined call does both, in that order.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.RemoteException;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class MpdStatusListener implements MainStatusListener {
    final MainActivityState owner;

    MpdStatusListener(MainActivityState owner) {
        this.owner = owner;
    }

    @Override
    public final void onStatusChanged(final MPDStatus mpdStatus) {
        // The song is derived from the status itself; a null status would throw here.
        owner.songProperty.updateValue(mpdStatus.toSong());
        owner.playerStatusProperty.updateValue(mpdStatus.status);
        owner.playerModeProperty.updateValue(mpdStatus.mode);
    }
    
    @Override
    public final void onPlayQueueChanged() {
        // With no interface connected, shuffle and repeat are left unchanged.
        final IPelvaZoMPD mpi = owner.activity.getMenuBuilder().getMpInterface();
        if (null != mpi) {
            // Each read has its own try, so a remote failure on shuffle still lets repeat be read;
            // failures are only logged.
            try {
                owner.shuffleProperty.updateValue(mpi.getShuffle());
            } catch (RemoteException e) {
                Log.verboseWithThrowable("onPlayerQueueChanged", e);
            }
            try {
                owner.repeatProperty.updateValue(mpi.getRepeatMode());
            } catch (RemoteException e) {
                Log.verboseWithThrowable("onPlayerQueueChanged", e);
            }
        }
    }
    
    @Override
    public final void onStatusAndQueueChanged(final MPDStatus mpdStatus) {
        // update status
        owner.songProperty.updateValue(mpdStatus.toSong());
        owner.playerStatusProperty.updateValue(mpdStatus.status);
        owner.playerModeProperty.updateValue(mpdStatus.mode);
        // update queue
        final IPelvaZoMPD mpi = owner.activity.getMenuBuilder().getMpInterface();
        if (null != mpi) {
            try {
                owner.shuffleProperty.updateValue(mpi.getShuffle());
            } catch (RemoteException e) {
                Log.verboseWithThrowable("onPlayerQueueChanged", e);
            }
            try {
                owner.repeatProperty.updateValue(mpi.getRepeatMode());
            } catch (RemoteException e) {
                Log.verboseWithThrowable("onPlayerQueueChanged", e);
            }
        }
    }
}
