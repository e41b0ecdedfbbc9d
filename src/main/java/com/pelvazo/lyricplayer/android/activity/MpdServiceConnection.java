/*
 * Links the player service to a PlayerConnectionManager through a weak reference, so a held
 * connection does not keep the manager alive. On connect it wraps the binder, registers the
 * manager's MPD listener and posts message 0 with the player interface to the manager's handler;
 * on disconnect it clears the interfaces and status and drops every queued message. After detach,
 * or once the manager has been collected, both callbacks do nothing.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

import java.lang.ref.WeakReference;

final class MpdServiceConnection implements ServiceConnection {
    private WeakReference<PlayerConnectionManager> ownerRef = null;
    
    public MpdServiceConnection(PlayerConnectionManager owner) {
        ownerRef = new WeakReference<PlayerConnectionManager>(owner);
    }
    
    public void onServiceConnected(ComponentName className, IBinder service) {
        final PlayerConnectionManager owner = (null != ownerRef) ? ownerRef.get() : null;
        if (null == owner) {
            return;
        }
        
        // Called when the connection with the service is established
        owner.pendingInterface = IPelvaZoMPD.Stub.asInterface(service);
        try {
            owner.pendingInterface.addStatusChangedListener(owner.mpdListener);
            
            // Message 0 carries the player interface; a failure here or in addMpdListener is only
            // logged and leaves pendingInterface set.
            owner.handler.sendMessage(owner.handler.obtainMessage(PlayerMessageHandler.MSG_STATUS_AND_QUEUE_CHANGED, owner.pendingInterface.getMPDStatus()));
        } catch (Exception e) {
            Log.verboseWithThrowable("Failed to add MPD listener", e);
        }
        
        // Message 2 is restarted only when position listeners exist; removing it first keeps a
        // single one queued.
        if (owner.positionListeners.size() > 0) {
            // restart the position timer
            owner.handler.removeMessages(PlayerMessageHandler.MSG_POSITION);
            owner.handler.sendEmptyMessage(PlayerMessageHandler.MSG_POSITION);
        }
    }
    
    @Override
    public void onServiceDisconnected(final ComponentName name) {
        final PlayerConnectionManager owner = (null != ownerRef) ? ownerRef.get() : null;
        if (null == owner) {
            return;
        }
        
        /* The service is gone: drop its interfaces, the status and all pending messages */
        owner.pendingInterface = null;
        owner.mpInterface = null;
        owner.status = null;
        // A null token removes every callback and message, including any pending message 2.
        owner.handler.removeCallbacksAndMessages(null);
    }

    public void detach() {
        ownerRef = null;
    }
}
