/*
 * Following and unfollowing under the names the listener screens call: a FollowRequest whose
 * setFollow follows and deleteFollow unfollows, each for the given user and the user to follow.
 */
package com.pelvazo.common.twapi.request;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.PelvaZoProtocol;

import java.io.IOException;

import org.xml.sax.SAXException;

public class FollowUserRequest extends FollowRequest {

    public FollowUserRequest(PelvaZoProtocol protocol) {
        super(protocol);
    }

    public ApiStdResult setFollow(String userUuid, String followUuid) throws IOException, SAXException,
            CommunicationException, OAuthTokenInvalidException {
        return followUser(userUuid, followUuid);
    }

    public ApiStdResult deleteFollow(String userUuid, String followUuid) throws IOException, SAXException,
            CommunicationException, OAuthTokenInvalidException {
        return unfollowUser(userUuid, followUuid);
    }
}
