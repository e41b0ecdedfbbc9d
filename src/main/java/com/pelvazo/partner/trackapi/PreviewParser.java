/*
 * Reads a 7digital preview reply with an XmlPullParser and returns the text of the first url start
 * tag it meets, or null when the document ends first. Each call creates its own PreviewParser, so
 * the parser field is never shared between calls.
 */
package com.pelvazo.partner.trackapi;

import com.pelvazo.common.Log;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses an XML document retrieved from http://api.7digital.com/1.2/track/preview and returns the url of the preview.
 * 
 */
final class PreviewParser {

    private XmlPullParser parser;

    private PreviewParser() {
    }

    /**
     * Parses an XML preview response from 7digital.
     * 
     * @param content
     *            The InputStream to be parsed. The stream is not closed after successful parsing.
     * @return The text of the first url element or null if the document has none.
     * @throws Exception
     *             In case of a problem reading or parsing the XML.
     */
    public static String parsePreviewUrl(InputStream content) throws Exception {

        PreviewParser m = new PreviewParser();

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

        m.parser = factory.newPullParser();
        m.parser.setInput(content, "UTF-8");

        String previewUrl = null;

        Log.debugTagged("LyricApp", "PreviewParser: starting ...");

        int eventType = m.parser.getEventType();

        if (eventType != XmlPullParser.START_DOCUMENT) {
            m.parser.next(); // skip non-relevant events
        }

        /* We use a label in order to be able to short circuit the loop when done parsing */
        boolean foundUrlElement = false;
        // The loop stops on the first url start tag and leaves the parser on that event, which
        // nextText needs; any later url elements are ignored.
        shortcircuit: while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && "url".equals(m.parser.getName())) {
                foundUrlElement = true;
                break shortcircuit;
            }
            eventType = m.parser.next();
        }

        if (foundUrlElement) {
            // nextText reads the element's text and moves to its end tag; a url element that holds
            // nested tags makes it throw, and that exception reaches the caller.
            previewUrl = m.parser.nextText();
        }

        return previewUrl;

    }

}
