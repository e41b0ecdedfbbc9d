/*
 * Reads an account reply of the add/edit user service into a TnwkKeyValueMap: the text of each of
 * its uuid, handle, email and location elements under the element's name.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.model.TnwkKeyValueMap;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class KeyValueMapParser extends ApiResultParser<TnwkKeyValueMap> {

    /**
     * Lists the only elements that are read, and each one's text is stored under the element's own
     * name.
     */
    private static final String[] KEYS = {"uuid", "handle", "email", "location"};

    @Override
    protected ApiResult<TnwkKeyValueMap> createResult() {
        return new ApiResult<TnwkKeyValueMap>(new TnwkKeyValueMap());
    }

    @Override
    protected void onRootElement(RootElement root) {
        // Each listener captures its own key, so an element's text lands under the right name. An
        // element missing from the reply leaves no entry, so get returns null for it.
        for (final String key : KEYS) {
            root.getChild(key).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    getResultData().put(key, body);
                }
            });
        }
    }

    /**
     * Calls the two-argument parse with false and turns a CommunicationException into an
     * IOException, so callers only handle IOException and SAXException.
     */
    public ApiResult<TnwkKeyValueMap> parse(InputStream stream) throws IOException, SAXException {
        try {
            return parse(stream, false);
        } catch (CommunicationException e) {
            throw new IOException("KeyValueMapParser::parse", e);
        }
    }
}
