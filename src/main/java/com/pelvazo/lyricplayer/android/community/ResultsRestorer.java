/*
 * Runnable that rebuilds a search results list from a saved bundle, or starts a fresh search when
 * no saved list state exists. On restore it sets the owner's searchRequest and builds a
 * SearchResultsAdapter from the saved list_data array. When more pages exist it appends a trailing
 * header item, then attaches the adapter and reapplies the saved list state.
 */
package com.pelvazo.lyricplayer.android.community;

import android.os.Bundle;
import android.os.Parcelable;

import com.pelvazo.lyricplayer.android.adapters.SearchResultsAdapter;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity.SearchRequest;

import java.util.Arrays;

/**
 * Restore the results from the state bundle. This will retrieve the list
 * of items and re-populate the list; without a saved list state a new
 * search is started.
 */
final class ResultsRestorer implements Runnable {
  final AbsSongSearchResultsActivity activity;
  private final Bundle bundle;
  private final SearchRequest request;

  ResultsRestorer(final AbsSongSearchResultsActivity owner, final Bundle bundle, final SearchRequest request) {
    this.activity = owner;
    this.bundle = bundle;
    this.request = request;
  }

  @Override
  public void run() {
    // restore list state
    Parcelable state = AbsSongSearchResultsActivity.getListState(this.bundle);
    // No saved list state means there is nothing to restore, so the request is run again from
    // scratch.
    if(null == state) {
      AbsSongSearchResultsActivity.startSearch(this.activity, this.request);
    } else {
      // restore request value
      this.activity.searchRequest = this.request;

      AbsSongSearchResultsActivity.resetResults();

      // create the adapter
      SearchResultsAdapter adapter = new SearchResultsAdapter(this.activity.getActivity(), this.activity);

      // populate the adapter with data
      Parcelable[] data = this.bundle.getParcelableArray("list_data");
      // A null list_data adds no rows, and elements of any other type are skipped; the list may
      // then hold only the header item or nothing.
      if(data != null) {
        for(Parcelable item : data) {
          if(item instanceof AbsSongSearchResultsActivity.SongSearchResult) {
            adapter.add((AbsSongSearchResultsActivity.SongSearchResult) item);
          }
        }
      }
      // The header item goes last, after all restored rows, and only when the request reports
      // another page.
      if(this.request.hasNextPage()) {
        adapter.add(SearchRequest.createHeaderItem(this.request));
      }
      // The adapter is attached before the saved state is applied, so the state is restored
      // against a populated list.
      this.activity.getListView().setAdapter(adapter);

      // restore the state of the list
      this.activity.getListView().onRestoreInstanceState(state);
    }
  }
}
