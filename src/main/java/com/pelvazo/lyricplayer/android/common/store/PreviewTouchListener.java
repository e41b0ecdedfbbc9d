/*
 * Handles touches on the preview progress bar: releasing seeks the preview, and the other phases
 * only set the activity's touching flag.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.view.MotionEvent;

import com.pelvazo.lyricplayer.android.views.ProgressTouchListener;

final class PreviewTouchListener implements ProgressTouchListener {
  final MediaStorePreviewActivity activity;

  PreviewTouchListener(MediaStorePreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onTouch(MotionEvent ev, long position) {
    switch (ev.getAction()) {
      // Seeks only when the playback state code is 2 or 3; otherwise the bar is set back to 0. The
      // long position is narrowed to int for seek.
      case MotionEvent.ACTION_UP:
        // seek only if playing previews
        if (activity.playback.getState().getCode() == 2 ||
            activity.playback.getState().getCode() == 3) {
          activity.playback.seek((int) position);
        } else {
          MediaStorePreviewActivity.updateProgress(activity, 0);
        }
        // touching is set false after UP and CANCEL and true during DOWN and MOVE; other actions
        // leave it unchanged.
        activity.touching = false;
        break;
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        activity.touching = true;
        break;
      case MotionEvent.ACTION_CANCEL:
        activity.touching = false;
        break;
    }
  }
}
