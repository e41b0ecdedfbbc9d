/*
 * Forwards the text of each ended SAX element into the item the owning SongboxFeedParser is
 * currently building.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.sax.EndTextElementListener;

/** hands the text of an ended element to the item being parsed */
final class ElementEndListener implements EndTextElementListener {
    final SongboxFeedParser host;
    
    ElementEndListener(final SongboxFeedParser host) {
        this.host = host;
    }
    
    @Override
    public final void end(final String body) {
        // Needs host.currentItem to be set already; this listener never creates an item.
        host.currentItem.setText(body);
    }
}
