/*
 * Callback for a chosen playlist. An id of -1 means a new playlist with the given name.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

/**
 * Interface to report the selected playlist back to a client
 *
 */
public interface PlaylistSelectionListener 
{
	void onPlaylistSelected(int playlistId, String playlistName);
}
