/*
 * Builds and runs a paged social-actions API request for one user and returns the parsed image
 * group items. The constructor fixes the user id, falling back to getApiName() when none is given.
 * setOffset and setLimit choose the page before fetchItems runs. fetchItems turns them into a
 * start row and hands the response to the supplied SongboxFeedParser.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.text.TextUtils;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiClient;
import com.pelvazo.common.twapi.ApiRequest;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public final class SongboxImageGroupTask extends ApiRequest<ArrayList<SongboxImageGroupItem>> {
    /**
     * Counts pages, not rows; the defaults ask for the first page of 100.
     */
    private int offset = 0;
    private int limit  = 100;
    private String userId;

    public SongboxImageGroupTask(final ApiClient user, final String userId) {
        super(user);
        
        if (StringUtils.isNotEmpty(userId)) {
            this.userId = userId;
        } else {
            this.userId = getApiName();
        }
    }
    
    /** set the page index */
    public final void setOffset(final int offset) {
        this.offset = offset;
    }

    /** set the page size */
    public final void setLimit(final int limit) {
        this.limit  = limit;
    }
    
    /** fetch a page of social actions */
    public final ArrayList<SongboxImageGroupItem> fetchItems(final SongboxFeedParser responseHandler)
    throws IOException, SAXException, CommunicationException, OAuthTokenInvalidException {
        // Converts the page index to a row index: offset 2 with limit 100 gives start 200, so the
        // request covers rows 200 to 299.
        final int start = this.offset * this.limit;
        
        // create the url
        final SecureUrl url = buildRequest(ApiUrls.socialActionsUrl);
        url.addParam("uuid", (TextUtils.isEmpty(userId) ? getApiName() : userId));
        url.addParam("start", start);
        url.addParam("limit", limit);
        
        // The unchecked cast trusts the parser's result data to be a list of
        // SongboxImageGroupItem.
        return (ArrayList<SongboxImageGroupItem>) executeSecureUrl(url, responseHandler).getData();
    }
}
