/*
 * Binds to the player service, forwards its callbacks to listeners on the thread that created this
 * object, and polls the playback position. onUiShown starts and binds the service and onPause
 * unbinds it. Binder callbacks only post messages to mHandler, which owns all state changes. A new
 * binder is first held in mServiceInterfaceConnected and moved to mServiceInterface only when the
 * CONNECT message runs, so commands from runPlayerServiceCommand are queued in mRunOnConnect until
 * listeners have the first status. While position listeners exist, the handler asks the service
 * for the position every 500 ms.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.PlayerRepeatMode;
import com.pelvazo.lyricplayer.android.service.IStatusChangedListener;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handle service communication
 */
public class PlayerConnection {
    /**
     * Message kinds for mHandler: connect carries the first MPDStatus, status carries a new
     * MPDStatus, position triggers one poll, and play queue change carries nothing.
     */
    private static final int MSG_TYPE_MDS_CONNECT = 0;
    private static final int MSG_TYPE_MDS_STATUS = 1;
    private static final int MSG_TYPE_MDS_POSITION = 2;
    private static final int MSG_TYPE_MDS_PLAYQUEUE_CHANGED = 3;

    /**
     * Delay between position polls while at least one position listener is registered.
     */
    private static final int POSITION_REFRESH_DELAY = 500; // ms

    /**
     * Interface used for commands and polls; set only when the CONNECT message is handled and
     * cleared on pause or disconnect.
     */
    private IPelvaZoMPD mServiceInterface;
    /**
     * Binder received in onServiceConnected but not yet moved over by the handler.
     */
    private IPelvaZoMPD mServiceInterfaceConnected;

    private IStatusChangedListener mServiceListener;
    private ServiceConnectionImpl mServiceConnection;
    /**
     * Commands waiting for the connection, run in the order they were added.
     */
    private final List<PlayerServiceCommand> mRunOnConnect = new ArrayList<PlayerServiceCommand>();

    private final List<PlayerServiceListener> mFragmentServiceListeners = new ArrayList<PlayerServiceListener>();
    private final List<PlayerPositionListener> mFragmentPositionListeners = new ArrayList<PlayerPositionListener>();

    private Context mAppContext;
    private MPDStatus mPlayerStatus;
    /**
     * -1 means no position has been read yet, so new listeners get no immediate update.
     */
    private long mLastPosition = -1;

    public PlayerConnection(Context appContext) {
        mAppContext = appContext;
    }

    public void runPlayerServiceCommand(PlayerServiceCommand r) {
        // Run now if connected, otherwise defer until the service connects
        if (mServiceInterface != null) {
            Log.d("AbsMainFragmentActivityService: mpInterface != null, starting runnable now");
            // Runs synchronously on the caller's thread when already connected.
            r.runPlayerServiceCommand(mServiceInterface);
        } else {
            Log.d("AbsMainFragmentActivityService: mpInterface == null, add starting runnable to run on connect");
            mRunOnConnect.add(r);
        }
    }

    /**
     * Returns the connected service interface, or null when not connected.
     */
    public IPelvaZoMPD getPlayerServiceInterface() {
        return mServiceInterface;
    }

    /**
     * Removes the status listener and unbinds from the player service.
     */
    public void onPause() {
        // Takes over a binder whose CONNECT message has not run yet, so its status listener is
        // still removed.
        if (null != mServiceInterfaceConnected) {
            mServiceInterface = mServiceInterfaceConnected;
        }
        if (mServiceInterface != null) {
            try {
                mServiceInterface.removeStatusChangedListener(mServiceListener);
            } catch (Exception e) {
                Log.e("Failed to remove MPD listener", e);
            }
            mServiceInterface = null;
        }

        mServiceInterfaceConnected = null;
        mPlayerStatus = null;
        mServiceListener = null;
        if (mServiceConnection != null) {
            // Detached before unbinding so later connection callbacks no longer change this
            // object.
            mServiceConnection.disconnectFromParent();
            try {
                mAppContext.unbindService(mServiceConnection);
            } catch (Exception e) {
                Log.e("Failed to unbind MPD service", e);
            }
            mServiceConnection = null;
        }

        // stop any position updates
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Started the UI. Starts and binds the player service.
     */
    public void onUiShown() {
        // Fresh callback objects each time, since onPause detached and dropped the previous ones.
        mServiceConnection = new ServiceConnectionImpl(this);
        mServiceListener = new StatusChangedListenerImpl(this);
        Intent serviceIntent = new Intent(mAppContext, PelvaZoMPD.class);
        // Starting the service as well as binding keeps it running after onPause unbinds.
        mAppContext.startService(serviceIntent);
        // startService before it keeps the service running after unbind.
        mAppContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // Resume position polling for registered listeners
        if (mFragmentPositionListeners.size() > 0) {
            // The poll does nothing while mServiceInterface is null; onServiceConnected queues
            // another one once bound.
            mHandler.sendEmptyMessage(MSG_TYPE_MDS_POSITION);
        }
    }

    /**
     * Empty hooks for subclasses, called before the registered listeners are notified.
     */
    protected void onPlayerServiceConnected(MPDStatus status) {
    }

    protected void onPlayerStatusChanged(MPDStatus status) {
    }


    public void addServiceListener(PlayerServiceListener listener) {
        // Null and duplicate listeners are ignored; a listener added after connecting gets the
        // cached status at once.
        if (listener != null && !mFragmentServiceListeners.contains(listener)) {
            mFragmentServiceListeners.add(listener);
            if (mServiceInterface != null) {
                listener.onServiceConnected(mPlayerStatus);
            }
        }
    }

    public void removeServiceListener(PlayerServiceListener listener) {
        if (listener != null) {
            mFragmentServiceListeners.remove(listener);
        }
    }

    public void addPositionListener(PlayerPositionListener listener) {
        if (listener != null && !mFragmentPositionListeners.contains(listener)) {
            mFragmentPositionListeners.add(listener);
            // If we know service position give an update immediately
            if (mLastPosition != -1) {
                listener.onPositionChanged(mLastPosition);
            }
            // Removing first keeps one poll chain; without it every added listener would start
            // another 500 ms loop.
            mHandler.removeMessages(MSG_TYPE_MDS_POSITION);
            mHandler.sendEmptyMessage(MSG_TYPE_MDS_POSITION);
        }
    }

    public void removePositionListener(PlayerPositionListener listener) {
        if (listener != null) {
            mFragmentPositionListeners.remove(listener);
            // Polling stops when the last position listener goes; addPositionListener restarts it.
            if (mFragmentPositionListeners.size() == 0) {
                mHandler.removeMessages(MSG_TYPE_MDS_POSITION);
            }
        }
    }

    public void changeShuffleMode() {
        runPlayerServiceCommand(new PlayerServiceCommand() {
            @Override
            public void runPlayerServiceCommand(IPelvaZoMPD mServiceInterface) {
                try {
                    // Reads and inverts the current shuffle flag in one command, so it toggles
                    // whatever the service currently holds.
                    boolean shuffle = mServiceInterface.getShuffle();
                    mServiceInterface.setShuffle(!shuffle);
                } catch (Exception e) {
                    Log.e("PlayerConnection::changeShuffle", e);
                }
            }
        });
    }

    public void changeRepeatMode() {
        runPlayerServiceCommand(new PlayerServiceCommand() {
            @Override
            public void runPlayerServiceCommand(IPelvaZoMPD mServiceInterface) {
                try {
                    PlayerRepeatMode newMode;
                    // Cycles NONE to PLAYLIST to ONE_MEDIA and back to NONE; any other mode also
                    // resets to NONE.
                    PlayerRepeatMode mode = mServiceInterface.getRepeatMode();
                    if (mode == PlayerRepeatMode.NONE) {
                        newMode = PlayerRepeatMode.PLAYLIST;
                    } else if (mode == PlayerRepeatMode.PLAYLIST) {
                        newMode = PlayerRepeatMode.ONE_MEDIA;
                    } else {
                        newMode = PlayerRepeatMode.NONE;
                    }
                    mServiceInterface.setRepeatMode(newMode);
                } catch (RemoteException e) {
                    Log.e("PlayerConnection::changeRepeatMode", e);
                }
            }
        });
    }

    /**
     * Just sending messages than manipulating anything locally. Allows for
     * actions to be queued up on the correct handler.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TYPE_MDS_CONNECT:
                // Connected. Can now store interface to service
                mServiceInterface = mServiceInterfaceConnected;
                mServiceInterfaceConnected = null;
                // Initial player status sent on connect
                mPlayerStatus = (MPDStatus) msg.obj;
                onPlayerServiceConnected(mPlayerStatus);
                // Listeners get the status from the connect message, the one read right after the
                // status listener was added.
                for (PlayerServiceListener listener : mFragmentServiceListeners) {
                    listener.onServiceConnected(mPlayerStatus);
                }

                // Run any deferred runnables
                while (mRunOnConnect.size() > 0) {
                    mRunOnConnect.get(0).runPlayerServiceCommand(mServiceInterface);
                    mRunOnConnect.remove(0);
                }
                break;

            case MSG_TYPE_MDS_STATUS:
                // New status
                mPlayerStatus = (MPDStatus) msg.obj;
                onPlayerStatusChanged(mPlayerStatus);
                for (PlayerServiceListener listener : mFragmentServiceListeners) {
                    listener.onStatusChanged(mPlayerStatus);
                }
                break;

            case MSG_TYPE_MDS_POSITION:
                // Get position
                if (mServiceInterface != null) {
                    try {
                        // For example positions 1000 then 1000 notify once, then 1500 notifies
                        // again.
                        long position = mServiceInterface.getCurrentPosition();
                        // Only notify when the position changed
                        if (mLastPosition != position) {
                            for (PlayerPositionListener f : mFragmentPositionListeners) {
                                f.onPositionChanged(position);
                            }
                        }
                        mLastPosition = position;
                        // Schedules the next poll; after a RemoteException none is scheduled, so
                        // polling stops until a listener is added or the service connects.
                        sendEmptyMessageDelayed(MSG_TYPE_MDS_POSITION, POSITION_REFRESH_DELAY);
                    } catch (RemoteException e) {
                        Log.e("Error loading service position", e);
                    }
                }
                break;
            case MSG_TYPE_MDS_PLAYQUEUE_CHANGED:
                for (PlayerServiceListener listener : mFragmentServiceListeners) {
                    listener.onPlayQueueChanged();
                }
                break;
            }
        }
    };

    /**
     * Static with a weak reference so the binding callbacks do not keep the PlayerConnection
     * alive.
     */
    private static class ServiceConnectionImpl implements ServiceConnection {
        /** The parent class. */
        private WeakReference<PlayerConnection> mParent = null;

        public ServiceConnectionImpl(PlayerConnection parent) {
            mParent = new WeakReference<PlayerConnection>(parent);
        }

        /**
         * Android calls this on the main thread; it registers the status listener and then posts
         * the first status.
         */
        public void onServiceConnected(ComponentName className, IBinder sevice) {
            PlayerConnection parent = null;
            if (mParent != null) {
                parent = mParent.get();
            }
            if (parent != null) {
                parent.mServiceInterfaceConnected = IPelvaZoMPD.Stub.asInterface(sevice);

                // Add listener
                try {
                    // If registration or the status read throws, no CONNECT message is sent and
                    // the binder stays pending in mServiceInterfaceConnected.
                    parent.mServiceInterfaceConnected.addStatusChangedListener(parent.mServiceListener);
                    // Since we don't know the original state, ask for it
                    parent.mHandler.sendMessage(parent.mHandler.obtainMessage(MSG_TYPE_MDS_CONNECT,
                            parent.mServiceInterfaceConnected.getMPDStatus()));
                } catch (Exception e) {
                    Log.e("Failed to add MPD listener", e);
                }

                if (parent.mFragmentPositionListeners.size() > 0) {
                    // Keep only one pending position poll
                    parent.mHandler.removeMessages(MSG_TYPE_MDS_POSITION);
                    parent.mHandler.sendEmptyMessage(MSG_TYPE_MDS_POSITION);
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            PlayerConnection parent = null;
            if (mParent != null) {
                parent = mParent.get();
            }
            if (parent != null) {
                // On an unexpected service loss all interfaces and the cached status are cleared
                // and pending messages, polls included, are dropped.
                parent.mServiceInterfaceConnected = null;
                parent.mServiceInterface = null;
                parent.mPlayerStatus = null;
                parent.mHandler.removeCallbacksAndMessages(null);
            }
        }

        public void disconnectFromParent() {
            // After this the weak reference is gone and both callbacks do nothing.
            mParent = null;
        }
    }

    /**
     * Binder-side listener; its methods run on a binder thread, so they only post messages for
     * mHandler to handle on its own thread.
     */
    private static class StatusChangedListenerImpl extends IStatusChangedListener.Stub {
        private WeakReference<PlayerConnection> mParent = null;

        public StatusChangedListenerImpl(PlayerConnection parent) {
            mParent = new WeakReference<PlayerConnection>(parent);
        }

        @Override
        public void onStatusChanged(MPDStatus newStatus) throws RemoteException {
            PlayerConnection parent = null;
            if (mParent != null) {
                parent = mParent.get();
            }
            if (parent != null) {
                // The new status goes to the handler, which caches it and notifies listeners.
                parent.mHandler.sendMessage(parent.mHandler.obtainMessage(MSG_TYPE_MDS_STATUS,
                        newStatus));
            }
        }

        @Override
        public void onPlayQueueChanged() throws RemoteException {
            Log.v("AbsMainFragmentActivityService::StatusChangedListenerImpl::onPlayQueueChanged");

            PlayerConnection parent = null;
            if (mParent != null) {
                parent = mParent.get();
            }
            if (parent != null) {
                // No data is carried; the handler tells listeners to reload the play queue.
                parent.mHandler.sendMessage(parent.mHandler
                        .obtainMessage(MSG_TYPE_MDS_PLAYQUEUE_CHANGED));
            }
        }
    }
}
