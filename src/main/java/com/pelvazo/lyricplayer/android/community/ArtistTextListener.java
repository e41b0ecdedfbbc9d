/*
 * Stores the text of a result's artist element in the parser's artist field for ResultEndListener.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.EndTextElementListener;

final class ArtistTextListener implements EndTextElementListener {
  final SongResultsParser parser;

  ArtistTextListener(final SongResultsParser parser) {
    this.parser = parser;
  }

  @Override
  public void end(final String string) {
    this.parser.artist = string;
  }
}
