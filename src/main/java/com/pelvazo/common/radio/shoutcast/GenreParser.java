/*
 * Downloads a genre list over HTTP and collects the genre names from it. getGenres picks one of
 * two service URLs, registers an android.sax listener on genrelist/genre elements and streams the
 * response through a SAX XMLReader. The listener appends to the instance list genres, which the
 * method then copies into the returned array. Every failure, network or parsing, comes out as
 * CommunicationException, and the input stream is closed in every case.
 */
package com.pelvazo.common.radio.shoutcast;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class GenreParser extends DefaultHandler {
	
    private static final String NAMESPACE  = "";    
    private static final String SC_API_URL = "http://api.shoutcast.com/legacy/genrelist?k=YOUR_SHOUTCAST_API_KEY";
    private static final String TW_API_URL = "http://lyrics.example/services/shoutcast/getTopGenresXML";
	/**
	 * Shared between the listener and getGenres; it is never cleared, so a second call on the same
	 * instance returns the earlier genres as well as the new ones.
	 */
	private List<String> genres = new ArrayList<String>();
	
    public String[] getGenres(boolean tw_genres) throws CommunicationException
    {
    	// XMLReaderFactory.createXMLReader reads this system property to choose its driver, so it
    	// must be set before the reader is created further down.
    	System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
    	
        RootElement root   = new RootElement(NAMESPACE, "genrelist");
        Element genre = root.getChild(NAMESPACE, "genre");
        genre.setStartElementListener
        (
	        new StartElementListener() 
	        {
	        	// Takes the value of the first attribute of each genre element, whatever that
	        	// attribute is called.
	        	public void start (Attributes attributes){ genres.add(attributes.getValue(0)); }
	        }
        );
 
        URL url = null;
        InputStream in = null;
        try
        {
            if (tw_genres) {
            	url = new URL(TW_API_URL);
            } else {
            	url = new URL(SC_API_URL);
            }
                
            Log.v("PelvaZo", "Searching ShoutCAST Stations: " + url.toString());
            URLConnection conn = url.openConnection();

            // Read timeout 15 s and connect timeout 10 s; hitting either throws, and the catch
            // below turns that into CommunicationException.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("User-Agent", "iTunes/4.7 (Macintosh; N; PPC)");
           
            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            xmlReader.setContentHandler(root.getContentHandler());          
            in = conn.getInputStream();
            xmlReader.parse(new InputSource(in));
            
            // Needs at least two genres: a response with one genre, or none, returns null rather
            // than an array.
            return genres.size() > 1 ? genres.toArray(new String[genres.size()]) : null;
        }
        catch (Exception e) {
        	Log.v("PelvaZo", e.toString() + e.getMessage());
            throw new CommunicationException();
        }
        finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) { }
            }
        }
    }
}
