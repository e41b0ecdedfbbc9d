/*
 * Searches users by an email token one page at a time and returns EmailSearchResult entries.
 * searchFor adds the token and the page offset and size from PaginationInfo to the mail-search
 * URL, then runs the request with a list parser. That parser expects a root element named
 * response, attaches an EmailSearchResultParser to each result child, and appends each parsed
 * entry to the list.
 */
package com.pelvazo.common.discover;

import android.sax.RootElement;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.model.PelvaZoUser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class EmailSearchRequest extends ApiRequest<ArrayList<EmailSearchResult>> {

    public EmailSearchRequest(PelvaZoUser user, String consumerKey, String consumerSecret) {
        super(user, consumerKey, consumerSecret);
    }

    /**
     * pi must be non-null; its offset is sent as start and its step as limit, so offset 20 and
     * step 10 become start=20 and limit=10.
     */
    public ArrayList<EmailSearchResult> searchFor(String token, PaginationInfo pi)
            throws Exception, CommunicationException, APIException {

        SecureUrlBuilder serviceUrlBuilder = createUrlBuilder(UrlServiceApi.API_URL_MAIL_SEARCH);
        serviceUrlBuilder.append("search", token);
        serviceUrlBuilder.append("start", pi.getOffset());
        serviceUrlBuilder.append("limit", pi.getStep());

        return executeRequest(serviceUrlBuilder, new EmailResultListParser());
    }

    /**
     * This is a non-static inner class, unlike the other list parsers here, so it holds a
     * reference to the enclosing request.
     */
    private class EmailResultListParser extends ApiXmlResponseParser<ArrayList<EmailSearchResult>> {

        public EmailResultListParser() {
            super();
            // Replaces the base root element name so the parser matches a root named response.
            setRootElementName("response");
        }

        @Override
        protected ArrayList<EmailSearchResult> createResultInstance(Attributes attrs) {
            return new ArrayList<EmailSearchResult>();
        }

        @Override
        public RootElement getRootElement() {
            RootElement elRoot = super.getRootElement();
            EmailSearchResult.EmailSearchResultParser trackParser = new EmailSearchResult.EmailSearchResultParser();
            // Result children are looked up without the namespace argument, while the other
            // parsers in this package pass getNamespace().
            trackParser.appendElementsTo(elRoot.getChild("result"));
            trackParser.setResultListener(new com.pelvazo.common.twapi.ApiXmlParser.ResultListener<EmailSearchResult>() {
                @Override
                public void onInstanceParsed(EmailSearchResult instance) {
                    getResult().add(instance);
                }
            });
            return elRoot;
        }
    }

}
