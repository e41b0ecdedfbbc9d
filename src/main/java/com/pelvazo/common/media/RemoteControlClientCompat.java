/*
 * Wraps one platform RemoteControlClient and the AudioManager it registers with, and hands the
 * platform's constants on so callers need no RemoteControlClient import. createInstance builds the
 * client around a media-button PendingIntent. setRegistered keeps a flag so registration follows
 * the player's wishes without duplicate register or unregister calls. Metadata changes go through
 * editMetadata, then the returned editor's chained put calls, and reach the remote controls only
 * when apply is called.
 */
package com.pelvazo.common.media;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RemoteControlClient;

/**
 * The player's lock-screen and remote controls: a platform RemoteControlClient whose media button
 * presses go to the given receiver, registered with the AudioManager only while the player wants
 * them. Metadata edits, transport flags and playback states pass through to the platform client.
 */
public class RemoteControlClientCompat {

    public static final int PLAYSTATE_NONE = RemoteControlClient.PLAYSTATE_NONE;
    public static final int PLAYSTATE_STOPPED = RemoteControlClient.PLAYSTATE_STOPPED;
    public static final int PLAYSTATE_PAUSED = RemoteControlClient.PLAYSTATE_PAUSED;
    public static final int PLAYSTATE_PLAYING = RemoteControlClient.PLAYSTATE_PLAYING;
    public static final int PLAYSTATE_BUFFERING = RemoteControlClient.PLAYSTATE_BUFFERING;
    public static final int PLAYSTATE_ERROR = RemoteControlClient.PLAYSTATE_ERROR;

    /**
     * The flags are bit masks ORed together for setTransportControlFlags, so 0 means no transport
     * buttons at all, e.g. PLAY_PAUSE | NEXT shows just those two.
     */
    public static final int FLAGS_KEY_MEDIA_NONE = 0;
    public static final int FLAG_KEY_MEDIA_PREVIOUS = RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS;
    public static final int FLAG_KEY_MEDIA_PLAY = RemoteControlClient.FLAG_KEY_MEDIA_PLAY;
    public static final int FLAG_KEY_MEDIA_PLAY_PAUSE = RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE;
    public static final int FLAG_KEY_MEDIA_STOP = RemoteControlClient.FLAG_KEY_MEDIA_STOP;
    public static final int FLAG_KEY_MEDIA_NEXT = RemoteControlClient.FLAG_KEY_MEDIA_NEXT;

    private final AudioManager mAudioManager;
    private final RemoteControlClient mClient;
    /**
     * Guarded by this; true after the last AudioManager call was a register, false after an
     * unregister or before any.
     */
    private boolean mRegistered;

    private RemoteControlClientCompat(AudioManager audioManager, RemoteControlClient client) {
        mAudioManager = audioManager;
        mClient = client;
    }

    public static RemoteControlClientCompat createInstance(Context context, AudioManager audioManager,
            ComponentName mediaButtonReceiver) {
        // Setting the receiver as the explicit component sends the media button broadcast to that
        // receiver only.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(mediaButtonReceiver);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return new RemoteControlClientCompat(audioManager, new RemoteControlClient(pendingIntent));
    }

    public synchronized void setRegistered(boolean registered) {
        // The early return keeps platform calls paired: setRegistered(true) twice registers once,
        // and unregister on a client never registered makes no AudioManager call.
        if (registered == mRegistered) {
            return;
        }
        if (registered) {
            mAudioManager.registerRemoteControlClient(mClient);
        } else {
            mAudioManager.unregisterRemoteControlClient(mClient);
        }
        mRegistered = registered;
    }

    public synchronized boolean isRegistered() {
        return mRegistered;
    }

    public void unregister() {
        setRegistered(false);
    }

    /**
     * With startEmpty true the editor starts without any metadata; with false it keeps what the
     * client already shows, so single fields can be changed.
     */
    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(mClient.editMetadata(startEmpty));
    }

    public void setTransportControlFlags(int flags) {
        mClient.setTransportControlFlags(flags);
    }

    public void setPlaybackState(int state) {
        mClient.setPlaybackState(state);
    }

    /** Collects metadata for the remote controls; apply sends it. */
    public static class MetadataEditorCompat {
        private final RemoteControlClient.MetadataEditor mEditor;

        MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
            mEditor = editor;
        }

        public MetadataEditorCompat putString(int key, String value) {
            mEditor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putLong(int key, long value) {
            mEditor.putLong(key, value);
            return this;
        }

        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            mEditor.putBitmap(key, bitmap);
            return this;
        }

        /**
         * Until this runs, none of the put values reach the lock screen or remote controls.
         */
        public void apply() {
            mEditor.apply();
        }
    }
}
