/*
 * Fetches one page of the event feed by GET and turns the reply into a list of feed entries with
 * NewsFeedParser. The page window comes from setRange, and the device locale is read when the
 * parameters are built.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.NewsFeedResponse;
import com.pelvazo.common.twapi.parser.NewsFeedParser;

import java.util.ArrayList;
import java.util.Locale;

public class NewsTask extends AbstractNetworkTaskTWXML<ArrayList<NewsFeedResponse.Base>> {
    
    /**
     * Both range fields start at 0 until setRange is called. With no call, the request asks for
     * start 0 and limit 0.
     */
    private int mStartIndex;
    private int mLimit;

    public NewsTask(NetworkDataHandler<ArrayList<NewsFeedResponse.Base>> dataHandler, PelvaZoProtocol mProtocol) {
        super(dataHandler, mProtocol);
    }

    /**
     * The values are only read when the parameters are appended. Calling this after that point has
     * no effect on a request that is already built.
     */
    public void setRange(int startIndex, int limit) {
        mStartIndex = startIndex;
        mLimit = limit;
    }
    
    @Override
    protected void appendParameters(SecureUrlBuilder appender) {
        appender.append("start", mStartIndex);
        appender.append("limit", mLimit);
        // Locale.toString gives a form such as "en_US". The default locale is read at build time,
        // so a locale change affects only requests built after it.
        appender.append("ll", Locale.getDefault().toString());
        // The version is fixed at 2 for every request.
        appender.append("ver", "2");
    }

    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_EVENT_FEED;
    }

    @Override
    protected AbstractNetworkTaskTW.REQUEST_TYPE getRequestType() {
        return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
    }

    @Override
    protected ApiXmlRootParser<ArrayList<NewsFeedResponse.Base>> getParser() {
        return new NewsFeedParser();
    }

}
