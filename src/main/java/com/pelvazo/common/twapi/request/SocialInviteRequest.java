/*
 * Invites friends through one social provider. The provider is fixed at construction and
 * recipients are added before the call. executeRequest joins their ids into one comma-separated
 * recipients parameter next to a provider-name=true flag, then runs the call synchronously with
 * the standard parser.
 */
package com.pelvazo.common.twapi.request;

import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.gigya.Friend;
import com.pelvazo.common.twapi.ApiStdParser;
import com.pelvazo.common.twapi.ApiStdRequest;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

public class SocialInviteRequest extends ApiStdRequest {

	/**
	 * Shared with callers through getRecipients, so changes made there alter what the next
	 * executeRequest sends.
	 */
	private List<Friend> mRecipients = new ArrayList<Friend>();
	private SocialProvider mProvider;
	
	public SocialInviteRequest(final PelvaZoProtocol protocol, final SocialProvider provider) {
		super(protocol);
		
		if (provider == null) {
			throw new IllegalArgumentException("Must specify a provider");
		}
		
		mProvider = provider;
	}
	
	
	/**
	 * The friend is added as given; a null friend is not rejected here but fails with a
	 * NullPointerException when executeRequest reads it.
	 */
	public SocialInviteRequest(final PelvaZoProtocol protocol, final SocialProvider provider, Friend friend) {
		super(protocol);
		
		if (provider == null) {
			throw new IllegalArgumentException("Must specify a provider");
		}
		
		mProvider = provider;
		
		mRecipients.add(friend);
	}
	
	
	public void addRecipients(Collection<Friend> toAdd) {
		mRecipients.addAll(toAdd);
	}
	
	/**
	 * Mutable list.
	 */
	public List<Friend> getRecipients() {
		return mRecipients;
	}
	
	public ApiStdResult executeRequest() throws IOException, SAXException,
			CommunicationException, OAuthTokenInvalidException {
		
		final SecureUrlBuilder b = createUrlBuilder(UrlServiceApi.API_URL_SOCIAL_INVITE);
		b.append(mProvider.getName(), "true");
		
		
		final StringBuffer buf = new StringBuffer();
		final Iterator<Friend> iter = mRecipients.iterator();
		while (iter.hasNext()) {
			final Friend f = iter.next();
			// For each friend the provider-specific identity is used first and the Gigya UID
			// second; a friend with neither is left out of the list.
			Friend.NetworkIdentitiy identity = f.getIdentityFor(mProvider);
			if (identity != null) {
				buf.append(identity.getId());
				// A comma is added only when more recipients follow. If those later recipients
				// have no usable id, the trailing comma is removed after the loop.
				if (iter.hasNext()) {
					buf.append(',');
				}
			} else if (StringUtils.hasChars(f.getGigyaUID())) {
				buf.append(f.getGigyaUID());
				if (iter.hasNext()) {
					buf.append(',');
				}
			}
		}
		
		// Worked example: ids 7, none, 9 give "7,9" directly, while ids 7, 9, none give "7,9," and
		// this trim makes it "7,9". With no usable ids the parameter is sent as an empty string.
		if (buf.length() > 0 && buf.charAt(buf.length() - 1) == ',') {
			buf.setLength(buf.length() - 1);
		}
		
		b.append("recipients", buf.toString());
		
		final ApiStdResult result = (ApiStdResult) executeRequest(b, new ApiStdParser());
		return result;
	}

}
