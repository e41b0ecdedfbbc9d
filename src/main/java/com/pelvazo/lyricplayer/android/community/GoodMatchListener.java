/*
 * Stores the text of a result's goodmatch element on the parser, for use in the next result that
 * is built.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.EndTextElementListener;

final class GoodMatchListener implements EndTextElementListener {
  final SongResultsParser parser;

  GoodMatchListener(final SongResultsParser parser) {
    this.parser = parser;
  }

  @Override
  public void end(final String string) {
    this.parser.goodMatch = string;
  }
}
