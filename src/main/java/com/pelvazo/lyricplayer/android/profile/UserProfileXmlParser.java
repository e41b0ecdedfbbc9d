/*
 * Turns a profile response stream into a ListenerProfileInfo using Android's SAX element tree.
 * parse registers a listener for each expected path under response, runs an XMLReader over the
 * stream, then copies the collected top artists and songs into the result. The listeners write
 * into the instance fields as elements open and close, so one instance should run one parse at a
 * time.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.model.ListenerProfileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class UserProfileXmlParser {
	private ListenerProfileInfo mResponse = null;
	private ArrayList<String> mTopArtistsArray = null;
	private ArrayList<ListenerSong> mTopSongsArray = null;
	private ListenerSong mCurrentTopSong = null;

    private static final String NAMESPACE = "";
    
    private void reset() {
    	// Sets the process-wide default SAX driver before XMLReaderFactory.createXMLReader is
    	// called below, and starts a new result object for this parse.
    	System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
		mResponse = new ListenerProfileInfo();
		mTopArtistsArray = null;
		mTopSongsArray = null;
		mCurrentTopSong = null;
    }
    
    public ListenerProfileInfo parse(InputStream xmlData)
			throws IOException, SAXException {
    	reset();
    	
		RootElement root = new RootElement(NAMESPACE, "response");
		root.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				try {
					// parseBoolean gives true only for "true" in any letter case, so a missing
					// success attribute counts as false.
					mResponse.setLoadSuccess(Boolean.parseBoolean(attributes.getValue("success")));
				} catch (NumberFormatException e) {
					mResponse.setLoadSuccess(false);
				}
			}
			
		});
		
		root.getChild("handle").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mResponse.setUserName(body);
			}
		});

		root.getChild("user_thumb").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mResponse.setThumbnailUrl(body);
			}
		});
		
		root.getChild("profile_note").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mResponse.setPersonalMessage(body);
			}
		});
		
		
		// The country, region and city listeners assign fields on the object that getLocation
		// returns, rather than setting a new location.
		Element location = root.getChild("location");
		
		location.getChild("country").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mResponse.getLocation().country=body;
			}
		});

		location.getChild("region").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mResponse.getLocation().region=body;
			}
		});

		location.getChild("city").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mResponse.getLocation().city=body;
			}
		});
		
		root.getChild("total_plays").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					// Text that is not a number falls back to 0; an empty element gives "" and
					// lands here too. The same holds for fans and muses.
					mResponse.setRecentPlaysCnt(Integer.parseInt(body));
				} catch (NumberFormatException e) {
					mResponse.setRecentPlaysCnt(0);
				}
			
			}
		});
		
		root.getChild("fans").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					mResponse.setFansCount(Integer.parseInt(body));
				} catch (NumberFormatException e) {
					mResponse.setFansCount(0);
				}
			
			}
		});
		
		root.getChild("muses").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					mResponse.setMusesCount(Integer.parseInt(body));
				} catch (NumberFormatException e) {
					mResponse.setMusesCount(0);
				}
			
			}
		});
		
		
		root.getChild("is_muse").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					// A missing or non-"true" body gives false, as for is_fan below.
					mResponse.setMuseFlag(Boolean.parseBoolean(body));
				} catch (NumberFormatException e) {
					mResponse.setMuseFlag(false);
				}
			}
		});
		root.getChild("is_fan").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					mResponse.setFanFlag(Boolean.parseBoolean(body));
				} catch (NumberFormatException e) {
					mResponse.setFanFlag(false);
				}
			}
		});

		Element topArtists = root.getChild("top_artists");
		topArtists.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// The list is created when top_artists opens, so artist entries are collected only
				// inside that element; 5 is just the starting capacity.
				mTopArtistsArray = new ArrayList<String>(5);
			}
		});
		Element artist = topArtists.getChild("artist");
		artist.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mTopArtistsArray.add(body);
			}
		});
		
		
		Element topSongs = root.getChild("top_songs");
		topSongs.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Created when top_songs opens; 10 is just the starting capacity.
				mTopSongsArray = new ArrayList<ListenerSong>(10);
			}
		});
		Element song = topSongs.getChild("song");
		song.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Each song element starts a new ListenerSong. Its name and album_art children
				// fill it, and its end tag appends it and clears the reference.
				mCurrentTopSong = new ListenerSong();
			}
		});
		Element name = song.getChild("name");
		name.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				// Artist, title and count come from attributes of name, not its text. Missing
				// artist or title give null, and a missing or non-numeric count becomes 0, since
				// parseInt(null) also throws NumberFormatException.
				mCurrentTopSong.artist = attributes.getValue("artist");
				mCurrentTopSong.title  = attributes.getValue("title");
				try {
					mCurrentTopSong.playsCount = Integer.parseInt(attributes.getValue("count"));
				} catch(NumberFormatException e) {
					mCurrentTopSong.playsCount = 0;
				}
			}
		});
		song.getChild("album_art").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mCurrentTopSong.albumArtUrl = body;
			}
		});
		song.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mTopSongsArray.add(mCurrentTopSong);
				mCurrentTopSong=null;
			}
		});

		try
		{	
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setContentHandler(root.getContentHandler());
			InputSource aSource = new InputSource(xmlData);
		    reader.parse(aSource);

		} catch(Exception e)
		{
			mResponse.setLoadSuccess(false);
			
		} finally {
			// The stream is closed here in every case, so callers cannot reuse it after parse.
			if(xmlData != null) {
				try { xmlData.close(); } catch(Exception e) {}
			}
		}
		
		// Copies the artists into an array. An absent or empty list leaves the result's top
		// artists unset; top songs below follow the same rule.
		if(mTopArtistsArray!= null && !mTopArtistsArray.isEmpty()) {
			String[] array = new String[mTopArtistsArray.size()];
			for(int i=0; i<mTopArtistsArray.size(); i++) {
				array[i] = mTopArtistsArray.get(i);
			}
			mResponse.setTopArtists(array);
		}
		if(mTopSongsArray != null && !mTopSongsArray.isEmpty()) {
			// The song list is handed over as is, not copied.
			mResponse.setTopSongs(mTopSongsArray);
		}
		
		return mResponse;
	}
}
