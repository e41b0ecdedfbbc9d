/*
 * Pushes the preview's playback position into the progress display at a fixed interval.
 */
package com.pelvazo.lyricplayer.android.common.store;

/**
 * Every so often, we want to update the progress bar to keep the user posted
 *  on the progress of the preview song playback.
 */
final class PreviewRefreshTask implements Runnable {
  final MediaStorePreviewActivity activity;

  PreviewRefreshTask(MediaStorePreviewActivity a) {
    activity = a;
  }

  @Override
  public final void run() {
    MediaStorePreviewActivity.updateProgress(activity, activity.playback.getPosition());
    // Reposts itself every 500 ms with no end condition; it runs until it is removed from
    // activity.handler, and its first run must be posted elsewhere.
    activity.handler.postDelayed(this, 500);
  }
}
