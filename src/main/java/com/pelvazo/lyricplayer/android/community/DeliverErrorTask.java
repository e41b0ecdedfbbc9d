/*
 * Runnable posted by SearchThread that passes a failed request, a message and its cause to the
 * thread's receiver on the handler's thread.
 */
package com.pelvazo.lyricplayer.android.community;

import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity.SearchRequest;

/**
 * Deliver an error to the receiver.
 */
final class DeliverErrorTask implements Runnable {
  final SearchThread owner;
  private final SearchRequest request;
  private final String message;
  private final Exception error;

  DeliverErrorTask(final SearchThread owner, final SearchRequest request, final String message, final Exception error) {
    this.owner = owner;
    this.request = request;
    this.message = message;
    this.error = error;
  }

  @Override
  public void run() {
    // The receiver is read from the owner when the task runs, not when the task was posted.
    this.owner.receiver.onError(this.request, this.message, this.error);
  }
}
