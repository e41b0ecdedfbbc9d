/*
 * Stops playback and rebuilds the controller's playlist from a media query, then starts playing at
 * a chosen position. It reads and writes controller state directly: shuffleEnabled, playlist and
 * the shared status. The steps run in a fixed order. It stops and resets the controller, checks
 * storage, reads the song ids into an int array, closes the cursor, installs a fresh
 * SongIdPlaylist, picks a start position and plays. An empty result clears the playlist and resets
 * status instead of playing.
 */
package com.pelvazo.common.media;

import android.content.Context;
import android.database.Cursor;

import com.pelvazo.common.Log;
import com.pelvazo.common.database.CursorUtils;

final class PlaylistPlayTask implements Runnable {

    final MPDController controller;
    private final boolean shuffleOn;
    private final int playlistId;
    private final String playlistName;
    private final int fromId;
    private final int toId;
    private final int startIndex;
    private final int songId;
    private final int position = 0;

    PlaylistPlayTask(MPDController controller, boolean shuffleOn, int playlistId, String playlistName, int fromId, int toId, int startIndex, int songId) {
        this.controller = controller;
        this.shuffleOn = shuffleOn;
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.fromId = fromId;
        this.toId = toId;
        this.startIndex = startIndex;
        this.songId = songId;
    }

    @Override
    public final void run() {
        controller.stop();
        controller.shuffleEnabled = shuffleOn;
        MPDController.access$4000(controller);
        MPDController.access$3900(controller);
        MPDController.access$5800(controller, null);
        MPDController.access$2600(controller);

        // If storage is unavailable the task returns here, after playback has already been
        // stopped, so nothing is left playing.
        if (!controller.checkStorageAvailable()) {
            return;
        }
        // a recently added playlist is queried by its name only
        Cursor playlistSongs;
        if (playlistId == MPDController.unusedConstant) {
            Log.debug("Trying to play a recently added playlist");
            playlistSongs = MediaQueries.queryRecentlyAdded(controller.context, playlistName);
        } else {
            playlistSongs = MediaQueries.queryPlaylist(controller.context, fromId, toId, playlistId, playlistName);
        }
        int count = 0;
        // The ids are copied out before the cursor is closed; a null cursor or null array leaves
        // count at 0 and the new playlist without ids.
        int[] playlistIds = CursorUtils.toIntArray(playlistSongs);
        if (playlistIds != null) {
            count = playlistIds.length;
        }
        if (playlistSongs != null) {
            playlistSongs.close();
        }
        Log.debug("Closed playlist and got " + count + " songs.");

        // A new SongIdPlaylist always replaces the old one, and the shuffle flag is applied to it
        // before the ids are loaded.
        MPDController.access$5800(controller, new SongIdPlaylist());
        controller.playlist.setShuffleEnabled(shuffleOn);
        if (playlistIds != null) {
            ((SongIdPlaylist)controller.playlist).setSongIds(AbstractSongPlaylist.toIntegerArray(playlistIds));
        }
        // Only a positive playlistId is recorded on the new playlist.
        if (playlistId > 0) {
            Context context = controller.context;
            controller.playlist.setPlaylistId(playlistId);
        }
        int size = controller.playlist.size();

        if (size <= 0) {
            MPDController.access$5800(controller, null);
            MPDController.status.reset();
            controller.notifyStatusChanged();
        } else {
            int position;
            // A non-negative startIndex wins. Otherwise a positive songId selects its first match:
            // findPositions returning [4, 9] gives 4, and an empty result gives 0. Failing both,
            // the playlist picks its default position.
            if (startIndex >=0) {
                controller.playlist.setPosition(startIndex);
            } else if (songId > 0) {
                int[] positions = controller.playlist.findPositions(songId);
                if (positions.length > 0) {
                    position = positions[0];
                } else {
                    position = 0;
                }
                controller.playlist.setPosition(position);
            } else {
                controller.playlist.selectDefaultPosition();
            }
            // Playback starts at the playlist's current position, and the second argument is the
            // field position, which is fixed at 0.
            controller.playSongAt(controller.playlist.getPosition(), this.position);
        }
    }
}
