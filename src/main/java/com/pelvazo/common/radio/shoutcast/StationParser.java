/*
 * Queries the SHOUTCAST directory API and collects stations from its XML reply. getStations picks
 * the endpoint from genre or search, then android.sax listeners handle the reply. A "tunein"
 * element sets the base tune URL held in mTuneURL. Each "station" element becomes a
 * ShoutCastStation built with that URL and is kept only if its type is audio/mpeg. Results build
 * up in the stations field.
 */
package com.pelvazo.common.radio.shoutcast;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.FinishedParsingException;
import com.pelvazo.common.http.UrlBuilder;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.common.xml.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class StationParser {
    private static final String API_URL = System.getProperty(ServiceHost.PROPERTY, "http://api.shoutcast.com");
    private static final String TUNE_URL_ROOT = System.getProperty(ServiceHost.PROPERTY, "http://yp.shoutcast.com");
    private static final String NAMESPACE = "";
    private static final String SHOUTCAST_API_KEY = "YOUR_SHOUTCAST_API_KEY";

    public static final String TOP500_GENRE = "Top500";
    private List<ShoutCastStation> stations = new ArrayList<ShoutCastStation>();

    private String mTuneURL;

    public ShoutCastStation[] getStations(String genre, String search, final int limit) throws CommunicationException {

        // Selects the XmlPull-backed SAX driver through a process-wide system property before
        // parsing.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        RootElement root = new RootElement(NAMESPACE, "stationlist");
        Element station = root.getChild(NAMESPACE, "station");
        Element tunein = root.getChild(NAMESPACE, "tunein");

        station.setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                // A station read before any tunein element gets whatever mTuneURL holds at that
                // moment, which is null at first.
                ShoutCastStation s = new ShoutCastStation(attributes, mTuneURL);
             	if (s.mimeType != null && s.mimeType.toLowerCase().equals("audio/mpeg")) {
            		stations.add(s);
            	}
            	
            	// Cut parsing if we are reaching limit
            	if (limit > 0 && stations.size() >= limit) {
            		// FinishedParsingException stops the parse once the kept list reaches
            		// limit; getStations catches it and returns what was collected.
            		throw new FinishedParsingException ();
            	}
            }
            
        });

        tunein.setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                // The first attribute of the tunein element is appended to TUNE_URL_ROOT.
                mTuneURL = TUNE_URL_ROOT + attributes.getValue(0);
            }
        });



        UrlBuilder media = null;
        try {
            // At least one of genre or search must be non-null, because media is used below
            // without a check. When both are given, search wins because it is assigned last.
            if ( genre != null) {
            	if (genre.equals(TOP500_GENRE)) {
            		media = new UrlBuilder(API_URL  + "/legacy/" + TOP500_GENRE);
            	} else {
            		media = new UrlBuilder(API_URL + "/legacy/genresearch").append("genre",genre);
            	}

            }
            
            if(search != null)
                media = new UrlBuilder(API_URL + "/legacy/stationsearch").append("search",search);
    
            media.append("k", SHOUTCAST_API_KEY);
            
            // A limit of zero or less sends no limit parameter and turns off the early stop.
            if (limit > 0) {
            	media.append("limit", limit);
            }
    
            // the API key is masked so it does not end up in the log
            Log.v("PelvaZo", "Searching ShoutCAST Stations: " + media.toString().replace(SHOUTCAST_API_KEY, "***"));
            XmlUtils.parseUrl(media.toString(), root);
		} catch (FinishedParsingException ex) {
			// this is ok, reached limit
		}

        // Returns null, not an empty array, when no audio/mpeg station was found.
        return (stations.size() > 0 ? stations.toArray(new ShoutCastStation[stations.size()]) : null);
    }
}
