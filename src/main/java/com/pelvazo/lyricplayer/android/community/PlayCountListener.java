/*
 * Stores the text of a result's playcount element in the parser's playCount field for
 * ResultEndListener.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.EndTextElementListener;

final class PlayCountListener implements EndTextElementListener {
  final SongResultsParser parser;

  PlayCountListener(final SongResultsParser parser) {
    this.parser = parser;
  }

  @Override
  public void end(final String string) {
    this.parser.playCount = string;
  }
}
