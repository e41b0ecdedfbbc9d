/*
 * Runnable that calls startSearch for a fixed owner and request, so a search can be scheduled to
 * run later rather than started inline.
 */
package com.pelvazo.lyricplayer.android.community;

import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity.SearchRequest;

/**
 * Task that starts the search for the given request.
 */
final class SearchRetryTask implements Runnable {
  final AbsSongSearchResultsActivity activity;
  private final SearchRequest request;

  SearchRetryTask(final AbsSongSearchResultsActivity owner, final SearchRequest request) {
    this.activity = owner;
    this.request = request;
  }

  @Override
  public void run() {
    AbsSongSearchResultsActivity.startSearch(this.activity, this.request);
  }
}
