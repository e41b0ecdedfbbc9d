/*
 * Song search request: either by artist, album and title, or by an id carried in the base query
 * field. Each constructor fills one form and leaves the other null.
 */
package com.pelvazo.lyricplayer.android.common.store;

import com.pelvazo.common.model.SongInfo;

public final class SearchRequest
  extends SearchRequestBase<SongInfo>
{
  public final String artist;
  public final String album;
  public final String title;

  private SearchRequest(SearchResultListener<SongInfo> l, String id,
      String artist, String album, String title) {
    super(l, id);
    this.artist = artist;
    this.album = album;
    this.title = title;
  }

  public SearchRequest(SearchResultListener<SongInfo> l, String artist,
      String album, String title) {
    this(l, null, artist, album, title);
  }

  public SearchRequest(SearchResultListener<SongInfo> l, String id) {
    this(l, id, null, null, null);
  }
}
