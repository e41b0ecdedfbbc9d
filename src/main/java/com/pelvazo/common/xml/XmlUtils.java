/*
 * Fetches an XML document and runs it through the element listeners hung on a RootElement.
 * Network and XML errors come back as CommunicationException; a listener may stop the parse early
 * by throwing a RuntimeException (e.g. FinishedParsingException), which passes through.
 */
package com.pelvazo.common.xml;

import android.sax.RootElement;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.oauth.AbsOAuthConsumer;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public final class XmlUtils {

    public static void parseUrl(String url, RootElement root) throws CommunicationException {
        parseUrl(url, root, (String) null);
    }

    public static void parseUrl(String url, RootElement root, String userAgent) throws CommunicationException {
        InputStream in;
        try {
            in = HttpUtils.getHttpStream(url, userAgent);
        } catch (IOException e) {
            throw new CommunicationException("Cannot read " + url, e);
        }
        parse(in, root, url);
    }

    /** The request is signed by the consumer. */
    public static void parseUrl(String url, RootElement root, AbsOAuthConsumer consumer) throws CommunicationException {
        parse(HttpUtils.getHttpStream(url, consumer), root, url);
    }

    private static void parse(InputStream in, RootElement root, String url) throws CommunicationException {
        if (in == null) {
            throw new CommunicationException("No answer from " + url);
        }
        try {
            // The SAX driver that the caller selected (org.xml.sax.driver), else the platform's.
            XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setContentHandler(root.getContentHandler());
            reader.parse(new InputSource(in));
        } catch (SAXException e) {
            throw new CommunicationException("Cannot parse the answer of " + url, e);
        } catch (IOException e) {
            throw new CommunicationException("Cannot read " + url, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
