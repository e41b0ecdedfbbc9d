/*
 * Receives the playlist chosen for one song in AddToPlaylistDialog. It creates the playlist when
 * needed, adds the song by its local id, and shows a one-track confirmation toast.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.widget.Toast;

import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;

final class AddToPlaylistCallback implements PlaylistSelectionListener {
  final SongActionsHelper actions;
  private final MainTabbedActivity activity;
  private final ListenerSong song;

  AddToPlaylistCallback(SongActionsHelper helper, MainTabbedActivity mainTabbedActivity, ListenerSong song)
  {
    this.actions = helper;
    this.activity = mainTabbedActivity;
    this.song = song;
  }

  public final void onPlaylistSelected(int playlistId, String name)
  {
    // -1 means the user named a new playlist, so it is created here and the returned id is used
    // for the add.
    if (-1 == playlistId)
    	playlistId = MediaStoreUtils.createPlaylist(activity, name);

    MediaStoreUtils.addSongsToPlaylist(activity, new int[] { this.song.getLocalId() }, playlistId);
    // The quantity and the format argument are both 1 because exactly one track was added.
    String sMsg = activity.getResources().getQuantityString(R.plurals.N_tracks_added_playlist, 1, Integer.valueOf(1));

    Toast.makeText(activity, sMsg, Toast.LENGTH_SHORT).show();  	
  }
}
