/*
 * Captures the id attribute of a result's album element into the parser's albumId; an absent
 * attribute gives null.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class AlbumStartListener implements StartElementListener {
  final SongResultsParser parser;

  AlbumStartListener(final SongResultsParser parser) {
    this.parser = parser;
  }

  @Override
  public void start(final Attributes attributes) {
    this.parser.albumId = attributes.getValue("id");
  }
}
