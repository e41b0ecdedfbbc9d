/*
 * Fetches the current user's songbox playbacks by GET, one page at a time. Paging uses a limit and
 * the id of the last entry already seen. The parser is built with the user uuid read from the
 * protocol.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.SongboxApiResponse;
import com.pelvazo.common.twapi.parser.SongboxFeedParser;

public class SongBoxPlaybacksTask extends AbstractNetworkTaskTWXML<SongboxApiResponse> {

    /**
     * This stays null until setLastSeen is called, and is then sent exactly as given.
     */
    private String mLastSeen;
    /**
     * This stays 0 until setLimit is called.
     */
    private int mLimit;

    public SongBoxPlaybacksTask(NetworkDataHandler<SongboxApiResponse> networkDataHandler, PelvaZoProtocol protocol) {
        super(networkDataHandler, protocol);
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }
    
    public void setLastSeen(String id) {
        mLastSeen = id;
    }
    
    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_ALL_SONGBOX;
    }

    @Override
    protected void appendParameters(SecureUrlBuilder appender) {
        appender.append("last_seen", mLastSeen);
        appender.append("uuid", getProtocol().getUserUuid());
        // The limit is turned into a string here. If it was never set, it is sent as "0".
        appender.append("limit", Integer.toString(mLimit));
    }

    @Override
    protected AbstractNetworkTaskTW.REQUEST_TYPE getRequestType() {
        return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
    }
    
    @Override
    protected ApiXmlRootParser<SongboxApiResponse> getParser() {
        // The parser gets the uuid held by the protocol at the moment the parser is created.
        return new SongboxFeedParser(getProtocol().getUserUuid());
    }
    
}
