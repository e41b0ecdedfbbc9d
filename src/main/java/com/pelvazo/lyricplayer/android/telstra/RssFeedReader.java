/*
 * Downloads the feed over HTTP and parses it with android.sax listeners that share one list of
 * RssItem. Each item element adds one entry, which is then filled with its title, link and
 * thumbnail url attribute. The network read and the parse block the calling thread, so this must
 * not run on the UI thread.
 */
package com.pelvazo.lyricplayer.android.telstra;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Fetches the RSS feed items.  Do not call on UI thread
 */
public final class RssFeedReader {
    
    public static List<RssItem> fetchFeed() throws CommunicationException {
        List<RssItem> items = new ArrayList<RssItem>();
        
        // XMLReaderFactory.createXMLReader() with no argument picks its parser from this
        // process-wide system property, so it has to be set before the reader is created below.
        System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");

        RootElement root = new RootElement("","rss");
        Element channel = root.getChild("", "channel");
        Element item = channel.getChild("", "item");
        Element title = item.getChild("", "title");
        Element link = item.getChild("", "link");
        // The thumbnail matches only in the namespace given here; every other element is in the
        // empty namespace.
        Element thumbnail = item.getChild("http://search.yahoo.com/mrss/","thumbnail");
        
        item.setStartElementListener(new  ItemStartListener(items));
        title.setTextElementListener(new  TitleTextListener(items));
        link.setTextElementListener(new LinkTextListener(items));
        thumbnail.setElementListener(new ThumbnailListener(items));
        
        try {
            
            URL url = new URL("http://partner.example/redirect?target=music-feed");
                        
            Log.infoTagged("LyricPlayer", "Hitting partner RSS feed: http://partner.example/redirect?target=music-feed");
            
            URLConnection connection = url.openConnection();
            // Both timeouts are 15 * 1000 = 15000 ms, that is 15 seconds.
            connection.setReadTimeout(15 * 1000);
            connection.setConnectTimeout(15 * 1000);

            XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setContentHandler(root.getContentHandler());
            InputStream in = connection.getInputStream();
            try {
                reader.parse(new InputSource(in));
            } finally {
                in.close();
            }

            // A feed with zero or one item yields null, which RssLoadTask treats the same as a
            // failure.
            if(items.size() <= 1)
                items = null;
        } catch(Exception ex) {
            Log.infoTagged("LyricPlayer", ex.toString() + ex.getMessage());
            // Any failure, whether a bad URL, a timeout, an I/O error or a parse error, is logged
            // and rethrown as a bare CommunicationException.
            throw new CommunicationException();
        }
        
        return items;
    }
}
