/*
 * Player service callback for the preview screen that pauses the main player once the service
 * connects.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.os.RemoteException;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class PreviewServiceCallback implements PlayerServiceCallback {
  final MediaStorePreviewActivity activity;

  PreviewServiceCallback(MediaStorePreviewActivity activity) {
    this.activity = activity;
  }

  /**
   * We are going to play a preview now, so lets make sure the player is not playing
   * a full song.
   */
  @Override
  public final void onPlayerConnected(IPelvaZoMPD mpd) {
    // A RemoteException is only logged, so the preview goes on even if the pause could not be
    // requested.
    try {
      mpd.pauseIfPlaying();
    } catch (RemoteException r) {
      Log.verboseWithThrowable("Play preview pauseIfPlaying", r);
    }
  }
}
