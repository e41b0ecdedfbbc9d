/*
 * Builds a reshare call by adding the given user UUID and share id to the reshare endpoint URL. It
 * then runs the call through the inherited executeRequest with the standard parser and returns the
 * parsed result on the calling thread.
 */
package com.pelvazo.common.twapi.request;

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
 *  This takes a user's UUID and the ID of the thing they 
 *  want to share and synchronously shares it.
 */
public class ReshareSongRequest extends ApiStdRequest {

	public ReshareSongRequest(PelvaZoProtocol protocol) {
		super(protocol);
	}
	
	/**
	 * The UUID comes from the caller rather than from the protocol, so the reshare is made for
	 * whichever user the caller names.
	 */
	public ApiStdResult reshareSong(final String userUuid, final String shareId) 
			throws IllegalStateException, IOException, CommunicationException, SAXException, OAuthTokenInvalidException {
		
		final SecureUrlBuilder params = createUrlBuilder(UrlServiceApi.API_URL_RESHARE_SONG);
		
		params.append("uuid", userUuid);
		params.append("share_id", shareId);
		
		final ApiStdResult result = (ApiStdResult) executeRequest(params, new ApiStdParser());

		return result;
	}
}
