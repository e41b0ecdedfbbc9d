/*
 * Fetches video lists as YouTubeVideo arrays from XML feeds and search URLs, and caches the daily
 * top-50 feed in app-private files. Network reads go through openUrlStream with the session's user
 * agent, and each response is parsed by YouTubeVideoParser with a mapping that matches its feed.
 * Artist and playlist lookups fill blank titles from the artist. cacheTop50 writes the file that
 * the static readTop50Cache reads back, and both build the same name, so day and country must
 * match between the two calls.
 */
package com.pelvazo.common.twapi;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.http.UrlBuilder;
import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.twapi.parser.YouTubeVideoParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.InputSource;

public final class YouTubeSearchService {
	/**
	 * One parser reused by the instance methods; readTop50Cache builds its own because it is
	 * static.
	 */
	private YouTubeVideoParser parser;
	private UserSession2 session;
  

	public YouTubeSearchService(UserSession2 session) {
		this.parser = new YouTubeVideoParser();
		this.session = session;
	}


  /** 
   * Fetches the top videos of an artist. */
	 public final YouTubeVideo[] searchYouTube(String url) throws CommunicationException {
    try {
      // The argument is URL-encoded into the %1$s slot and is not used as a URL itself, e.g. Foo
      // Bar becomes Foo+Bar.
      String urlStr = String.format(ApiUrls.artistTop50XmlUrl, URLEncoder.encode(url, "UTF-8"));
      Log.infoTagged("MusicApp", "Searching youtube: "+urlStr.toString());

      InputStream is = openUrlStream(urlStr);
      
      YouTubeVideo[] out = this.parser.parse(is, YouTubeVideoParser.artistTop50Mapping);
      out = fillMissingTitles(out);
      return out;
    } catch (Exception e) {
    	Log.verboseTaggedWithThrowable("MusicApp", "Exception Caught", e);
    	throw new CommunicationException (e);
    }
  }
  
	/**
	 * Mutates the array in place and returns the same array, so every element must be non-null. A
	 * video whose title fails StringUtils.isNotEmpty takes its artist as its title.
	 */
	private YouTubeVideo[] fillMissingTitles(YouTubeVideo[] out) {
		// patch missing titles with artist
		for (int i = 0; i < out.length; i++) {
		  YouTubeVideo yv = out[i];
		  if (!StringUtils.isNotEmpty(yv.title)) {
		      yv.title = yv.artist; // assigning the artist to the title
		  }
		}
		return out;
	}
  
	public final YouTubeVideo[] fetchHotPlaylists(String url) throws CommunicationException {
		try {
			String urlStr = String.format(ApiUrls.hotPlaylistsXmlUrl, URLEncoder.encode(url, "UTF-8"));
			Log.infoTagged("MusicApp", "Searching youtube: "+urlStr.toString());
	
			InputStream is = openUrlStream(urlStr);
	      
			YouTubeVideo[] out = this.parser.parse(is, YouTubeVideoParser.playlistMapping);
			out = fillMissingTitles(out);			
			return out;
		}catch (Exception e) {
			Log.verboseTaggedWithThrowable("MusicApp", "Exception Caught", e);
			throw new CommunicationException (e);
		}
	}


public final void cacheTop50 (Context context, int day, String country) {
	InputStream responseStream = null;
	FileOutputStream fos = null;
	try {
		UrlBuilder builder = new UrlBuilder(ApiUrls.top50VideoXmlUrl)
				.addParam("days", day);
		
		if (StringUtils.isNotEmpty(country)) {
			builder.addParam("country", country);
		}
		
		Log.infoTagged("MusicApp", "Downloading top 50 cache:" + builder.toString());
		responseStream = HttpUtils.openStream(builder.toString(), session.getUserAgent());
		
		// File name example: day 7 with country US gives day_7_top50.xml_US, and a null country
		// gives the ALL suffix, matching readTop50Cache.
		fos = context.openFileOutput("day_" + day +"_top50.xml_"+( country == null? "ALL" : country), Context.MODE_PRIVATE);

		int read;
		byte[] buffer = new byte[128];
		// Copies in 128-byte chunks; read on a non-empty buffer returns 0 never and -1 at end of
		// stream, so the loop ends at end of stream.
		do {
			read = responseStream.read (buffer);
			if (read > 0) {
				fos.write (buffer, 0, read);
			}
		}while (read>0);
		
	
	}catch (Exception e) {
  	// Failures are only logged, so callers get no signal that caching did not happen.
  	Log.verboseTaggedWithThrowable("MusicApp", "Exception Caught", e);
	} finally {
		closeQuietly(fos);
		closeQuietly(responseStream);
	}
}  
	
	public final YouTubeVideo[] searchYouTubeVideos(String urlStr) throws CommunicationException {
	    try {
	    	Log.infoTagged("MusicApp", "Searching youtube: "+urlStr.toString());
			
	    	InputStream is = openUrlStream(urlStr);
	        
	        YouTubeVideo[] out = this.parser.parse(is, YouTubeVideoParser.searchMapping );
	        // An empty parse result becomes null rather than an empty array, so callers must check
	        // for null; unlike the other fetchers, titles are not filled in.
	        if (out.length > 0) {
	          return out;
	        }
	        return null;
	      } catch (Exception e) {
	      	Log.verboseTaggedWithThrowable("MusicApp", "Exception Caught", e);
	      	throw new CommunicationException();
	    	}
	} 
	
	// Just picks the top 50 xml file already on the device
	public static YouTubeVideo[] readTop50Cache(Context context, int day, String country) throws IOException {
		try {
		    Log.infoTagged("MusicApp", "Parsing top 50");
	
	    	if (country ==  null) {
	    		country = "ALL";
	    	}
	    	
			String fileName = "day_"+day+"_top50.xml_"+ country;
	    	File injectorFile = context.getFileStreamPath(fileName);
	        // The outer catch also catches this FileNotFoundException, so callers always receive
	        // the generic IOException.
	        if (!injectorFile.exists()) {
	        	throw new FileNotFoundException ("day_"+day+"_top50.xml not found.");
	        } 
	        
	        StringBuilder contents = new StringBuilder();
	        BufferedReader input = new BufferedReader(new FileReader(context.getFileStreamPath(fileName)));
	        try {
	            String line = null; //not declared within while loop
	            while (( line = input.readLine()) != null){
	              contents.append(line);
	              // Lines are rejoined with the platform separator, so the parser gets the file's
	              // text up to line endings.
	              contents.append(System.getProperty("line.separator"));
	            }
	         }finally {
	            input.close();
	         }
		        
	         YouTubeVideoParser videoParser = new YouTubeVideoParser();
	         InputSource is = new InputSource(new StringReader(contents.toString()));        
	         YouTubeVideo[] out = videoParser.parse( is, YouTubeVideoParser.top50Mapping );
	         if (out.length > 0) {
	        	 return out; 
	          }
	         return null;
	          
	     	}catch (Exception e) {
	      	Log.verboseTaggedWithThrowable("MusicApp", "Exception Caught", e);
	      	throw new IOException ("Could not parse top 50 file.");
	    	}
	}


	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			Log.verboseTaggedWithThrowable("MusicApp", "Exception Caught", e);
		}
	}

	/**
	 * All online reads share the session's user agent.
	 */
	private InputStream openUrlStream(String url) throws CommunicationException, ClientProtocolException, IOException {
		return HttpUtils.openStreamWithTimeouts(url, session.getUserAgent(), true);
	}
}
