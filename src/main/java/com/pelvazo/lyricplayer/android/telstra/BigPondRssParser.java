/*
 * Downloads an RSS document and collects its items into a list of Item objects holding title, link
 * and thumbnail URL. getRssItems attaches android.sax listeners along the rss/channel/item path.
 * Each item start appends a new Item, and the title, link and Media RSS thumbnail handlers fill in
 * the last Item in the list. It then opens the connection with 15-second timeouts, streams the
 * body through a SAX reader and returns the list. It returns null when fewer than two items were
 * parsed, and throws CommunicationException on any exception.
 */
package com.pelvazo.lyricplayer.android.telstra;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class BigPondRssParser {
    //===========================================================
    //= Constants
    //===========================================================
    private static final String NAMESPACE = "";
    private static final String API_URL = "http://waprd.carrier.example/redirect?target=music-feed";
    private static final String PROD_URL = "http://waprd.carrier.example/redirect?target=music-feed";
    
    //===========================================================
    //= Helpers
    //===========================================================
    public static List<Item> getRssItems() throws CommunicationException {
        final List<Item> results = new ArrayList<Item>();
        // The driver property must be set before XMLReaderFactory.createXMLReader runs further
        // down, because the factory reads it to choose the xmlpull SAX2 driver.
        System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");

        RootElement root = new RootElement(NAMESPACE, "rss");
        Element channelElement = root.getChild(NAMESPACE, "channel");
        Element itemElement = channelElement.getChild(NAMESPACE, "item");
        Element titleElement = itemElement.getChild(NAMESPACE, "title");
        Element linkElement = itemElement.getChild(NAMESPACE, "link");
        // The thumbnail matches only in the Media RSS namespace, and its URL comes from the url
        // attribute rather than the element body.
        Element thumbElement = itemElement.getChild("http://search.yahoo.com/mrss/", "thumbnail");

        itemElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                results.add(new Item());
            }
        });

        titleElement.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {}

            @Override
            public void end(String body) {
                // title and link are children of item, so their handlers only fire after the item
                // start listener has added an entry, which keeps the last index valid. A second
                // title inside one item overwrites the first.
                results.get(results.size() - 1).title = body;
            }
        });

        linkElement.setTextElementListener(new TextElementListener() {
            @Override
            public void start(Attributes attributes) {}

            @Override
            public void end(String body) {
                results.get(results.size() - 1).link_url = body;
            }
        });

        thumbElement.setElementListener(new ElementListener() {

            @Override
            public void end() {
            }

            @Override
            public void start(Attributes attributes) {
                results.get(results.size() - 1).thumb_url = attributes.getValue("url");
            }

        });
        String urlStr = PROD_URL;

        try {
            URL url = new URL(urlStr);
            Log.v("PelvaZo", "Hitting BigPond RSS feed: " + urlStr);
            URLConnection conn = url.openConnection();
            // Both timeouts are in milliseconds: 15000 is 15 seconds for connecting and for each
            // read.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            XMLReader readerSax = XMLReaderFactory.createXMLReader();
            readerSax.setContentHandler(root.getContentHandler());
            InputStream in = conn.getInputStream();
            try {
                readerSax.parse(new InputSource(in));
            } finally {
                // The stream is closed even when parsing throws, and the exception then reaches
                // the outer catch.
                in.close();
            }
            // One item yields null just like zero items; a feed with a single item therefore makes
            // the caller show its error.
            if (results.size() <= 1) {
            	return null;
            }
        } catch (Exception e) {
            // Every exception, including malformed XML and timeouts, is logged and replaced by a
            // CommunicationException that does not carry the cause.
            Log.v("PelvaZo", e.toString() + e.getMessage());
            throw new CommunicationException();
        }
  
        return results;
    }
    
    //===========================================================
    //= Inner Classes
    //===========================================================
    public static class Item {
        public String title;
        public String link_url;
        public String thumb_url;
        
        @Override
        public String toString() {
            // Unset fields print as null; for example, an item without a thumbnail gives "title,
            // link, null".
            return title + ", " + link_url + ", " + thumb_url;
        }
    }
}
