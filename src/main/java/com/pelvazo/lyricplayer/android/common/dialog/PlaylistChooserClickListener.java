/*
 * Maps a tap in the playlist chooser back to a playlist through the parallel id and name arrays
 * built by AddToPlaylistDialog, where index 0 is the new-playlist row.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.DialogInterface;

final class PlaylistChooserClickListener implements android.content.DialogInterface.OnClickListener {
  final AddToPlaylistDialog chooser;
  private final int[] playlistIds;
  private final String[] playlistNames;

  PlaylistChooserClickListener(AddToPlaylistDialog chooser, int[] playlistIds, String[] playlistNames)
  {
    this.chooser = chooser;
    this.playlistIds = playlistIds;
    this.playlistNames = playlistNames;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // A negative id, the -1 row, opens the naming dialog instead of reporting a selection.
    if(this.playlistIds[which] < 0)
    {
      this.chooser.showCreateOrRenamePlaylist(-1);
    }
    else
    {
      // An existing playlist is reported at once under its listed name, with no naming step.
      this.chooser.listener.onPlaylistSelected(this.playlistIds[which], this.playlistNames[which]);
    }
  }
}
