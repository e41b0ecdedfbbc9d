/*
 * Sends one request to the flag-song-play URL for a single sid, with the extra parameter f fixed
 * at 1, and returns the standard result parsed by StdResultParser. The sid is set at construction,
 * and fetch passes on the I/O, parsing, communication and token errors it meets.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.StdResultParser;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.VoidApiRequest;

import java.io.IOException;

import org.xml.sax.SAXException;

public final class SongboxStatusRequest extends VoidApiRequest {

	private String sid;

	public SongboxStatusRequest(UserSession2 session, String sid) {
		super(session);
		
		this.sid = sid;
	}

	public final ApiStdResult fetch() throws IOException, SAXException,
	CommunicationException, OAuthTokenInvalidException {
		
		SecureUrl srq = buildRequest(ApiUrls.flagSongPlayUrl);
		srq.addParam("sid", sid);
		srq.addParam("f", "1");

		StdResultParser parser = new StdResultParser();
		return (ApiStdResult) executeSecureUrl(srq, parser);
	}
}
