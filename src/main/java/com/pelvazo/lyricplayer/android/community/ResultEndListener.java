/*
 * Builds one SongSearchResult from the parser's current field values each time a result element
 * closes, and appends it to the parser's results.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.EndElementListener;

/**
 * End listener for result element.
 */
final class ResultEndListener implements EndElementListener {
  final SongResultsParser parser;

  ResultEndListener(final SongResultsParser parser) {
    this.parser = parser;
  }

  @Override
  public void end() {
    AbsSongSearchResultsActivity.SongSearchResult sr = new AbsSongSearchResultsActivity.SongSearchResult();

    sr.album = this.parser.album;
    sr.title = this.parser.title;
    sr.artist = this.parser.artist;

    sr.titleId = this.parser.titleId;
    sr.albumId = this.parser.albumId;
    sr.artistId = this.parser.artistId;

    sr.weight = this.parser.weight;
    sr.playCount = this.parser.playCount;
    sr.goodMatch = this.parser.goodMatch;

    // Results are appended in document order, one entry for each closed result element.
    this.parser.results.addResult(sr);
  }
}
