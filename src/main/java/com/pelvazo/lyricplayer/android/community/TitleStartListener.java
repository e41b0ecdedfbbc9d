/*
 * Captures the id attribute of a result's title element into the parser's titleId; an absent
 * attribute gives null.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class TitleStartListener implements StartElementListener {
  final SongResultsParser parser;

  TitleStartListener(final SongResultsParser parser) {
    this.parser = parser;
  }

  @Override
  public void start(final Attributes attributes) {
    this.parser.titleId = attributes.getValue("id");
  }
}
