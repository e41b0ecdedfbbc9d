/*
 * Fetches the user's contacts from one or more social providers. Callers fill the provider set,
 * through the public field or the live set returned by getProviders, before calling execute.
 * execute turns each provider into a name=true parameter and parses the reply with
 * SocialContactsParser.
 */
package com.pelvazo.common.twapi.request;

import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiRequest;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.SocialContactsResult;
import com.pelvazo.common.twapi.parser.SocialContactsParser;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.SAXException;

public class SocialContactsRequest extends ApiRequest<SocialContactsResult> {
	
	/**
	 * HashSet keeps one entry per provider and no order, so the order of parameters in the URL can
	 * vary between runs.
	 */
	public Set<SocialProvider> mProviders = new HashSet<SocialProvider>();
	
	public SocialContactsRequest(PelvaZoProtocol protocol) {
		super(protocol);
	}

	
	public Set<SocialProvider> getProviders() {
		return mProviders;
	}
	

	public ApiResult<SocialContactsResult> execute() 
			throws IllegalStateException, IOException, CommunicationException, SAXException, OAuthTokenInvalidException {
		
		// With no providers nothing is sent: an error is logged and null is returned, so callers
		// must check for null as well as for a failed result.
		if (!mProviders.isEmpty()) {
			final SecureUrlBuilder b = createUrlBuilder(UrlServiceApi.API_URL_SOCIAL_CONTACTS);
			for (SocialProvider p : mProviders) {
				// A null in the set is skipped with a warning; if every entry is null, the request
				// still goes out with no provider flags.
				if (p == null) { 
					Log.w("GetSocialContactsRequest: A null provider was found.  Are you sure you're using the right provider name?");
					continue;
				}
				b.append(p.getName(), "true");
			}
			
			ApiResult<SocialContactsResult> result = executeRequest(b, new SocialContactsParser());
			return result;
		} else {
			Log.e("GetSocialContactsRequest: You must provide at least one provider");
			return null;
		}
	}

}
