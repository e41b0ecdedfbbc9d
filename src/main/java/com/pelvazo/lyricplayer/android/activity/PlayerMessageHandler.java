/*
 * Handles player events on the handler's thread and applies them to the owning
 * PlayerConnectionManager's shared fields. A status-and-queue message completes a connection: it
 * promotes the pending interface, stores the status, notifies listeners and drains the queued
 * callbacks. Plain status and queue messages only notify. Position messages form a poll that
 * reschedules itself every 500 ms.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;

import java.util.Iterator;

final class PlayerMessageHandler extends Handler {
    public static final int MSG_STATUS_CHANGED = 1;
    public static final int MSG_STATUS_AND_QUEUE_CHANGED = 0;
    public static final int MSG_PLAY_QUEUE_CHANGED = 3;
    public static final int MSG_POSITION = 2;
    final PlayerConnectionManager owner;

    PlayerMessageHandler(PlayerConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_STATUS_AND_QUEUE_CHANGED:
                // pendingInterface becomes the live interface only here, so runWhenConnected keeps
                // queuing until the first such message arrives.
                this.owner.mpInterface = this.owner.pendingInterface;
                this.owner.pendingInterface = null;
                this.owner.status = ((MPDStatus) msg.obj);
                Iterator iterator = this.owner.statusListeners.iterator();
                while (iterator.hasNext()) {
                    MainStatusListener listener = (MainStatusListener) iterator.next();
                    listener.onStatusAndQueueChanged(this.owner.status);
                }
                // Each callback is removed only after it runs, and the size is checked again on
                // each pass, so callbacks queued during the drain also run.
                while (this.owner.startRunnables.size() > 0) {
                    PlayerServiceCallback callback = this.owner.startRunnables.get(0);
                    callback.onPlayerConnected(this.owner.mpInterface);
                    this.owner.startRunnables.remove(0);
                }
                break;
            case MSG_STATUS_CHANGED:
                this.owner.status = ((MPDStatus) msg.obj);
                Iterator listenerIterator = this.owner.statusListeners.iterator();
                while (listenerIterator.hasNext()) {
                    MainStatusListener listener = (MainStatusListener) listenerIterator.next();
                    listener.onStatusChanged(this.owner.status);
                }
                break;
            case MSG_POSITION:
                // Returning without rescheduling ends the poll chain; connect or
                // addPositionListener starts a new one.
                if (this.owner.mpInterface == null) {
                    return;
                }
                try {
                    long position = this.owner.mpInterface.getCurrentPosition();
                    // Listeners hear only changes: reading 1500 twice in a row gives one callback,
                    // and the next poll comes 500 ms later.
                    if (this.owner.lastPosition != position)
                        for (LongCallback listener : this.owner.positionListeners)
                            listener.onPositionChanged(position);

                    this.owner.lastPosition = position;
                    sendEmptyMessageDelayed(MSG_POSITION, 500L);
                } catch (RemoteException e) {
                    Log.verboseWithThrowable("Error loading service position", e);
                }
                break;
            case MSG_PLAY_QUEUE_CHANGED:
                for (MainStatusListener listener : this.owner.statusListeners)
                    listener.onPlayQueueChanged();
                break;
        }
    }
}
