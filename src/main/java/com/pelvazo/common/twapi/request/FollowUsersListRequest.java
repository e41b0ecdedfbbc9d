/*
 * Lists one page of a user's muses or fans from the same following endpoint that FollowRequest
 * uses for changes. Both public methods call query with a type value, "muses" or "fans". query
 * builds the URL from the viewing user, the user being looked up and the paging, then parses the
 * reply with a new FollowUserListParser.
 */
package com.pelvazo.common.twapi.request;

import com.pelvazo.common.discover.FollowUserList;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.twapi.ApiRequest;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.parser.FollowUserListParser;

import org.xml.sax.SAXException;

public class FollowUsersListRequest extends ApiRequest<FollowUserList> {

    public FollowUsersListRequest(PelvaZoProtocol twProtocol) {
        super(twProtocol);
    }

    // Private query for users
    private FollowUserList query(String query, String current_uuid, String search_uuid, PaginationInfo page)
    throws Exception, SAXException {
        // The type value chooses a list query here, where FollowRequest sends "set" or "delete" to
        // the same endpoint.
        SecureUrlBuilder searchUrl = createUrlBuilder(UrlServiceApi.API_URL_FOLLOWING);
        searchUrl.append("type",query);
        // current is the viewing user and uuid is the user whose list is fetched, so the two can
        // differ.
        searchUrl.append("current",current_uuid);
        searchUrl.append("uuid",search_uuid);
        // page must not be null. Offset 0 with step 25 asks for the first 25 entries.
        searchUrl.append("start",page.getOffset());
        searchUrl.append("limit",page.getStep());
        searchUrl.append("debug","true");

        FollowUserListParser parser = new FollowUserListParser();
        ApiResult<FollowUserList> resultSet = executeRequest(searchUrl, parser);
        return resultSet.getResultData();
    }
    
    public FollowUserList listMuses(String current_uuid, String search_uuid, PaginationInfo page) throws Exception {
        return query("muses", current_uuid, search_uuid, page);
    }
    
    public FollowUserList listFans(String current_uuid, String search_uuid, PaginationInfo page) throws SAXException, Exception {
        return query("fans", current_uuid, search_uuid, page);
    }
}
