/*
 * Captures the id attribute of a result's artist element into the parser's artistId; an absent
 * attribute gives null.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ArtistStartListener implements StartElementListener {
  final SongResultsParser parser;

  ArtistStartListener(final SongResultsParser parser) {
    this.parser = parser;
  }

  @Override
  public void start(final Attributes attributes) {
    this.parser.artistId = attributes.getValue("id");
  }
}
