/*
 * Toggles the preview from a single button: state 7, which PreviewStateListener sets after a stop
 * without the 0x8000 bit, starts playback by moving to state 2, and any other state resets the
 * preview.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.view.View;

/**
 * Play/Stop buttons
 */
final class PreviewButtonListener implements View.OnClickListener {
  final MediaStorePreviewActivity activity;

  PreviewButtonListener(MediaStorePreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    if (activity.previewState.getCode() == 7) {
      // The extra event is recorded only when the screen was opened with this caller.
      if ("caller_songbox".equals(activity.caller)) {
        activity.trackEvent("usp_playsong");
      }
      MediaStorePreviewActivity.setPreviewState(activity, 2);
      activity.updateViews();
    } else {
      activity.resetPreview();
    }
  }
}
