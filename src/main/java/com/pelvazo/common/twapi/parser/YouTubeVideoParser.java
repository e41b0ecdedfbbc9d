/*
 * Fills a YouTubeVideo from the child elements of one video XML element, using SAX end-text
 * listeners. A caller passes the video element to appendElementsTo. The base class registers its
 * listeners first, then one listener is attached per child, and each writes into the object that
 * getResult() returns. The tag names for rating and artist come from the name map chosen at
 * construction, so feeds that spell those tags differently can share this parser. Numeric fields
 * fall back to a default when their text is missing or does not parse.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.twapi.ApiXmlParser;

import java.util.HashMap;

public class YouTubeVideoParser extends ApiXmlParser<YouTubeVideo> {

	/**
	 * Maps the keys "rating" and "artist" to the tag names that appendElementsTo looks for, so any
	 * map passed in must hold both keys.
	 */
	private HashMap<String, String> mNames;
	
	public YouTubeVideoParser() {
		this(YouTubeSearchParser.cNamesMapDefault);
	}
	
	public YouTubeVideoParser(HashMap<String, String> names) {
		mNames = names;
	}
	
	@Override
	protected YouTubeVideo createResultInstance() {
		return new YouTubeVideo();
	}
	
	@Override
	public void appendElementsTo(Element elVideo) {
		super.appendElementsTo(elVideo);
		
		// <title>
		elVideo.getChild(getNamespace(), "title").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				getResult().video_title = body;
			}
		});
		
		// <views>
		elVideo.getChild(getNamespace(), "views").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
			    // views stays -1 when the text is null or not a plain integer. For example,
			    // "1,234" makes parseInt throw, so the video gets -1 as its view count.
			    int views = -1;
                if (body != null) {
                    try {
                        views = Integer.parseInt(body);
                    } catch (Exception ex) {
                    }
                }
				getResult().views = views;
			}
		});
		
		// <rating>
		elVideo.getChild(getNamespace(), mNames.get("rating")).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
			    // Same fallback for rating: "4.5" gives 4.5f, while empty or malformed text leaves
			    // -1.
			    float rating = -1;
                if (body != null) {
                    try {
                        rating = Float.parseFloat(body);
                    } catch (Exception ex) {
                    }
                }
				getResult().stars = rating;
			}
		});
		
		// <seconds>
		elVideo.getChild(getNamespace(), "seconds").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
			    // Unlike views and rating, a missing or malformed duration gives 0, not -1.
			    int seconds = 0;
			    if (body != null) {
			        try {
			            seconds = Integer.parseInt(body);
			        } catch (Exception ex) {
			        }
			    }
				getResult().seconds = seconds;
			}
		});
		
		// <video_id>
		elVideo.getChild(getNamespace(), "video_id").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				getResult().video_id = body;
			}
		});

		// <thumbnail>
		elVideo.getChild(getNamespace(), "thumbnail").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				getResult().thumb_url = body;
			}
		});

		// <url_high>
		elVideo.getChild(getNamespace(), "url_high").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				getResult().hq_url = body;
			}
		});
		
		// <url_low>
		elVideo.getChild(getNamespace(), "url_low").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				getResult().lq_url = body;
			}
		});
		
		// <artist>
		elVideo.getChild(getNamespace(), mNames.get("artist")).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				getResult().artist = body;
			}
		});

		// <search_title />
		elVideo.getChild(getNamespace(), "search_title").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// The search title goes to song_title, a separate field from the video_title set
				// by the title element.
				getResult().song_title = body;
			}
		});
		
		// <search_artist />
		elVideo.getChild(getNamespace(), "search_artist").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Writes the same artist field as the artist element, so when both occur, the one
				// that ends later in the document decides the value.
				getResult().artist = body;
			}
		});
	}
}
