/*
 * Turns a 7digital track/search reply into a list of SongInfo by registering listeners on the
 * searchResults/searchResult/track path. Each track start creates a SongInfo in the shared track
 * field. The title, artist name and release image listeners then fill it in, and the track end
 * adds it to the list that createResult supplied.
 */
package com.pelvazo.partner.trackapi;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.twapi.XmlResponseParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * A parser class for parsing the XML response from 7digital's track/search webservice.
 * 
 */
final class SearchResultParser extends XmlResponseParser {

    /**
     * Holds the track currently being read; TrackElementListener writes it and the other listeners
     * fill it in, all working on this one instance.
     */
    SongInfo track;

    private SearchResultParser() {
    }

    /**
     * Performs the actual parsing.
     * 
     * @param content
     *            The InputStream to be parsed.
     * @return The parsed tracks or an empty list in case the stream could not be parsed.
     */
    public static List<SongInfo> parse(InputStream content) {
        SearchResultParser parser = new SearchResultParser();
        List<SongInfo> result;
        try {
            // Both CommunicationException and SAXException give an empty list rather than null, so
            // a caller cannot tell a failed parse from a search with no hits.
            result = (List<SongInfo>) parser.parse(content, false);
        } catch (CommunicationException e) {
            result = new ArrayList<SongInfo>();
        } catch (SAXException e) {
            result = new ArrayList<SongInfo>();
        }
        return result;

    }// parse(InputStream)

    @Override
    protected void onRootElement(RootElement root) {
        Element trackRoot = root.getChild("searchResults").getChild("searchResult")
                .getChild("track");
        trackRoot.setElementListener(new TrackElementListener(this));
        trackRoot.getChild("title").setEndTextElementListener(new TitleListener(this));
        trackRoot.getChild("artist").getChild("name")
                .setEndTextElementListener(new ArtistListener(this));
        trackRoot.getChild("release").getChild("image")
                .setEndTextElementListener(new ImageListener(this));

    }// onRootElement(root)

    @Override
    protected Object createResult() {
        return new ArrayList<SongInfo>();
    }

}
