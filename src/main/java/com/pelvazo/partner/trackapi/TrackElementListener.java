/*
 * Creates one SongInfo per track element and adds it to the parser's result list when the element
 * closes.
 */
package com.pelvazo.partner.trackapi;

import android.sax.ElementListener;

import com.pelvazo.common.model.SongInfo;

import java.util.List;

import org.xml.sax.Attributes;

final class TrackElementListener implements ElementListener {
    final SearchResultParser parser;

    TrackElementListener(SearchResultParser parent) {
        this.parser = parent;
    }

    /**
     * This method is being called whenever a new start tag is about to be processed.
     */
    public final void start(Attributes attributes) {
        this.parser.track = new SongInfo();
        this.parser.track.song_id = attributes.getValue("id");
        this.parser.track.sample_url = new StringBuilder(
                "http://previews.7digital.com/clips/34/").append(parser.track.song_id)
                .append(".clip.mp3").toString();
    }

    /**
     * This method is being called whenever a end tag has been processed.
     */
    public final void end() {
        ((List<SongInfo>) this.parser.getResult()).add(this.parser.track);
    }
}
