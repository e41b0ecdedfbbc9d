/*
 * Turns an XML string into an array of YouTubeVideo objects, using android.sax listeners
 * registered on a "results" root. Each listener stores its element's text in one of the public
 * fields. When an item element closes, a new YouTubeVideo is built from those fields and added to
 * _videos, and the fields are reset before the next item. The name map passed to parse chooses the
 * element names used for items, artist and rating, so one parser can read several feed layouts.
 */
package com.pelvazo.lyricplayer.android.video;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class YouTubeSearchParser {
    public String video_hash;
    public String video_url;
    public String video_id;
    public String url_hq;
    public String url_lq;
    public String description;
    /**
     * Like the other public fields, this holds only the item now being parsed; it is overwritten
     * as each child element closes and reset when the item ends.
     */
    public String title = null;
    public String searchedArtist;
    public String searchedTitle;
    /**
     * -1 marks a value that was absent or could not be parsed; views, rating and seconds start at
     * -1 and are reset to it after each item.
     */
    public int views = -1;
    public float rating = -1;
    public int seconds = -1;
    public String thumbnailUrl;
    
    /**
     * The videos of the current parse; each parse clears it first.
     */
    private ArrayList<YouTubeVideo> _videos = new ArrayList<YouTubeVideo>();
    
    private static final String NAMESPACE = "";
    private static final String C_KEY_ITEM = "item";
    private static final String C_KEY_ARTIST = "artist";
    private static final String C_KEY_RATING = "rating";
    
    /**
     * Maps the logical keys C_KEY_ITEM, C_KEY_ARTIST and C_KEY_RATING to element names. Any map
     * passed to parse needs an entry for all three, because the lookups in parse read each key.
     */
    public static HashMap<String, String> cNamesMapDefault = new HashMap<String, String>();
    static {
        cNamesMapDefault.put(C_KEY_ITEM, "video");
        cNamesMapDefault.put(C_KEY_ARTIST, "searchArtist");
        cNamesMapDefault.put(C_KEY_RATING, "rating");
    }
    public static HashMap<String, String> cNamesMapHotPlaylists = new HashMap<String, String>();
    static {
        cNamesMapHotPlaylists.put(C_KEY_ITEM, "item");
        cNamesMapHotPlaylists.put(C_KEY_ARTIST, "artist");
        cNamesMapHotPlaylists.put(C_KEY_RATING, "rating");
    }    
    public static final HashMap<String, String> cNamesMapTop50ArtistSongs = new HashMap<String, String>();
    static {
        cNamesMapTop50ArtistSongs.put(C_KEY_ITEM, "song");
        cNamesMapTop50ArtistSongs.put(C_KEY_ARTIST, "artist");
        cNamesMapTop50ArtistSongs.put(C_KEY_RATING, "rating");
    }
    public static final HashMap<String, String> cNamesMapTop50Songs = new HashMap<String, String>();
    static {
        // The item element is also named "results" here, so items are results elements nested
        // directly inside the results root.
        cNamesMapTop50Songs.put(C_KEY_ITEM, "results");
        cNamesMapTop50Songs.put(C_KEY_ARTIST, "searchArtist");
        cNamesMapTop50Songs.put(C_KEY_RATING, "rating");
    }
    
    public YouTubeSearchParser() {}
    
    public YouTubeVideo[] parse(String xmlData, HashMap<String, String> cNamesMap) {

		// This sets a process-wide system property. XMLReaderFactory.createXMLReader() with no
		// arguments reads it to choose the SAX driver class.
		System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");	
		_videos.clear();
		
		// The document root must be a results element. Item elements are matched only as direct
		// children of it, so items nested deeper are ignored.
		RootElement root = new RootElement(NAMESPACE, "results");
		
		// Config Resource
		Element itemEntry = root.getChild(NAMESPACE, cNamesMap.get(C_KEY_ITEM));
		// Child elements are matched only directly inside an item element. Elements with the same
		// name elsewhere in the document fire no listener.
		Element titleEntry = itemEntry.getChild("title");
		Element descriptionEntry = itemEntry.getChild("description");
		Element viewsEntry = itemEntry.getChild("views");
		Element ratingEntry = itemEntry.getChild(cNamesMap.get(C_KEY_RATING));
		Element secondsEntry = itemEntry.getChild("seconds");
		Element videoIdEntry = itemEntry.getChild("video_id");
		Element thumbnailEntry = itemEntry.getChild("thumbnail");
		Element videoUrlEntry = itemEntry.getChild("url");
		Element videoHashEntry = itemEntry.getChild("video_hash");
		Element urlHighEntry = itemEntry.getChild("url_high");
		Element urlLowEntry = itemEntry.getChild("url_low");
		Element searchArtistEntry = itemEntry.getChild(cNamesMap.get(C_KEY_ARTIST));
		Element searchTitleEntry = itemEntry.getChild("searchTitle");
		
		titleEntry.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				title = body;
			}
		});
		
		descriptionEntry.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				description = body;
			}
		});
		
		// Missing or non-numeric text gives -1. For example, "1,234" makes Integer.parseInt throw,
		// so views becomes -1.
		viewsEntry.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if (body == null)
					views = -1;
				else
				    try {
				    	views = Integer.parseInt(body);
				    } catch (Exception e) {views = -1;}
			}
		});
		
		ratingEntry.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if (body == null)
					rating = -1;
				else
				    try {
				    	rating = Float.parseFloat(body);
				    } catch (Exception e) {rating = -1;}
			}
		});
		
		// Unlike views and rating, a present but unparsable value gives 0, not -1. If the element
		// is missing, seconds keeps the -1 from the previous reset.
		secondsEntry.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if (body == null)
					seconds = 0;
				else
				    try {
				    	seconds = Integer.parseInt(body);
				    } catch (Exception e) {seconds = 0;}
			}
		});
		
		searchArtistEntry.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				searchedArtist = body;
			}
		});
		
		searchTitleEntry.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				searchedTitle = body;
			}
		});
		
		videoIdEntry.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				video_id = body;
			}
		});
		
		thumbnailEntry.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				thumbnailUrl = body;
			}
		});
		
		videoUrlEntry.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				video_url = body;
			}
		});
		
		videoHashEntry.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				video_hash = body;
			}
		});
		
		urlHighEntry.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				url_hq = body;
			}
		});
		
		urlLowEntry.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				url_lq = body;
			}
		});
		
		// SAX reports a child's end before its parent's end, so by this point every child of the
		// item has written its field. A child missing from this item leaves its field at the reset
		// value.
		itemEntry.setEndElementListener(new EndElementListener() {
			public void end() {
				YouTubeVideo y = new YouTubeVideo();
				y.artist = searchedArtist;
				y.hq_url = url_hq;
				y.lq_url = url_lq;
				y.seconds = seconds;
				y.song_title = searchedTitle;
				y.stars = rating;
				y.thumb_url = thumbnailUrl;
				y.views = views;
				y.youtube_id = video_id;
				y.youtube_title = title;
				_videos.add(y);
				// The next item starts from the defaults, not from this item's values.
				title = searchedArtist = searchedTitle = video_id = thumbnailUrl = url_hq = url_lq = null;
				views = seconds = -1;
				rating = -1;
			}
		});

		// A parse error is rethrown as a RuntimeException, so no partial list is returned.
		try {
			// createXMLReader uses the driver class named in the property set at the top of parse.
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setContentHandler(root.getContentHandler());
			reader.parse(new InputSource(new StringReader(xmlData)));
		} catch (Exception e) {
			throw new RuntimeException("Sax Parsing Exception", e);
		}
		
		// toArray copies the list into a new array, so clearing _videos on the next parse does not
		// change an array already returned.
		return _videos.toArray(new YouTubeVideo[0]);
    }
    
    /**
     * Uses the default names, for XML such as <results><video>...</video></results> with the
     * artist in searchArtist.
     */
    public YouTubeVideo[] parse(String xmlData) {
    	return parse(xmlData, cNamesMapDefault);
    }
}
