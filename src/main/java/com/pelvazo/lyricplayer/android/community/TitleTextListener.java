/*
 * Stores the text of a result's title element in the parser's title field for ResultEndListener.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.EndTextElementListener;

final class TitleTextListener implements EndTextElementListener {
  final SongResultsParser parser;

  TitleTextListener(final SongResultsParser parser) {
    this.parser = parser;
  }

  @Override
  public void end(final String string) {
    this.parser.title = string;
  }
}
