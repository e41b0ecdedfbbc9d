/*
 * Exposes the PelvaZoMPD playback service to remote clients. Each call first checks whether the
 * binder has been released. Commands then usually reset the service's idle timer, tag the command
 * origin as BINDER, and hand the work to service.controller, while listener registration goes to
 * service.callbacks. Once release() clears the service reference, no call reaches the service:
 * some methods throw RemoteException, and others log an error and return a default such as 0,
 * false, null or an empty string. Apart from that one reference, the binder keeps no state of its
 * own.
 */
package com.pelvazo.lyricplayer.android.service;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.AbstractSongPlaylist;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.PlayerRepeatMode;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongsPlayQueueInfo;
import com.pelvazo.lyricplayer.android.common.activity.DebugToolsActivity;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastLauncher;

/**
 * Interface to {@link PelvaZoMPD}
 */
final class PlayerBinder extends PlayerServiceStub
{
    /**
     * Set by the constructor and cleared only by release(). Every method checks it through
     * isDestroyed() before touching the service, so null here is the only signal that the binder
     * is finished.
     */
    private volatile PelvaZoMPD service = null;

    public PlayerBinder(PelvaZoMPD inService) { service = inService;}
    /**
     * Nothing in this class assigns the field again, so a released binder stays released for the
     * rest of its life.
     */
    public final void release()              { service = null;      }
    /**
     * Also true if the constructor was given null, in which case every call takes its released
     * branch from the start.
     */
    private boolean isDestroyed()             { return service == null; }

    /**
     * Pattern shared by most commands: throw RemoteException when released, reset the service's
     * idle timer, tag the origin as BINDER, then delegate to the controller.
     */
    @Override
    public final void playStation(ShoutCastStation station) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        // commandOrigin is a field on the service itself. It is written before the controller
        // call, so anything that reads it during that call sees BINDER.
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.playStation(station);
    }

    /**
     * Passes the controller's current station and the application context to
     * ShoutCastLauncher.openStation. It never sets commandOrigin. When the controller has no
     * current station, nothing happens and no error is raised.
     */
    @Override
    public final void openRadioStation() throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();

        ShoutCastStation station = service.controller.getCurrentStation();
        if (station != null) {
            ShoutCastLauncher.openStation(service.getApplicationContext(), station,
                    true, false);
        }
    }

    /**
     * songs and playIndex reach the controller exactly as given. A null array or an out-of-range
     * index is not checked here.
     */
    @Override
    public final void playSongs(Song[] songs, int playIndex) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.playSongs(songs, playIndex);
    }

    /**
     * numSongs travels separately from songs.length and is not compared with it here.
     */
    @Override
    public final void insertSongs(Song[] songs, int startPosition, int numSongs) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.insertSongs(songs, startPosition, numSongs);

    }

    /**
     * Uses the same four-argument controller.moveItems as moveSong and moveSongTo. Here start
     * fills the second slot and end the fourth, with zeros elsewhere; for example, removeRange(1,
     * 4) calls moveItems(0, 1, 0, 4). The boolean result is returned unchanged.
     */
    @Override
    public final boolean removeRange(int start, int end) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        return service.controller.moveItems(0, start, 0, end);
    }

    /**
     * from goes in the first slot and to in the fourth; for example, moveSong(2, 5) calls
     * moveItems(2, 0, 0, 5).
     */
    @Override
    public final boolean moveSong(int from, int to) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        return service.controller.moveItems(from, 0, 0, to);
    }

    /**
     * Identifies the song by uid rather than by position; for example, moveSongTo(7, 3) calls
     * moveItems(0, 0, 7, 3).
     */
    @Override
    public final boolean moveSongTo(int songUid, int position) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;

        return service.controller.moveItems(0, 0, songUid, position);
    }

    /**
     * The raw index array is converted by AbstractSongPlaylist.fromIndexes before the controller
     * sees it, and the count is passed alongside unchanged.
     */
    @Override
    public final boolean removeSongs(int[] indexes, int numberOfSongsToRemove) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        return service.controller.removeSongs(
                AbstractSongPlaylist.fromIndexes(indexes),
                numberOfSongsToRemove);
    }

    @Override
    public final boolean appendSongs(Song[] songs, int numSongsToAppend) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        return service.controller.appendSongs(songs, numSongsToAppend);
    }

    /**
     * Both ints go straight to the controller; no range or existence check is made here.
     */
    @Override
    public final void setQueueItem(int position, int uid) throws RemoteException {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.setQueueItem(position, uid);
    }

    @Override
    public final void deleteSongs(int[] songIds) throws RemoteException {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.deleteSongs(songIds);
    }

    @Override
    public final void playIndex(int index) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.playIndex(index);
    }

    /**
     * Unlike most methods, returns null instead of throwing after release, so callers must handle
     * a null result. As a query, it resets the idle timer but leaves commandOrigin untouched.
     */
    @Override
    public final SongsPlayQueueInfo getQueueInfo()
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            return null;

        service.resetIdleTimer();

        return service.controller.getQueueInfo();
    }

    /**
     * After release this does nothing at all, with no exception and no log entry.
     */
    @Override
    public final void selectSong(int index)
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            return;

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.selectSong(index);
    }


    /**
     * The result of register is ignored, so a listener that is already registered still gets the
     * status push. That push is a call into the listener, and a RemoteException from it reaches
     * the caller after the listener has already been added.
     */
    @Override
    public final void registerListener(MPDListener listener) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.callbacks.register( listener );

        /* Upon being added, send the status so listener can sync */
        listener.onStatusChanged(service.controller.getStatus());
    }

    /**
     * Unregistering a listener that was never registered is not reported, because the boolean
     * result is dropped.
     */
    @Override
    public final void unregisterListener(MPDListener listener) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.callbacks.unregister( listener );
    }

    @Override
    public final void stop() throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.stop();
    }

    /**
     * Throws after release, whereas getQueueInfo returns null in the same situation.
     */
    @Override
    public final MPDStatus getStatus() throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        return service.controller.getStatus();
    }

    @Override
    public final void seekTo(int posMS) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.seekTo(posMS);
    }

    @Override
    public final void skipNext() throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.skipNext();
    }

    /**
     * From here on, most methods handle a released binder by logging an error and returning
     * normally or with a default, instead of throwing. The DeadObjectException in these signatures
     * is never thrown by this code.
     */
    @Override
    public final void skipPrevious()
            throws DeadObjectException {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
        } else {
            service.resetIdleTimer();
            service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
            service.controller.skipPrevious();
        }
    }

    /**
     * Posts message code 3 to the service's handler instead of calling the controller, so the work
     * runs when the handler processes the message, not within this call. It does not reset the
     * idle timer, and the origin is set only after the message is posted.
     */
    @Override
    public final void sendUpdate() throws DeadObjectException {
        final PelvaZoMPD service = this.service;

        if (!isDestroyed()) {
            service.handler.sendEmptyMessage(3);
            service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        } else {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
        }

    }

    /**
     * Always passes true to controller.pause; no toggling happens here.
     */
    @Override
    public final void pause() throws DeadObjectException {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
        } else {
            service.resetIdleTimer();
            service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
            service.controller.pause(true);
        }
    }

    @Override
    public final void moveSongs(int[] positions, int numSongsToMove) {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
        } else {
            service.resetIdleTimer();
            service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
            service.controller.moveSongs(positions, numSongsToMove);
        }
    }

    /**
     * All seven arguments are forwarded unchanged. False comes back both after release and
     * whenever the controller reports false, so the result alone cannot distinguish the two.
     */
    @Override
    public final boolean addStream(int idx, int sourceIndex, int sourceId, boolean buffered, String baseUrl, int bitrate, int flag) throws DeadObjectException {
        final PelvaZoMPD service = this.service;

        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
            return false;
        } else {
            service.resetIdleTimer();
            service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;

            return service.controller.addStream(idx, sourceIndex, sourceId, buffered, baseUrl, bitrate, flag);
        }

    }

    @Override
    public final void refresh() throws DeadObjectException {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
        } else {
            service.resetIdleTimer();
            service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
            service.controller.refresh();
        }
    }

    /**
     * Queries like this one reset the idle timer but do not set commandOrigin, and they return 0
     * after release.
     */
    @Override
    public final int getCurrentIndex() throws DeadObjectException {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
            return 0;
        } else {
            service.resetIdleTimer();
            return service.controller.getCurrentIndex();
        }
    }

    /**
     * Returns 0 after release instead of throwing.
     */
    @Override
    public final int getQueueSize() throws DeadObjectException {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
            return 0;
        } else {
            service.resetIdleTimer();
            return service.controller.getQueueSize();
        }
    }

    /**
     * Returns 0 after release, like the other int queries.
     */
    @Override
    public final int getCurrentTime() throws DeadObjectException {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
            return 0;
        } else {
            service.resetIdleTimer();
            return service.controller.getCurrentTime();
        }
    }

    /**
     * Sets commandOrigin but does not reset the idle timer. skipNextAlias and setRepeatMode behave
     * the same way.
     */
    @Override
    public final void setRandomEnabled(boolean shuffleEnable) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.setRandomEnabled(shuffleEnable);
    }

    @Override
    public final void skipNextAlias() throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.skipNextAlias();
    }

    /**
     * song is dereferenced for the log line first. A null song therefore throws
     * NullPointerException after the released check but before the idle timer is reset.
     */
    @Override
    public final void updateSongInfo(Song song) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        Log.verboseTagged("MusicApp","updateSongInfo artist: " + song.artist + " title: " + song.title);
        service.resetIdleTimer();
        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.updateSongInfo(song);
    }

    /**
     * Like getRepeatMode and isShuffleEnabled, this query touches neither the idle timer nor
     * commandOrigin.
     */
    @Override
    public final boolean isPlaying() throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        return service.controller.isPlaying();
    }

    @Override
    public final void setRepeatMode(PlayerRepeatMode mode) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.commandOrigin = PelvaZoMPD.CommandOrigin.BINDER;
        service.controller.setRepeatMode(mode);
    }

    @Override
    public final PlayerRepeatMode getRepeatMode() throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        return service.controller.getRepeatMode();
    }


    /**
     * Changes controller state without setting commandOrigin or resetting the idle timer, unlike
     * setRepeatMode.
     */
    @Override
    public final void setRepeatEnabled(boolean loop) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        service.controller.setRepeatEnabled(loop);
    }

    @Override
    public final boolean isShuffleEnabled() throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();

        return service.controller.isShuffleEnabled();
    }



    /**
     * Returns an empty string after release.
     */
    @Override
    public final String getNowPlaying() {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
            return "";
        } else {
            return service.controller.getNowPlaying();
        }
    }


    /**
     * name is forwarded unchanged, with no idle reset and no origin tag; moveQueueItem and
     * setSingleMode follow the same pattern.
     */
    @Override
    public final void loadPlaylist(String name) {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
        } else {
            service.controller.loadPlaylist(name);
        }
    }

    /**
     * Sends a caller-supplied status to service.dispatchStatus rather than to the controller, with
     * no idle reset and no origin tag.
     */
    @Override
    public final void publishStatus(MPDStatus stat) throws RemoteException
    {
        final PelvaZoMPD service = this.service;
        if (isDestroyed())
            throw new RemoteException();
        service.dispatchStatus(stat);
    }

    /**
     * Returns 0 after release.
     */
    @Override
    public final int getVolume() {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
            return 0;
        } else {
            return service.controller.getVolume();
        }
    }

    /**
     * Returns null after release, so callers must check for null before reading the array.
     */
    @Override
    public final int[] getSongIds() {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
            return null;
        } else {
            return service.controller.getSongIds();
        }
    }

    @Override
    public final void moveQueueItem(int from, int to) {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
        } else {
            service.controller.moveQueueItem(from, to);
        }
    }

    @Override
    public final void setSingleMode(boolean newSingleMode) {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
        } else  {
            service.controller.setSingleMode(newSingleMode);
        }
    }

    /**
     * The only method that both logs the error and throws RemoteException after release.
     */
    @Override
    public final int getSongIdAt(int index) throws RemoteException {
        final PelvaZoMPD service = this.service;

        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
            throw new RemoteException();
        } else  {
            return service.controller.getSongIdAt(index);
        }
    }

    /**
     * Returns false after release, the same value a live but unconnected controller would give.
     */
    @Override
    public final boolean isConnected() {
        final PelvaZoMPD service = this.service;
        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
            return false;
        } else {
            return service.controller.isConnected();
        }
    }


    /**
     * On the live path the service is not used at all; the released check only decides whether the
     * string reaches DebugToolsActivity.logStage or the error log.
     */
    @Override
    public final void logDebug(String s) {

        if (isDestroyed()) {
            Log.error("Could not respond to remote function call. MPD has already been destroyed.  If you see this, " +
                    "it's prolly because of a platform bug.");
        } else {
            DebugToolsActivity.logStage(s);
        }
    }
}
