/*
 * Carries a success flag, a message and an error code from an API reply, and offers a one-call way
 * to parse such a reply from a stream.
 */
package com.pelvazo.common.discover;

import java.io.InputStream;

import org.xml.sax.Attributes;

/**
 * Simple object to represent result data from an API call.
 */
public class SimpleApiResult {
    public boolean success;
    public String message;
    public int errorCode;

    /**
     * Builds a new parser for each call, runs it over the stream from its root element and returns
     * the parser's result.
     */
    public static SimpleApiResult parseXMLReply(InputStream is) throws Exception {
        XMLParser p = new XMLParser();
        ApiXmlResponseParser.doParse(p.getRootElement(), is);
        return p.getResult();
    }

    public static class XMLParser extends ApiXmlResponseParser<SimpleApiResult> {

        @Override
        protected SimpleApiResult createResultInstance(Attributes attrs) {
            return new SimpleApiResult();
        }
    }

}
