package com.pelvazo.common.twapi;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * Starts a response: creates the parser's result and hands it the root element's attributes.
 */
final class ApiStartElementListener<ResultType> implements StartElementListener {
    final XmlResponseParser<ResultType> parser;

    ApiStartElementListener(XmlResponseParser<ResultType> parser) {
        this.parser = parser;
    }

    public final void start(Attributes attributes) {
        parser.ensureResult();
        parser.onAttributes(attributes);
    }
}
