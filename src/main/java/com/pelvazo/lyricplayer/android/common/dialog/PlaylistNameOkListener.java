/*
 * Handles OK in the playlist name dialog by passing the current text and the target playlist id to
 * AddToPlaylistDialog.validatePlaylistName.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class PlaylistNameOkListener implements android.view.View.OnClickListener {
  final AddToPlaylistDialog chooser;
  private final AlertDialog dialog;
  private final EditText nameField;
  private final int playlistId;

  PlaylistNameOkListener(AddToPlaylistDialog chooser, AlertDialog dialog, EditText nameField, int playlistId)
  {
    this.chooser = chooser;
    this.dialog = dialog;
    this.nameField = nameField;
    this.playlistId = playlistId;
  }

  public final void onClick(View view)
  {
    // The dialog closes only on true. On false it stays open so the name can be edited or the
    // follow-up dialog answered.
    if(this.chooser.validatePlaylistName(this.dialog, this.nameField.getText().toString(), this.playlistId))
      this.dialog.dismiss();
  }
}
