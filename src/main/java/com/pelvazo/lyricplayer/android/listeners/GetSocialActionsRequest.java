package com.pelvazo.lyricplayer.android.listeners;

import android.text.TextUtils;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiRequest;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * @brief Request object for getting all Twobble items for the user 
 * specified in the request creation
 *
 */
public class GetSocialActionsRequest extends ApiRequest<ArrayList<SongboxImageGroupItem>> {

	/**
	 * Resolved at construction and again when the URL is built, falling back to getUuid() when
	 * empty.
	 */
	private String mUuid;
    private int mPageNumber = 0;
    private int mItemsPerPage = 100;

    /**
     * Creates a request object using the specified uuid
     * @param protocol Connection to server
     * @param uuid User ID to use in request
     */
    public GetSocialActionsRequest(PelvaZoProtocol protocol, String uuid) {
    	super(protocol);
    	// An empty or null uuid means the request targets the uuid returned by getUuid().
    	if (StringUtils.hasChars(uuid)) {
    	    mUuid = uuid;
    	} else {
    	    mUuid = getUuid();
    	}
    }
    
    /**
     * Sets the page number that we want to retrieve for the request
     * @param pageNumber Page of items we want to retrieve
     */
    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }
    
    /**
     * Sets how many items we want per page
     * @param itemsPerPage Number of items to retrieve per page
     */
    public void setItemsPerPage(int itemsPerPage) {
        mItemsPerPage = itemsPerPage;
    }
    
    /**
     * Executes the request to get all Twobble items for the user
     * @return List of songbox items
     * @throws IOException 
     * @throws SAXException 
     * @throws OAuthTokenInvalidException 
     * @throws CommunicationException 
     */
    public ArrayList<SongboxImageGroupItem> executeRequest(GetSocialActionsParser parser) throws IOException, SAXException, CommunicationException, OAuthTokenInvalidException {
    	// Zero-based paging: page 2 with 100 per page gives start 200.
    	int start = mItemsPerPage * mPageNumber;
        SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_GET_SOCIAL_ACTIONS);
        // Second fallback covers a uuid that getUuid() itself left empty at construction.
        url.append("uuid", TextUtils.isEmpty(mUuid) ? getUuid() : mUuid);
        url.append("start", start);
        url.append("limit", mItemsPerPage);
        // Parser is supplied by the caller so it can carry the quote format for comment text.
        ApiResult<ArrayList<SongboxImageGroupItem>> result = executeRequest(url, parser);
        return result.getResultData();
    }
}
