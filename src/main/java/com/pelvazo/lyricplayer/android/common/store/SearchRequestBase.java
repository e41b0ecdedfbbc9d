/*
 * Holds a search's listener, its optional query, and the flag SongSearchTask checks before
 * removing library songs.
 */
package com.pelvazo.lyricplayer.android.common.store;

public class SearchRequestBase<T> {
  public final SearchResultListener<T> listener;
  public final boolean flag;
  public final String query;

  protected SearchRequestBase(SearchResultListener<T> listener, String query) {
    this.listener = listener;
    this.query = query;
    this.flag = false;
  }
}
