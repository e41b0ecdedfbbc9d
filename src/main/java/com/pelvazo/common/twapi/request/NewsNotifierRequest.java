/*
 * Polls the event notifier API for news and returns the parsed response, marked with the current
 * user's uuid. Every request carries the device's default locale. The GCM registration id is added
 * only when setGcmId was given text before execute.
 */
package com.pelvazo.common.twapi.request;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiRequest;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;
import com.pelvazo.common.twapi.parser.NewsNotifierParser;

import java.io.IOException;
import java.util.Locale;

import org.xml.sax.SAXException;

public class NewsNotifierRequest extends ApiRequest<NewsNotifierResponse> {

    private String mGcmId;
    
    public NewsNotifierRequest(PelvaZoProtocol twProtocol) {
        super(twProtocol);
    }
    
    public void setGcmId(String gcmId) {
        mGcmId = gcmId;
    }
    
    public NewsNotifierResponse execute()
    throws IllegalStateException, IOException, CommunicationException, SAXException, OAuthTokenInvalidException {
        SecureUrlBuilder url = createUrlBuilder(UrlServiceApi.API_URL_EVENT_NOTIFIER);
        // Locale.toString yields forms such as "en_US", or just "en" when no country is set.
        url.append("ll", Locale.getDefault().toString());
        // With no id set, or an empty one, the gcm parameter is left out and the request still
        // goes through.
        if (StringUtils.hasChars(mGcmId)) {
            url.append("gcm", mGcmId);
        }
        Log.d("NewsNotifierRequest::execute: " + url.toString());
        ApiResult<NewsNotifierResponse> result = executeRequest(url, new NewsNotifierParser());
        NewsNotifierResponse resultData = result.getResultData();
        // The parser may yield no data, and then null is returned as is. Otherwise the uuid is
        // taken from getUuid(), not from the response.
        if (resultData != null) {
            resultData.setUuid(getUuid());
        }
        return resultData;
    }

}
