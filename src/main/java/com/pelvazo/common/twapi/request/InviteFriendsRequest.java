/*
 * An invitation of one friend through a social network, as the friend finder sends it: the
 * SocialInviteRequest for that friend, run with send.
 */
package com.pelvazo.common.twapi.request;

import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.gigya.Friend;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.PelvaZoProtocol;

import java.io.IOException;

import org.xml.sax.SAXException;

public class InviteFriendsRequest extends SocialInviteRequest {

	public InviteFriendsRequest(PelvaZoProtocol protocol, SocialProvider provider, Friend friend) {
		super(protocol, provider, friend);
	}

	public ApiStdResult send() throws IOException, SAXException, CommunicationException,
			OAuthTokenInvalidException {
		return executeRequest();
	}
}
