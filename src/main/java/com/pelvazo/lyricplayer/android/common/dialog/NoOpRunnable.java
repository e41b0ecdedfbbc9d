/*
 * An action that does nothing, passed where a dialog needs a callback but acknowledging should
 * change no state.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

final class NoOpRunnable implements Runnable {
  final AddToPlaylistDialog chooser;

  NoOpRunnable(AddToPlaylistDialog chooser)
  {
    this.chooser = chooser;
  }

  public final void run()
  {
  }
}
