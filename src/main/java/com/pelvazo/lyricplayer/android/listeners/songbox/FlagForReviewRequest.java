/*
 * Flags one songbox history entry for review. The constructor stores the history id.
 * executeRequest sends it as the "sid" parameter, together with a fixed "f" value of "1", to the
 * flag-for-review URL and parses the reply with the standard parser.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiStdParser;
import com.pelvazo.common.twapi.ApiStdRequest;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Flags a songbox history entry for review.
 */
public class FlagForReviewRequest extends ApiStdRequest {
	private String mHistoryId;

	public FlagForReviewRequest(PelvaZoProtocol protocol, String historyId) {
		super(protocol);

		mHistoryId 	= historyId;
	}
	
	/**
	 * Network, XML-parsing, communication and OAuth-token failures are not caught here and pass to
	 * the caller.
	 */
	public ApiStdResult executeRequest() 
		throws IOException, SAXException, CommunicationException, OAuthTokenInvalidException {

		SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_FLAG_FOR_REVIEW);
    	
		url.append("sid", mHistoryId);
        url.append("f", "1");

        return (ApiStdResult) executeRequest(url, new ApiStdParser());
	}
}
