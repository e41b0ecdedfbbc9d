/*
 * Follows or unfollows another user through the following API endpoint. followUser and
 * unfollowUser differ only in the type value, "set" or "delete", that they pass to the shared
 * private builder. That builder appends uuid, follow_uuid and type and parses the reply with an
 * ApiStdParser. Failures surface as the declared IO, SAX, communication or token exceptions.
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
 * Provides follow interface
 * 
 *      type= set or delete
 *      uuid= # the current user
 *      follow_uuid= # the user being followed
 *
 */
public class FollowRequest extends ApiStdRequest {

    public FollowRequest(PelvaZoProtocol twProtocol) {
        super(twProtocol);
    }

    public ApiStdResult followUser(String currentUserUuid, String toFollowUuid)
    throws IOException, CommunicationException, SAXException, OAuthTokenInvalidException {
        return execFollowAction(currentUserUuid, toFollowUuid, "set");
    }
    
    public ApiStdResult unfollowUser(String currentUserUuid, String toUnfollowUuid)
    throws IOException, CommunicationException,SAXException, OAuthTokenInvalidException {
        return execFollowAction(currentUserUuid, toUnfollowUuid, "delete");
    }
    
    /**
     * followingUuid is the target user for both actions. followAction is sent unchanged as type,
     * so only values the endpoint accepts should be passed.
     */
    private ApiStdResult execFollowAction(String currentUserUuid, String followingUuid, String followAction)
    throws IOException, SAXException, CommunicationException, OAuthTokenInvalidException {
        SecureUrlBuilder secureUrlBuilder = createUrlBuilder(UrlServiceApi.API_URL_FOLLOWING);
        secureUrlBuilder.append("uuid", currentUserUuid);
        secureUrlBuilder.append("follow_uuid", followingUuid);
        secureUrlBuilder.append("type", followAction);
        // Casts the generic result from executeRequest to ApiStdResult, which depends on
        // ApiStdParser producing that type.
        ApiStdResult result = (ApiStdResult) executeRequest(secureUrlBuilder, new ApiStdParser());
        return result;
    }
}
