/*
 * Queries the local-blips HTTP service and parses the XML reply into Blip arrays. One entry point
 * sends one request per chunk, using the circle around each cell and keeping only blips inside
 * that cell; the other sends one request for a circle covering a center and span. A static flag
 * lets only one fetch run at a time, and the shutdown field lets a caller stop a running fetch.
 */
package com.pelvazo.lyricplayer.android.community.maps;

import com.google.android.maps.GeoPoint;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.model.Circle;
import com.pelvazo.lyricplayer.android.exception.CommunicationException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MusicBlipFetcher {
    private static final String COMM_FAIL_MSG = "Communication error, server response code: ";
    private static final String SERVICE_URL = "http://api.example/services/getLocal?"; 
    /**
     * Static, so it is shared by every instance; a second fetch that starts while one is running
     * gets FetchInProgressException.
     */
    private static boolean fetchInProgress = false;
    
    private HttpClient client = new DefaultHttpClient();

    public String artist;
    public String title;
    public boolean shutdown = false;
    
    MusicBlipParser parser = new MusicBlipParser();
    
    public Blip[] getBlips(long[] chunkIds) throws CommunicationException, FetchInProgressException {
    	
    	// Cleared at the start of every fetch, so a shutdown requested before the call has no
    	// effect.
    	shutdown = false;
    	
    	if (fetchInProgress) {
    		throw new FetchInProgressException();
    	} else {
    		fetchInProgress = true;
    	}
    	
    	ArrayList<Blip> blips = new ArrayList<Blip>();
    	
    	long start = System.currentTimeMillis();
		for (long chunk : chunkIds) {
		    // Checked before each chunk; a shutdown returns null after releasing the in-progress
		    // flag.
		    if (shutdown) {
	                fetchInProgress = false;
	                return null;
            }
		    try {
    	        String xml = fetchXml(new HttpGet(getFetchUrl(chunk)));
    	        // A reply without "long" contributes nothing; a reply containing "Cannot modify
    	        // header" is logged but still parsed.
    	        if (xml.contains("long")) {
    	        	if (xml.contains("Cannot modify header")) {
    	        		Log.e("PelvaZo", "MusicBlipFether - server error detected");
    	        	}
    	        	
    	            // The query circle reaches past the square cell, so blips belonging to
    	            // neighboring cells are filtered out here to avoid duplicates.
    	            addBlips(blips, parser.parse(xml), chunk);
    	        }
	        } catch (Exception e) {
	        	Log.e("PelvaZo", "Could not fetch blip: ", e);
	        }
		}

		fetchInProgress = false;
		return blips.toArray(new Blip[0]);
    }
    
   public Blip[] getBlips(GeoPoint center, int latSpan, int lngSpan) throws FetchInProgressException, CommunicationException {
   	
    	shutdown = false;
    	
    	if (fetchInProgress) {
    		throw new FetchInProgressException();
    	} else {
    		fetchInProgress = true;
    	}
    	
    	Blip[] blips = new Blip[0];
    	
    	// The radius is the distance in miles from the lower-left corner to the center, so the
    	// circle covers the whole view rectangle.
    	GeoPoint lowerLeft = new GeoPoint(center.getLatitudeE6() - (latSpan / 2), center.getLongitudeE6() - (lngSpan / 2));
    	Circle searchArea = new Circle(center, GeoMath.getDistance(lowerLeft, center));
    	
    	long start = System.currentTimeMillis();
    	String url = getFetchUrl(searchArea);
        String xml;
        try {
            xml = fetchXml(new HttpGet(url));
        } catch (CommunicationException e) {
            // The flag is released before rethrowing, so later fetches are not blocked.
            fetchInProgress = false;
            throw e;
        }
        long speed = System.currentTimeMillis() - start;
    	
	    // A shutdown during the request discards the reply and returns null.
	    if (shutdown) {
                fetchInProgress = false;
                blips = null;
        } else {
        	fetchInProgress = false;
            if (xml.contains("long")) {
                blips = parser.parse(xml);
            }
        }
    	return blips;
    }
    
	
	private static void addBlips(ArrayList<Blip> blips, Blip[] inc, long chunk) {
		for (Blip b : inc) {
			if (GeoMath.computeChunk(b.point) == chunk) {
				blips.add(b);
			}
		}
	}
	
	/* adds the blips that lie in the given chunk to a HASHMAP */
	public static void addBlips(HashMap<String, Blip> blips, Blip[] inc, long chunk) {
		for (Blip b : inc) {
			if (GeoMath.computeChunk(b.point) == chunk) {
				// keyed by artist and title
				blips.put(b.artist + ":" + b.title, b);
			}
		}
	}

    private String fetchXml(HttpGet getMethod) throws CommunicationException {
        try {
            String xml = doGet(getMethod);
            return xml;
        } catch (IOException e) {
            throw new CommunicationException("Error fetching blips", e);
        } catch (HttpException e) {
            throw new CommunicationException("Error fetching blips", e);
        } catch (InterruptedException e) {
            throw new CommunicationException("Error fetching blips", e);
        }
    }
    
    private String doGet(HttpGet method) throws IOException, HttpException, InterruptedException, CommunicationException {    
        
        HttpResponse resp =  client.execute(method); // get response    
        int responseCode = resp.getStatusLine().getStatusCode();
        
        // Only status 200 returns the body; any other code throws CommunicationException carrying
        // that code.
        if (responseCode == 200) { 
            return EntityUtils.toString(resp.getEntity());
        }
        
        throw new CommunicationException(COMM_FAIL_MSG + responseCode);
    }
    
    private String getFetchUrl(long chunkId) {
    	return getFetchUrl(GeoMath.chunkToCircle(chunkId));
    }
    
    private String getFetchUrl(Circle c) {
    	// Latitude and longitude are sent in decimal degrees and the radius in the circle's units,
    	// which are miles for circles made by GeoMath.
    	String url = SERVICE_URL + "lat=" + (c.point.getLatitudeE6() / 1000000d)
        + "&long=" + (c.point.getLongitudeE6() / 1000000d) 
        + "&radius=" + c.radius;
        
        // Artist and title are added as URL-encoded parameters only when artist is set.
        if (artist !=null) {
        	url = appendArtistTitle(url);
        }
        
        if (artist == null) {
            Log.d("PelvaZo", "MusicBlipFether artist is null");
        }
        Log.d("PelvaZo", "MusicBlipFether using url " + url);
        return url;
    }
    
    private String appendArtistTitle(String url) {
            return new StringBuilder(url).append("&artist=").append(URLEncoder.encode(artist)).append("&title=").append(URLEncoder.encode(title)).toString();
    }
}
