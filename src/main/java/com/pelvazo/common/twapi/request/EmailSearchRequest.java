/*
 * Runs an email search against the mail search API and returns one page of parsed results.
 * searchFor turns the PaginationInfo into start and limit query parameters. It parses each call's
 * response with a new EmailResultListParser.
 */
package com.pelvazo.common.twapi.request;

import com.pelvazo.common.discover.EmailSearchResult;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.twapi.ApiRequest;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.parser.EmailResultListParser;

import java.util.ArrayList;

public class EmailSearchRequest extends ApiRequest<ArrayList<EmailSearchResult>> {

    public EmailSearchRequest(PelvaZoProtocol pelvaZoProtocol) {
        super(pelvaZoProtocol);
    }
    
    public ArrayList<EmailSearchResult> searchFor(String search, PaginationInfo page) throws Exception, CommunicationException {
        SecureUrlBuilder searchUrl = createUrlBuilder(UrlServiceApi.API_URL_MAIL_SEARCH);
        searchUrl.append("search", search);
        // page must not be null. For example, offset 20 with step 10 sends start=20 and limit=10,
        // which is the third page of ten.
        searchUrl.append("start", page.getOffset());
        searchUrl.append("limit", page.getStep());
        ApiResult<ArrayList<EmailSearchResult>> resultSet = executeRequest(searchUrl, new EmailResultListParser());
        return resultSet.getResultData();
    }
}
