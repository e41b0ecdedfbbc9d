/*
 * Relays player service callbacks to the PlayerConnectionManager's handler as messages, holding
 * the manager only weakly. A status change becomes message 1 carrying the MPDStatus, and a queue
 * change becomes message 3 with no payload; both are dropped once the manager has been collected.
 * Posting moves the work from the calling thread onto the handler's looper.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.RemoteException;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.lyricplayer.android.service.IStatusChangedListener;

import java.lang.ref.WeakReference;

final class WeakStatusListener extends IStatusChangedListener.Stub {
    /**
     * Never reset after construction, so only collection of the owner stops the forwarding.
     */
    private WeakReference<PlayerConnectionManager> ownerRef = null;

    public WeakStatusListener(PlayerConnectionManager owner) {
        ownerRef = new WeakReference<PlayerConnectionManager>(owner);
    }

    @Override
    public void onStatusChanged(MPDStatus status) throws RemoteException {
        final PlayerConnectionManager owner = (null != ownerRef) ? ownerRef.get() : null;
        if (null != owner) {
            // Forward to the owner's handler
            owner.handler.sendMessage(owner.handler.obtainMessage(PlayerMessageHandler.MSG_STATUS_CHANGED, status));
        }
    }

    @Override
    public void onPlayQueueChanged() throws RemoteException {
        Log.info("AbsMainFragmentActivityService::StatusChangedListenerImpl::onPlayQueueChanged");
        final PlayerConnectionManager owner = (null != ownerRef) ? ownerRef.get() : null;
        if (null != owner) {
            // Forward to the owner's handler
            owner.handler.sendMessage(owner.handler.obtainMessage(PlayerMessageHandler.MSG_PLAY_QUEUE_CHANGED));
        }
    }
}
