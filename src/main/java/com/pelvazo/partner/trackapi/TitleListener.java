package com.pelvazo.partner.trackapi;

import android.sax.EndTextElementListener;

/**
 * Stores the text of a track's title element on the SongInfo that TrackElementListener created
 * when that track started.
 */
final class TitleListener implements EndTextElementListener {
    final SearchResultParser parser;

    TitleListener(SearchResultParser parent) {
        this.parser = parent;
    }

    /**
     * Sets the track title.
     */
    public final void end(String body) {
        this.parser.track.title = body;
    }// end(body)
}
