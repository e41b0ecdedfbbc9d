/*
 * Pages through the users that a profile follows or is followed by, as seen by the current user.
 * listMuses and listFans differ only in the type value they pass to query. query builds the
 * following-endpoint URL from that type, the two uuids, the page range and a debug flag. A caller
 * can pass an existing FollowUserList so that a page is parsed into it instead of into a new list.
 */
package com.pelvazo.common.discover;

import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.model.PelvaZoUser;

import org.xml.sax.SAXException;

/**
 * Encapsulates discover follower/following users list request.
 *
 */
public class FollowUsersListRequest extends ApiRequest<FollowUserList> {

    public FollowUsersListRequest(PelvaZoUser user, String consumerKey, String consumerSecret) {
        super(user, consumerKey, consumerSecret);
    }

    /**
     * pi must be non-null. When userList is null, the parser's default result instance is used
     * instead.
     */
    private FollowUserList query(String type, String current, String uuid, final FollowUserList userList,
            PaginationInfo pi) throws Exception, SAXException {
        SecureUrlBuilder serviceUrlBuilder = createUrlBuilder(UrlServiceApi.API_URL_FOLLOWING);
        serviceUrlBuilder.append("type", type);
        serviceUrlBuilder.append("current", current);
        serviceUrlBuilder.append("uuid", uuid);
        serviceUrlBuilder.append("start", pi.getOffset());
        serviceUrlBuilder.append("limit", pi.getStep());
        serviceUrlBuilder.append("debug", "true");

        FollowUserList.FollowUserListParser parser = new FollowUserList.FollowUserListParser();

        if(userList != null){
            // The factory hands back the caller's list every time it is asked, so the parse fills
            // that object rather than creating a new one.
            parser.setResultFactory(new ApiXmlResponseParser.ResultFactory<FollowUserList>() {
                @Override
                public FollowUserList makeNewInstance() {
                    // re-use user list
                    return userList;
                }
            });
        }

        return executeRequest(serviceUrlBuilder, parser);
    }

    public FollowUserList listMuses(String currentUserUuid, String profileUuid, final FollowUserList userList,
            PaginationInfo pi) throws SAXException, Exception {
        // current is the viewing user and uuid is the profile whose muses are listed.
        FollowUserList result = query("muses", currentUserUuid, profileUuid, userList, pi);
        return result;
    }

    public FollowUserList listFans(String currentUserUuid, String profileUuid, final FollowUserList userList,
            PaginationInfo pi) throws SAXException, Exception {
        FollowUserList result = query("fans", currentUserUuid, profileUuid, userList, pi);
        return result;
    }

}
