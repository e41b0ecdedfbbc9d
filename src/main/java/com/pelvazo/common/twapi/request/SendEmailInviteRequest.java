/*
 * Sends an email invitation through the friend-finder endpoint. The constructor stores the
 * recipient and sender addresses. execute checks both, adds them with the current user's UUID and
 * type=email, logs the URL and runs the call synchronously with the standard parser.
 */
package com.pelvazo.common.twapi.request;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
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

public class SendEmailInviteRequest extends ApiStdRequest {
	public static final String LOG_PREFIX = "SendEmailInviteRequest: ";

	private String mToEmail;
	private String mFromEmail;
	
	public SendEmailInviteRequest(final PelvaZoProtocol protocol, final String toEmail, final String fromEmail) {
		super(protocol);
		
		mToEmail = toEmail;
		mFromEmail = fromEmail;
	}
		
	
	/**
	 * Both addresses must contain characters; a null or blank one throws the unchecked
	 * IllegalArgumentException before any URL is built or request sent.
	 */
	public ApiStdResult execute() throws IOException, SAXException, CommunicationException, OAuthTokenInvalidException {
		if (!StringUtils.hasChars(mToEmail) || !StringUtils.hasChars(mFromEmail)) {
			throw new IllegalArgumentException("User \"to\" or \"from\" email is blank");
		}
		
		SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_FRIEND_FINDER);
		url.append("type", "email")
			.append("recipient", mToEmail)
			.append("uuid", getUuid())
			.append("user", mFromEmail);
		
		// The logged URL includes both email addresses.
		Log.d(LOG_PREFIX + "Querying " + url.toString());
		
		ApiStdResult result = (ApiStdResult) executeRequest(url, new ApiStdParser());
		
		return result;
	}

}
