/*
 * Fetches YouTube video lists as XML from the service endpoints and turns them into YouTubeVideo
 * arrays through YouTubeSearchParser. Instance methods download through fetchXml, which sends the
 * user agent from the PelvaZoProtocol given to the constructor. The static top-50 methods work on
 * app-private files that cacheTop50XML writes and getTop50Videos reads back under one shared name
 * built from day and country, so a period must be cached before it can be read. getSingleVideo and
 * both getURL overloads are built on the five-argument getVideos. Failures are logged, then
 * rethrown as CommunicationException for network calls or IOException for cached files.
 */
package com.pelvazo.common.twapi;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.http.UrlBuilder;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.twapi.parser.YouTubeSearchParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class YouTubeSearch {

	/**
	 * Middle part of the cache file name. The full name is day_, the day value, this name, an
	 * underscore, then the country, or ALL when country is null.
	 */
	private final static String TOP50_FILE = "top50.xml";
	
    /**
     * One parser per instance, reused by every instance method. The static getTop50Videos creates
     * its own parser because it has no instance.
     */
    private YouTubeSearchParser parser = new YouTubeSearchParser(); 
    
    /**
     * Read on every fetch for its user agent. A null protocol makes fetchXml throw, which the
     * callers wrap in CommunicationException.
     */
    private PelvaZoProtocol mProtocol;

    public YouTubeSearch(PelvaZoProtocol protocol) {
    	mProtocol = protocol;
    }


    /**
     * This will do a youtube search to return data on an artists top songs.
     */
    public YouTubeVideo[] getTop50ArtistVideos(String pTop50Artist) throws CommunicationException {
    	try{
    		
    		// URLEncoder uses form encoding, so the artist Guns N Roses fills the %1$s placeholder
    		// as Guns+N+Roses.
    		String url = String.format( UrlServiceApi.API_URL_GET_ARTISTS_TOP_50,
				URLEncoder.encode(pTop50Artist, "UTF-8") );
    		
		    Log.v("MusicSite", "Searching youtube: " + url.toString());

		    InputStream result = fetchXml(url);
		    return prepareTop50Videos(parser.parse(result, YouTubeSearchParser.cNamesMapTop50ArtistSongs));  
    	}catch(Exception e){
    		Log.e("MusicSite", "Exception Caught", e);
    		// Keeps the original exception as the cause, unlike the getVideos overloads, which
    		// throw a new CommunicationException without one.
    		throw new CommunicationException(e);
    	}
    }
    
    /**
     * Changes the items in place and returns the same array. Any video whose song_title has no
     * characters takes its video_title, so a blank title with video title Live Set becomes Live
     * Set.
     */
    private YouTubeVideo[] prepareTop50Videos(YouTubeVideo[] pList){
		
    	for(int i = 0; i < pList.length; i++){
    		YouTubeVideo lItem = pList[i];
    		if(!StringUtils.hasChars( lItem.song_title ) ){
    			lItem.song_title = lItem.video_title;
    			
    		}
    	}
    	
    	
    	return pList;
    }
    
    
    
    /**
     * This will perform a search on the Playlist URL to return back a list of songs
     * to play.
     */
    public YouTubeVideo[] getPlayListVideos(String pPlayListId) throws CommunicationException {
    	try{
    		
    		String url = String.format( UrlServiceApi.API_URL_GET_HOT_PLAY_LIST,
				URLEncoder.encode(pPlayListId, "UTF-8") );
    		
		    Log.v("MusicSite", "Searching youtube: " + url.toString());

		    InputStream result = fetchXml(url);
		    return prepareTop50Videos(parser.parse(result, YouTubeSearchParser.cNamesMapHotPlaylists));  
    	}catch(Exception e){
    		Log.e("MusicSite", "Exception Caught", e);
    		throw new CommunicationException(e);
    	}
    }
    
    /*
     * Get videos matching ARTIST and TITLE
     */
    public YouTubeVideo[] getVideos(String artist, String title)  throws CommunicationException {
    	// Defaults to 10 results, no video id and get_url false.
    	return this.getVideos(artist, title, 10, null, false);
    }
    
    /*
     * Get videos matching ARTIST and TITLE
     */
    public YouTubeVideo[] getVideos(String artist, String title, int max_results)  throws CommunicationException {
    	return this.getVideos(artist, title, max_results, null, false);
    }
    
    
    
    /*
     * Searches by youtube id if one is given, otherwise by artist and optional title.
     */
    public YouTubeVideo[] getVideos(String artist, String title, int max_results, String youtube_id, boolean get_url) throws CommunicationException {

    	try{
    		
    		UrlBuilder query = new UrlBuilder( UrlServiceApi.API_URL_GET_YOUTUBE_VIDEO);
    		
    		// A non-null youtube_id takes priority, and artist and title are then ignored. Both
    		// branches send the same max, conn and format parameters.
    		if(youtube_id != null){
    			query.append("videoID", youtube_id).append("max", max_results).append("conn", 1).append("format", 6);
    		}else{
	    		query.append("artist", artist).append("max", max_results).append("conn", 1).append("format", 6);
	    		
	    		// Title is added only when it has characters, so a null or empty title gives an
	    		// artist-only search.
	    		if( StringUtils.hasChars( title ) ){
	    			query.append("title", title);
	    		}
    		}
		    Log.v("MusicSite", "Searching youtube: " + query.toString());

		    InputStream result = fetchXml(query.toString());
		    return parser.parse(result);
    		
    	}catch(Exception e){
    		Log.e("MusicSite", "Exception Caught", e);
    		throw new CommunicationException();
    	}
    	
    }
    
    public YouTubeVideo[] getVideos(String url) throws CommunicationException {

    	try{ 		
		    Log.v("MusicSite", "Searching youtube: " + url);

		    InputStream result = fetchXml(url);
		    YouTubeVideo[] youtubeResults = parser.parse(result);
		    // Turns an empty result into null, unlike the five-argument getVideos, which returns
		    // the parser's array as is, so callers of this overload must check for null.
		    youtubeResults = (youtubeResults.length > 0) ? youtubeResults : null;
		    return youtubeResults;
    		
    	}catch(Exception e){
    		Log.e("MusicSite", "Exception Caught", e);
    		throw new CommunicationException();
    	}
    	
    }
    
    public static YouTubeVideo[] getTop50Videos(Context ctx, int dayValue, String country) throws IOException{

    	try{
		    Log.v("MusicSite", "Parsing top 50");
		    
		    // Maps null to ALL so the file name matches the one cacheTop50XML writes for a null
		    // country.
		    if(country == null)
		    	country = "ALL"; 
		    if(!ctx.getFileStreamPath("day_" + dayValue + "_" + TOP50_FILE + "_" + country).exists()) {			    			    			    			    
		    	// This FileNotFoundException is caught just below, so callers see only the generic
		    	// IOException.
		    	throw new FileNotFoundException("day_" + dayValue + "_" + TOP50_FILE + " not found.");
		    }
		    StringBuilder xmldata = new StringBuilder();
		    BufferedReader input =  new BufferedReader(new FileReader(ctx.getFileStreamPath("day_" + dayValue + "_" + TOP50_FILE + "_" + country)));
		    String line = null;
		    try {
		        // Reads line by line and appends the platform line separator after each line to
		        // rebuild the XML text before parsing.
		        while (( line = input.readLine()) != null){
		        	xmldata.append(line);
		        	xmldata.append(System.getProperty("line.separator"));
		        }
		    } finally {
		        input.close();
		    }
		    YouTubeSearchParser parser = new YouTubeSearchParser();
		    YouTubeVideo[] top50Results = parser.parse(xmldata.toString(), YouTubeSearchParser.cNamesMapTop50Songs);
		    top50Results = (top50Results.length > 0) ? top50Results : null;
		    return top50Results;    		
    	}catch(Exception e){
    		Log.e("MusicSite", "Exception Caught", e);
    		// Every failure, including a missing file or a parse error, ends up here. The cause is
    		// logged but not attached.
    		throw new IOException("Could not parse top 50 file.");
    	}
    }
    
    public YouTubeVideo getSingleVideo(String youtube_id) throws CommunicationException {
    	YouTubeVideo[] vids = getVideos(null, null, 1, youtube_id, true);
    	// Only the first match is used. getVideos is asked for one result, looked up by id.
    	return vids.length > 0 ? vids[0] : null;
    }
    
    public String[] getURL(String youtube_id) throws CommunicationException {
    	YouTubeVideo v = getSingleVideo(youtube_id);
    	// Both URLs must have characters, and the array is ordered low quality first, then high
    	// quality.
    	if(v != null && StringUtils.hasChars(v.hq_url) && StringUtils.hasChars(v.lq_url)) {
    		String[] ret = {v.lq_url, v.hq_url};
    		return ret;
    	}
    	return null;
    }
    
    public String[] getURL(String artist, String title) throws CommunicationException {
    	// Takes two requests: an artist and title search that finds the first video, then getURL
    	// with that video's id to fetch its URLs.
    	YouTubeVideo[] vids = getVideos(artist, title, 1, null, true);
    	if(vids.length > 0) {
    		YouTubeVideo v = vids[0];
    		return getURL(v.video_id);
    	}
    	return null;
    }
    
    
    public static List<Song> getTop50Songs(Context ctx, int dayValue) throws IOException {
    	// Stays null when there is no file content to convert, so callers get null, not an empty
    	// list. The null country selects the ALL file.
    	List<Song> songs = null;

    	YouTubeVideo[] vids = getTop50Videos(ctx, dayValue, null);
    	// getTop50Videos returns null when the file has no entries
    	if(vids != null && vids.length > 0) {
    		songs = new ArrayList<Song>();
    		for(int i = 0; i < vids.length; i++) {
    			songs.add(new Song(vids[i]));
    		}
    	}
    	return songs;
    }

	private InputStream fetchXml(String path) throws CommunicationException, ClientProtocolException, IOException {
		return HttpUtils.getHttpStream(path, mProtocol.getUserAgent(), true);
	}

    // cacheTop50XML: stores the chart feed of a period and country under the file
    // name that getTop50Videos reads back.
    public static void cacheTop50XML(Context ctx, int dayValue, String country) throws IOException {
        // For dayValue 7 and country US, this appends &days=7&country=US to API_URL_GET_TOP50. The
        // country is URL-encoded only in the request, while the file name below uses it raw.
        String url = UrlServiceApi.API_URL_GET_TOP50 + "&days=" + dayValue
                + (StringUtils.hasChars(country) ? "&country=" + URLEncoder.encode(country, "UTF-8") : "");
        // Opened before the output file, so it is closed by hand if openFileOutput fails.
        InputStream in = HttpUtils.getHttpStream(url);
        java.io.OutputStream out;
        try {
            // MODE_PRIVATE replaces any existing file of the same name, so caching a period again
            // overwrites the older chart.
            out = ctx.openFileOutput("day_" + dayValue + "_" + TOP50_FILE + "_"
                    + (country == null ? "ALL" : country), Context.MODE_PRIVATE);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
