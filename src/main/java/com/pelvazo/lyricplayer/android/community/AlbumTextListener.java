/*
 * Stores the text of a result's album element in the parser's album field for ResultEndListener.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.EndTextElementListener;

final class AlbumTextListener implements EndTextElementListener {
  final SongResultsParser parser;

  AlbumTextListener(final SongResultsParser parser) {
    this.parser = parser;
  }

  @Override
  public void end(final String string) {
    this.parser.album = string;
  }
}
