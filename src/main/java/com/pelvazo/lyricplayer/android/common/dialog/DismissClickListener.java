/*
 * Cancel handler for the playlist name dialog. It only dismisses that dialog, so the selection
 * listener is never called from here.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.AlertDialog;
import android.view.View;

final class DismissClickListener implements android.view.View.OnClickListener {
  final AddToPlaylistDialog chooser;
  private final AlertDialog dialog;

  DismissClickListener(AddToPlaylistDialog chooser, AlertDialog dialog)
  {
    this.chooser = chooser;
    this.dialog = dialog;
  }

  public final void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
