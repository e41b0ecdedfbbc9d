package com.pelvazo.common.twapi.task;

import android.text.TextUtils;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.TrendingResult;
import com.pelvazo.common.twapi.parser.PhotoStreamParser;

/**
 * How to work with this task:
 * 
 * 1) Download the first page with start=0 and no latest id.
 * 2) A scroll down download continues the stream with start=page*itemsPerPage and latest=last downloaded item id.  
 */
public class PhotoStreamXMLTask extends TrendingXMLTask {
        
    public PhotoStreamXMLTask(NetworkDataHandler<TrendingResult> networkDataHandler, PelvaZoProtocol protocol) {
        super(networkDataHandler, protocol);
    }

    @Override
    protected void appendParameters(SecureUrlBuilder appender) {
        super.appendParameters(appender);
        // The stream counts items, not pages. For example, page 2 with 20 items per page sends
        // start=40.
        appender.append("start", getPage() * getItemsPerPage());
        
        // - Add the latest:
        final String latestId = getLatestId();
        // The first page leaves latest unset. Later pages pass the last downloaded id so the
        // stream continues from it.
        if (!TextUtils.isEmpty(latestId))
            appender.append("latest", latestId);
    }

    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_PHOTO_STREAM;
    }

    @Override
    protected ApiXmlRootParser<TrendingResult> getParser() {
        return new PhotoStreamParser();
    }

}
