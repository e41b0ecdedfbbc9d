/*
 * Reads a search or playlist XML document into an array of YouTubeVideo, using android.sax
 * listeners built anew on each parse call. A names map picks the element names for the entry, the
 * artist and the rating, so one listener set serves several feed layouts, and the four public maps
 * are preset layouts. Child listeners store text in the public fields. The entry's end listener
 * then copies them into a new YouTubeVideo and resets them, and the collected list is returned as
 * an array once the reader finishes.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.model.YouTubeVideo;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Parses a video search result XML with a <results> root into YouTubeVideo objects. The public
 * fields hold the values of the entry being read and are reset after each entry, so an entry
 * missing an element gets the default value.
 */
public class YouTubeSearchParser {
    /**
     * With an empty namespace, the root and entry match only elements that have no namespace URI.
     */
    private static final String NAMESPACE = "";
    
    /**
     * Keys into a names map. The values stored under them are the element names that parse
     * actually looks up.
     */
    static final String C_KEY_ITEM = "item";
    static final String C_KEY_ARTIST = "artist";
    static final String C_KEY_RATING = "rating";
    
    // names map
    public static HashMap<String, String> cNamesMapDefault = new HashMap<String, String>();
    public static HashMap<String, String> cNamesMapHotPlaylists = new HashMap<String, String>();
    public static final HashMap<String, String> cNamesMapTop50ArtistSongs = new HashMap<String, String>();
    public static final HashMap<String, String> cNamesMapTop50Songs = new HashMap<String, String>();
    
    static {
    	// Default layout: entries are video elements, and the artist comes from searchArtist.
    	cNamesMapDefault.put(C_KEY_ITEM, "video");
    	cNamesMapDefault.put(C_KEY_ARTIST, "searchArtist");
    	cNamesMapDefault.put(C_KEY_RATING, "rating");
    	
    	cNamesMapHotPlaylists.put(C_KEY_ITEM, "item");
    	cNamesMapHotPlaylists.put(C_KEY_ARTIST, "artist");
    	cNamesMapHotPlaylists.put(C_KEY_RATING, "rating");
    	
    	cNamesMapTop50ArtistSongs.put(C_KEY_ITEM, "song");
    	cNamesMapTop50ArtistSongs.put(C_KEY_ARTIST, "artist");
    	cNamesMapTop50ArtistSongs.put(C_KEY_RATING, "rating");
    	
    	// With this map each entry is itself a results element, nested inside the results root.
    	cNamesMapTop50Songs.put(C_KEY_ITEM, "results");
    	cNamesMapTop50Songs.put(C_KEY_ARTIST, "searchArtist");
    	cNamesMapTop50Songs.put(C_KEY_RATING, "rating");    	
    }
    
    public String title = null;
    public String description;
    /**
     * -1 marks a value the entry did not supply. The entry end listener restores these same
     * defaults after every entry.
     */
    public int views=-1;
    public float rating = -1f;
    public int seconds=-1;
    public String searchedArtist;
    public String searchedTitle;
    public String video_id;
    public String thumbnailUrl;
    public String video_url;
    public String video_hash;
    public String url_hq;
    public String url_lq;

    
    /**
     * The videos of the current parse; each parse clears it first.
     */
    private ArrayList<YouTubeVideo> _videos;
    
    public YouTubeSearchParser() {
        _videos = new ArrayList<YouTubeVideo>();
    }

    /**
     * Uses the default layout, so entries are video elements.
     */
    public YouTubeVideo[] parse(InputStream xmlData) {
    	return parse(xmlData, cNamesMapDefault);
    }
    
    public YouTubeVideo[] parse(InputStream xmlData, HashMap<String, String> pNamesMap) {
        return parse(new InputSource(xmlData), pNamesMap);
    }
    
    /**
     * The string is read as characters through a StringReader, so the parser receives
     * already-decoded text.
     */
    public YouTubeVideo[] parse(String xmlData, HashMap<String, String> pNamesMap) {
        return parse(new InputSource(new StringReader(xmlData)), pNamesMap);
    }
    
    public YouTubeVideo[] parse(InputSource xmlData, HashMap<String, String> pNamesMap)
    {
    	// Must be set before XMLReaderFactory.createXMLReader below, which reads this property to
    	// choose the SAX driver. The setting applies to the whole process, not just this parser.
    	System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");	
    	// Drops results from an earlier call on this instance, so the returned array holds only
    	// this document's entries.
    	_videos.clear();
        RootElement root = new RootElement(NAMESPACE, "results");
        
        // Children of the entry use names fixed in code, except rating and the artist, which come
        // from the map.
        Element entry    = root.getChild(NAMESPACE, pNamesMap.get(C_KEY_ITEM));
        Element title    = entry.getChild("title");
        Element description    = entry.getChild("description");
        Element views    = entry.getChild("views");
        Element rating   = entry.getChild(pNamesMap.get(C_KEY_RATING));
        Element seconds  = entry.getChild("seconds");
        Element video_id = entry.getChild("video_id");
        Element thumbnail = entry.getChild("thumbnail");
        Element url = entry.getChild("url");
        Element video_hash = entry.getChild("video_hash");
        Element url_high = entry.getChild("url_high");
        Element url_low = entry.getChild("url_low");
        Element searchArtist = entry.getChild(pNamesMap.get(C_KEY_ARTIST));
        Element searchTitle  = entry.getChild("searchTitle");
        
        
        title.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                YouTubeSearchParser.this.title = body;
            }
        });        
        
        description.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                YouTubeSearchParser.this.description = body;
            }
        });
        
        views.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	// A non-numeric views text such as "1,234" leaves -1.
            	if(body==null)
            		YouTubeSearchParser.this.views = -1;
            	else {
            		try {
            			YouTubeSearchParser.this.views = Integer.parseInt(body);
            		}
            		catch(Exception e) {
            			YouTubeSearchParser.this.views = -1;
            		}
            	}
            }
        });        

        
        rating.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	if(body==null)
            		YouTubeSearchParser.this.rating = -1.0f;
            	else {
            		try {
            			YouTubeSearchParser.this.rating = Float.parseFloat(body);
            		}
            		catch(Exception e) {
            			YouTubeSearchParser.this.rating = -1f;
            		}
            	}
            }
        });
        
        
        seconds.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	// Unlike views and rating, a present but unparsable seconds value gives 0. An
            	// entry with no seconds element keeps -1 from the reset, so an empty seconds
            	// element yields 0 while a missing one yields -1.
            	if(body==null)
            		YouTubeSearchParser.this.seconds = 0;
            	else {
            		try {
            			YouTubeSearchParser.this.seconds = Integer.parseInt(body);
            		}
            		catch(Exception e) {
            			YouTubeSearchParser.this.seconds = 0;
            		}
            	}
            }
        });  
       
        
        searchArtist.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                YouTubeSearchParser.this.searchedArtist = body;
            }
        });        
 
        
        searchTitle.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                YouTubeSearchParser.this.searchedTitle = body;
            }
        });  
        
        
        video_id.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                YouTubeSearchParser.this.video_id = body;
            }
        });  
        
        
        thumbnail.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                YouTubeSearchParser.this.thumbnailUrl = body;
            }
        });   
        
        
        url.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                YouTubeSearchParser.this.video_url = body;
            }
        }); 
        
        
        video_hash.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                YouTubeSearchParser.this.video_hash = body;
            }
        }); 
        
        
        url_high.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                YouTubeSearchParser.this.url_hq = body;
            }
        }); 
        
        
        url_low.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                YouTubeSearchParser.this.url_lq = body;
            }
        }); 
        
        // Runs after all children of one entry have ended, so the fields hold that entry's values.
        // Ten of them are copied into the video.
        entry.setEndElementListener(new EndElementListener() {
            public void end() {
                YouTubeVideo y = new YouTubeVideo();
                y.artist = YouTubeSearchParser.this.searchedArtist;
                y.hq_url = YouTubeSearchParser.this.url_hq;
                y.lq_url = YouTubeSearchParser.this.url_lq;
                y.seconds = YouTubeSearchParser.this.seconds;
                y.song_title = YouTubeSearchParser.this.searchedTitle;
                y.stars = YouTubeSearchParser.this.rating;
                y.thumb_url = YouTubeSearchParser.this.thumbnailUrl;
                y.views = YouTubeSearchParser.this.views;
                y.video_id = YouTubeSearchParser.this.video_id;
                y.video_title = YouTubeSearchParser.this.title;
                YouTubeSearchParser.this._videos.add(y);
                // Reset so the next entry starts from the defaults. Without this, a missing
                // element would inherit the previous entry's value, e.g. a second entry without
                // rating would repeat the first entry's stars.
                YouTubeSearchParser.this.title = null;
                YouTubeSearchParser.this.description = null;
                YouTubeSearchParser.this.views = -1;
                YouTubeSearchParser.this.rating = -1f;
                YouTubeSearchParser.this.seconds = -1;
                YouTubeSearchParser.this.searchedArtist = null;
                YouTubeSearchParser.this.searchedTitle = null;
                YouTubeSearchParser.this.video_id = null;
                YouTubeSearchParser.this.thumbnailUrl = null;
                YouTubeSearchParser.this.video_url = null;
                YouTubeSearchParser.this.video_hash = null;
                YouTubeSearchParser.this.url_hq = null;
                YouTubeSearchParser.this.url_lq = null;
            }
        }); 
 
        // Any parse or I/O error is rethrown as a RuntimeException, so a truncated response
        // fails instead of giving a partial array.
        try {
            XMLReader reader = XMLReaderFactory.createXMLReader();
            // The root's content handler dispatches the reader's events to the listeners set up
            // above.
            reader.setContentHandler(root.getContentHandler());
            reader.parse(xmlData);
        } 
        catch(Exception e) {
            throw new RuntimeException("Sax Parsing Exception", e);
        }
        
        // Copies the list into an array sized to the entry count. A document with no entries gives
        // a zero-length array.
        return _videos.toArray(new YouTubeVideo[0]);
    }
}
