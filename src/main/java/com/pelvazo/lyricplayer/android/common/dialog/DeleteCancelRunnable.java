/*
 * Cancel action for the delete confirmation. Declining leaves the song untouched and does nothing
 * else.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

final class DeleteCancelRunnable implements Runnable {
  final SongActionsHelper actions;

  DeleteCancelRunnable(SongActionsHelper helper)
  {
    this.actions = helper;
  }

  public final void run()
  {
  }
}
