/*
 * Requests lyrics for one song with a GET and parses the reply with LyricXMLParser. The artist,
 * title, album, device, lyrics version and language come from a LyricsRequest. The user id and the
 * location are added only when present.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.LyricsRequest;
import com.pelvazo.common.twapi.parser.LyricXMLParser;

public class LyricXMLTask extends AbstractNetworkTaskTWXML<Lyric> {
	private LyricsRequest mRequest;
	
	public LyricXMLTask(LyricsRequest request, NetworkDataHandler<Lyric> listener, PelvaZoProtocol protocol) {
		super(listener, protocol);
		mRequest = request;
	}
	
	@Override
	protected void appendParameters(SecureUrlBuilder urlBuilder) {
		PelvaZoProtocol protocol = getProtocol();

		String uuid = protocol.getUserUuid();
		// Only a uuid that passes hasChars is sent as user.
		if(StringUtils.hasChars(uuid)) {
			urlBuilder.append("user", uuid);
		}
		

		urlBuilder.append("artist", mRequest.getArtist());
		urlBuilder.append("title", mRequest.getTitle());
		urlBuilder.append("album", mRequest.getAlbum());
		urlBuilder.append("device", mRequest.getDeviceId());
		urlBuilder.append("ver", mRequest.getLyricsVersion());
		urlBuilder.append("lang", mRequest.getLanguageCode());
		// Both coordinates must be non-zero, so a latitude or longitude of exactly 0 drops the
		// whole location.
		if (mRequest.getLatitude() != 0 && mRequest.getLongitude()!= 0){
			urlBuilder.append("lat", mRequest.getLatitude()+"");
			urlBuilder.append("long", mRequest.getLongitude()+"");
		}
		 // build the query URL from pieces ...
    	String strURL = urlBuilder.getSecureUrl();
        // The built URL is used here only for this verbose log line.
        Log.v("Fetching lyrics: " + strURL);
	}

	@Override
	protected REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}

	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_GET_LYRIC;
	}

	@Override
	protected ApiXmlRootParser<Lyric> getParser() {
		return new LyricXMLParser();
	}
}
