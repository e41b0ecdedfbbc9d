package com.pelvazo.lyricplayer.android.community;

import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity.SearchRequest;

/**
 * Interface for the recipient of the search results.
 */
public interface SearchResultsReceiver {

  /**
   * Handle the results.
   */
  void onResults(SearchResults results);

  /**
   * Handle an error.
   */
  void onError(SearchRequest request, String message, Exception err);

}
