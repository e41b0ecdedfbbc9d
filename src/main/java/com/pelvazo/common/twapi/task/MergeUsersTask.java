/*
 * Asks the server by GET to merge the account with the given uuid into the current one, and reads
 * the reply with the standard parser. The handler is typed on Void, so it gets no data value, only
 * the outcome.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiStdParser;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;

public class MergeUsersTask extends AbstractNetworkTaskTWXML<Void> {

    private final String mUuidFrom;
    
    public MergeUsersTask(NetworkDataHandler<Void> networkDataHandler, PelvaZoProtocol mProtocol, String uuidFrom) {
        super(networkDataHandler, mProtocol, true);
        mUuidFrom = uuidFrom;
    }

    @Override
    protected ApiXmlRootParser<Void> getParser() {
        return new ApiStdParser();
    }

    @Override
    protected void appendParameters(SecureUrlBuilder appender) {
        // The source uuid goes out exactly as given to the constructor. Nothing here checks it for
        // null or empty.
        appender.append("from", mUuidFrom);
        // This is always the literal string "true", so this task has no way to ask the server for
        // the other choice.
        appender.append("useOldUserInfo", "true");
    }

    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_MERGE_ACCOUNTS;
    }

    @Override
    protected AbstractNetworkTaskTW.REQUEST_TYPE getRequestType() {
        return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
    }

}
