/*
 * Confirm action for deleting one song. It removes the song from device storage by its local id
 * and then shows a toast for one deleted track, and it runs only when the user accepts the delete
 * prompt.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.widget.Toast;

import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;

final class DeleteSongRunnable implements Runnable {
  final SongActionsHelper actions;
  private final MainTabbedActivity activity;
  private final ListenerSong song;

  DeleteSongRunnable(SongActionsHelper helper, MainTabbedActivity mainTabbedActivity, ListenerSong song)
  {
    this.actions = helper;
    this.activity = mainTabbedActivity;
    this.song = song;
  }

  public final void run()
  {
    MediaStoreUtils.removeSongsFromStorage(activity, new int[] { this.song.getLocalId() });

    // A count of 1 both selects the plural form and fills the number into the message.
    String sMsg = activity.getResources().getQuantityString(R.plurals.N_tracks_deleted_from_storage, 1, Integer.valueOf(1));

    Toast.makeText(activity, sMsg, Toast.LENGTH_SHORT).show();  	
  }
}
