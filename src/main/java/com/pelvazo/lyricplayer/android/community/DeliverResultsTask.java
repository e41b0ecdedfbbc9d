/*
 * Runnable posted by SearchThread that hands a finished SearchResults to the thread's receiver on
 * the handler's thread.
 */
package com.pelvazo.lyricplayer.android.community;

/**
 * Deliver results to the context.
 */
final class DeliverResultsTask implements Runnable {
  final SearchThread owner;
  private final SearchResults results;

  DeliverResultsTask(final SearchThread owner, final SearchResults results) {
    this.owner = owner;
    this.results = results;
  }

  @Override
  public void run() {
    this.owner.receiver.onResults(this.results);
  }
}
