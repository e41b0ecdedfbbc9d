/*
 * Sends follow and unfollow actions for a pair of users to the following endpoint. Both public
 * methods go through execFollowAction, and the only difference is the type value, set or delete.
 * Once the request returns, the cached results of the profile popup and song inbox requests are
 * invalidated, so later calls fetch data that a follow change may have altered.
 */
package com.pelvazo.common.discover;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;

import org.xml.sax.SAXException;

/**
 * Encapsulates follow and unfollow actions over the API.
 *
 */
public class FollowRequest extends ApiRequest<SimpleApiResult> {

    /**
     * Create a new instance of the request.
     *
     * @param user User we are operating on behalf of.
     * @param consumerKey API key.
     * @param consumerSecret API secret.
     */
    public FollowRequest(PelvaZoUser user, String consumerKey, String consumerSecret) {
        super(user, consumerKey, consumerSecret);
    }

    public SimpleApiResult followUser(String followerUuid, String followedUuid) throws Exception, SAXException {
        return execFollowAction(followerUuid, followedUuid, "set");
    }

    public SimpleApiResult unfollowUser(String followerUuid, String followingUuid) throws Exception, SAXException {
        return execFollowAction(followerUuid, followingUuid, "delete");
    }

    /**
     * If executeRequest throws, the method exits before the invalidation, so the caches are
     * cleared only after a request that returned a result.
     */
    private SimpleApiResult execFollowAction(String followerUuid, String followedUuid, String action)
            throws CommunicationException, Exception {
        SecureUrlBuilder serviceUrlBuilder = createUrlBuilder(UrlServiceApi.API_URL_FOLLOWING);
        serviceUrlBuilder.append("uuid", followerUuid);
        serviceUrlBuilder.append("follow_uuid", followedUuid);
        serviceUrlBuilder.append("type", action);

        SimpleApiResult result = executeRequest(serviceUrlBuilder, new SimpleApiResult.XMLParser());

        // invalidate related requests
        ApiRequest.invalidateCache(UserProfilePopupRequest.class);
        ApiRequest.invalidateCache(SongInboxRequest.class);

        return result;
    }

}
