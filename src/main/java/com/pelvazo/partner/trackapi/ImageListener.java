package com.pelvazo.partner.trackapi;

import android.sax.EndTextElementListener;

/**
 * Stores the text of a track's release/image element as album_art_url on the SongInfo for the current
 * track.
 */
final class ImageListener implements EndTextElementListener {
    final SearchResultParser parser;

    ImageListener(SearchResultParser parent) {
        this.parser = parent;
    }

    /**
     * Sets the release image.
     */
    public final void end(String body) {
        this.parser.track.album_art_url = body;
    }// end(body)
}
