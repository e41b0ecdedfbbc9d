/*
 * Keeps a connection to the PelvaZoMPD service and passes its events to UI listeners. connect
 * starts and binds the service. PlayerMessageHandler shares this object's package fields: it
 * promotes pendingInterface to mpInterface, stores the latest status and runs the callbacks queued
 * by runWhenConnected. Status and position listeners are kept in lists without duplicates, and the
 * position is polled through the handler while any position listener exists. disconnect undoes
 * connect and drops every queued handler message, so the two calls can be repeated in pairs.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.IStatusChangedListener;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;

import java.util.ArrayList;
import java.util.List;

public final class PlayerConnectionManager {
    private Context context;
    private MpdServiceConnection serviceConnection;
    IPelvaZoMPD mpInterface;
    IPelvaZoMPD pendingInterface;
    MPDStatus status;
    IStatusChangedListener mpdListener;
    /**
     * Callbacks waiting for the first MSG_STATUS_AND_QUEUE_CHANGED; the handler runs and removes
     * them in FIFO order.
     */
    final List<PlayerServiceCallback> startRunnables = new ArrayList<>();
    final List<MainStatusListener> statusListeners = new ArrayList<>();
    final List<LongCallback> positionListeners = new ArrayList<>();
    /**
     * -1 means no position has been read yet, and addPositionListener skips its immediate replay
     * in that case.
     */
    long lastPosition = -1;
    final Handler handler = new PlayerMessageHandler(this);

    public PlayerConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Runs the callback at once when connected; otherwise it is queued until the handler processes
     * the first status-and-queue message.
     */
    public final void runWhenConnected(PlayerServiceCallback callback) {
        if (this.mpInterface != null) {
            Log.debug("AbsMainFragmentActivityService: mpInterface != null, starting runnable now");
            callback.onPlayerConnected(this.mpInterface);
        } else {
            Log.debug("AbsMainFragmentActivityService: mpInterface == null, add starting runnable to run on connect");
            this.startRunnables.add(callback);
        }
    }

    public final IPelvaZoMPD getMpInterface() {
        return this.mpInterface;
    }

    public final void disconnect() {
        // A pending interface is promoted first so that the listener is also removed from it.
        if (this.pendingInterface != null) {
            this.mpInterface = this.pendingInterface;
        }
        if (this.mpInterface != null) {
            try {
                this.mpInterface.removeStatusChangedListener(this.mpdListener);
            } catch (Exception e) {
                Log.verboseWithThrowable("Failed to remove MPD listener", e);
            }
            this.mpInterface = null;
        }
        this.pendingInterface = null;
        this.status = null;
        this.mpdListener = null;
        if (this.serviceConnection != null) {
            this.serviceConnection.detach();
            try {
                this.context.unbindService(this.serviceConnection);
            } catch (Exception e) {
                Log.verboseWithThrowable("Failed to unbind MPD service", e);
            }
            this.serviceConnection = null;
        }
        // Dropping all messages stops position polling and keeps late status messages from
        // reaching listeners after disconnect.
        this.handler.removeCallbacksAndMessages(null);
    }

    public final void connect() {
        this.serviceConnection = new MpdServiceConnection(this);
        this.mpdListener = new WeakStatusListener(this);
        Intent intent = new Intent(this.context, PelvaZoMPD.class);
        // Starting as well as binding keeps the service running after unbind.
        this.context.startService(intent);
        this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        // Restarts the position poll that disconnect cancelled, if position listeners are still
        // registered.
        if (this.positionListeners.size() > 0) {
            this.handler.sendEmptyMessage(PlayerMessageHandler.MSG_POSITION);
        }
    }

    public final void addStatusListener(MainStatusListener listener) {
        if ((listener != null) && (!this.statusListeners.contains(listener))) {
            this.statusListeners.add(listener);
            // A new listener gets the current status immediately when already connected.
            if (this.mpInterface != null) {
                listener.onStatusAndQueueChanged(this.status);
            }
        }
    }

    public final void removeStatusListener(MainStatusListener listener) {
        if (listener != null) {
            this.statusListeners.remove(listener);
        }
    }

    public final void addPositionListener(LongCallback listener) {
        if ((listener != null) && (!this.positionListeners.contains(listener))) {
            this.positionListeners.add(listener);
            if (this.lastPosition != -1) {
                listener.onPositionChanged(this.lastPosition);
            }
            // Removing before sending keeps a single poll chain running, however many listeners
            // are added.
            this.handler.removeMessages(PlayerMessageHandler.MSG_POSITION);
            this.handler.sendEmptyMessage(PlayerMessageHandler.MSG_POSITION);
        }
    }

    public final void removePositionListener(LongCallback listener) {
        if (listener != null) {
            this.positionListeners.remove(listener);
            // With no listeners left the poll is cancelled; adding a listener starts it again.
            if (this.positionListeners.size() == 0) {
                this.handler.removeMessages(PlayerMessageHandler.MSG_POSITION);
            }
        }
    }

    public final void toggleShuffle() {
        runWhenConnected(new ShuffleAction(this));
    }

    public final void cycleRepeatMode() {
        runWhenConnected(new RepeatAction(this));
    }
}
