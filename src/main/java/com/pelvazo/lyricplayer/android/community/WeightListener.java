/*
 * Stores the text of a result's weight element in the parser's weight field for ResultEndListener.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.EndTextElementListener;

final class WeightListener implements EndTextElementListener {
  final SongResultsParser parser;

  WeightListener(final SongResultsParser parser) {
    this.parser = parser;
  }

  @Override
  public void end(final String string) {
    this.parser.weight = string;
  }
}
