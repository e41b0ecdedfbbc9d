/*
 * Bound as the root element's end listener, so the parser's result listener is notified once the
 * whole response element has been read.
 */
package com.pelvazo.common.twapi;

import android.sax.EndElementListener;

final class EndElementAdapter<ResultType> implements EndElementListener {
    final XmlResponseParser<ResultType> parser;

    EndElementAdapter(XmlResponseParser<ResultType> parser) {
        this.parser = parser;
    }

    public final void end() {
        parser.notifyListener();
    }
}
