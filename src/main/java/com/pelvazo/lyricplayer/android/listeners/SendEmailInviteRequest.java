/*
 * Builds and sends a request asking the server to email an invite from one address to another for
 * the given user. The constructor only stores the two addresses. execute checks them, then appends
 * them and the user's uuid to the friend-finder URL made by the base class's createUrlBuilder. It
 * logs the final URL and returns whatever the inherited executeRequest parses from the response
 * with the caller's parser.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.discover.APIException;
import com.pelvazo.common.discover.ApiRequest;
import com.pelvazo.common.discover.SimpleApiResult;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;

import java.io.IOException;

import org.xml.sax.SAXException;

public class SendEmailInviteRequest extends ApiRequest<SimpleApiResult> {

	public static final String LOG_PREFIX = "SendEmailInviteRequest: ";
	
	private String mToEmail;
	private String mFromEmail;
	
	public SendEmailInviteRequest(String toEmail, String fromEmail, PelvaZoUser user, String apiKey, String apiSecret) {
		super(user, apiKey, apiSecret);
		mToEmail = toEmail;
		mFromEmail = fromEmail;
	}

	public SimpleApiResult execute(SimpleApiResult.XMLParser parser) throws APIException, IOException, SAXException, CommunicationException {
		
		// Fails with IllegalArgumentException if either address is null or has no characters per
		// StringUtils.hasChars; this happens before any URL is built or request sent.
		if(!StringUtils.hasChars(mToEmail) || !StringUtils.hasChars(mFromEmail)) {
			throw new IllegalArgumentException("User \"to\" or \"from\" email is blank");
		}
				
		SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_FRIEND_FINDER);
		url.append("type", "email")
			.append("recipient", mToEmail)
			.append("uuid", getUser().getUuid())
			.append("user", mFromEmail);
		
		Log.d(LOG_PREFIX + "Querying " + url.toString());
		return executeRequest(url, parser);
	}

}
