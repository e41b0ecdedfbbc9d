/*
 * Translates playback state changes of the preview player into preview states on the activity.
 * Playback code 1 sets preview state 5 and resets the preview; code 2 picks 6 or 5 depending on
 * the stream and reads the duration on entry; code 0 picks 8 or 7 from one bit of the stop
 * payload. Any other code is ignored.
 */
package com.pelvazo.lyricplayer.android.common.store;

import com.pelvazo.lyricplayer.android.common.MediaPlaybackController;
import com.pelvazo.lyricplayer.android.common.PlaybackDetail;
import com.pelvazo.lyricplayer.android.common.PlaybackStateListener;
import com.pelvazo.lyricplayer.android.common.PlayerState;
import com.pelvazo.lyricplayer.android.common.StateData;
import com.pelvazo.lyricplayer.android.common.StopInfo;

/**
 * Whenever a preview song changes or completes, we want to update the UI
 */
final class PreviewStateListener implements PlaybackStateListener {
  final MediaStorePreviewActivity activity;

  PreviewStateListener(MediaStorePreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onStateChanged(MediaPlaybackController can,
      PlayerState<? extends StateData> old_st,
      PlayerState<? extends StateData> new_st) {
    switch (new_st.getCode()) {
      case 1:
        MediaStorePreviewActivity.setPreviewState(activity, 5);
        activity.resetPreview();
        break;
      case 2:
        // Needs a non-null URL, and a PlaybackDetail payload when the URL is not rtsp; with an
        // rtsp URL the payload is never read because || short-circuits.
        boolean can_buffer = (can.getUrl().startsWith("rtsp://") || (((PlaybackDetail) new_st.getPayload()).getKind() != 1));
        if (can_buffer) {
          MediaStorePreviewActivity.setPreviewState(activity, 6);
        } else {
          MediaStorePreviewActivity.setPreviewState(activity, 5);
        }
        // The duration is read only when entering code 2 from another code, not on repeated code-2
        // updates.
        if (old_st.getCode() != 2) {
          MediaStorePreviewActivity.updateDuration(activity, activity.playback.getDuration());
        }
        break;
      case 0:
        int val = ((StopInfo) new_st.getPayload()).getValue();
        // Only bit 0x8000 of the stop value matters: 0x8001 gives state 8, and 0x0001 gives state
        // 7.
        if ((val & 0x8000) != 0) {
          MediaStorePreviewActivity.setPreviewState(activity, 8);
        } else {
          MediaStorePreviewActivity.setPreviewState(activity, 7);
        }
        break;
    }
  }
}
