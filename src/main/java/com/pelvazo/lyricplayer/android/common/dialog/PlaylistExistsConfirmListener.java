/*
 * Runs when the user agrees to use an existing playlist whose name they typed for a new one.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.AlertDialog;

final class PlaylistExistsConfirmListener implements Runnable {
  final AddToPlaylistDialog chooser;
  private final Integer playlistId;
  private final String name;
  private final AlertDialog dialog;

  PlaylistExistsConfirmListener(AddToPlaylistDialog chooser, Integer playlistId, String name, AlertDialog dialog)
  {
    this.chooser = chooser;
    this.playlistId = playlistId;
    this.name = name;
    this.dialog = dialog;
  }

  public final void run()
  {
    // Reports the existing playlist's id instead of -1. It then closes the name dialog, which
    // validation had left open by returning false.
    this.chooser.listener.onPlaylistSelected(this.playlistId, this.name);
    this.dialog.dismiss();
  }
}
