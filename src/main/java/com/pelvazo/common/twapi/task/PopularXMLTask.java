/*
 * Fetches one page of the trending list by GET. It reuses the shared paging and filter parameters
 * from TrendingXMLTask, adds an offset, and parses the reply with PopularParser.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.TrendingResult;
import com.pelvazo.common.twapi.parser.PopularParser;

public class PopularXMLTask extends TrendingXMLTask {

    public PopularXMLTask(NetworkDataHandler<TrendingResult> networkDataHandler, PelvaZoProtocol protocol) {
        super(networkDataHandler, protocol);
    }

    @Override
    protected void appendParameters(SecureUrlBuilder appender) {
        super.appendParameters(appender);
        // The offset is the page index times the page size. For example, page 2 with 20 items per
        // page gives offset 40, and an unset page gives 0.
        appender.append("offset", getPage() * getItemsPerPage());
    }

    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_TRENDING;
    }

    @Override
    protected ApiXmlRootParser<TrendingResult> getParser() {
        return new PopularParser();
    }

}
