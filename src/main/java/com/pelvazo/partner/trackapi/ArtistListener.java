package com.pelvazo.partner.trackapi;

import android.sax.EndTextElementListener;

/**
 * Stores the text of a track's artist/name element on the SongInfo that TrackElementListener
 * created for the current track.
 */
final class ArtistListener implements EndTextElementListener {
    final SearchResultParser parser;

    ArtistListener(SearchResultParser parent) {
        this.parser = parent;
    }

    /**
     * Sets the artist name.
     */
    public final void end(String body) {
        this.parser.track.artist = body;
    }// end(body)
}
