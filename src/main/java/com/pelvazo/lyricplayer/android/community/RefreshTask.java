/*
 * Runnable that calls refresh on its owner, so a refresh can be posted and run later.
 */
package com.pelvazo.lyricplayer.android.community;

/**
 * Task that refreshes the activity.
 */
final class RefreshTask implements Runnable {
  final AbsSongSearchResultsActivity activity;

  RefreshTask(final AbsSongSearchResultsActivity owner) {
    this.activity = owner;
  }

  @Override
  public void run() {
    this.activity.refresh();
  }
}
