/*
 * Root start listener that compares the totalResults attribute with the number of items covered up
 * to the current page, and sets the request's next-page flag from that.
 */
package com.pelvazo.lyricplayer.android.community;

import android.sax.StartElementListener;

import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity.SearchRequest;

import org.xml.sax.Attributes;

/**
 * Reads the totalResults attribute of the root element to decide whether
 * a next page exists.
 */
final class TotalResultsListener implements StartElementListener {
  final SongResultsParser parser;

  TotalResultsListener(final SongResultsParser parser) {
    this.parser = parser;
  }

  @Override
  public void start(final Attributes attributes) {
    SearchRequest request = this.parser.results.request;
    String val = attributes.getValue("totalResults");
    try {
      final int total = Integer.parseInt(val);
      // The long arithmetic avoids int overflow. Page 0 with size 20 covers 20 items, so a total
      // of 45 gives a next page; page 2 covers 60 and gives none.
      final long displayed = (request.getPage()+1L) * request.getPageSize();
      request.setHasNextPage(total > displayed);
    }
    catch(NumberFormatException e) {
      // A missing or non-numeric attribute means there is no next page.
      request.setHasNextPage(false);
    }
  }
}
