/*
 * Container that pairs one search request with the song results parsed for it, filled one result
 * at a time during parsing.
 */
package com.pelvazo.lyricplayer.android.community;

import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity.SearchRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold the data resulting from a search.
 */
public final class SearchResults {
  private ArrayList<AbsSongSearchResultsActivity.SongSearchResult> results = new ArrayList<AbsSongSearchResultsActivity.SongSearchResult>();
  public SearchRequest request;

  public SearchResults(final SearchRequest request) {
    this.request = request;
  }

  public final long getCount() {
    // The list size is widened to long; an empty list gives 0.
    return this.results.size();
  }

  public final List<AbsSongSearchResultsActivity.SongSearchResult> getResults() {
    // Returns the live list, so changes made by callers alter this object's results.
    return this.results;
  }

  public final void addResult(final AbsSongSearchResultsActivity.SongSearchResult sr) {
    this.results.add(sr);
  }
}
