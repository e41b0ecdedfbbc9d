/*
 * Fetches one page of the event feed URL as a list of NewsFeedResponse.Base items, parsed by a
 * NewsFeedResponseParser. The caller sets the paging window with setPaging before the request is
 * configured, because configureRequest reads start and limit at that moment. Each request also
 * carries the device's default locale and a fixed ver of 2.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;
import com.pelvazo.common.twapi.model.NewsFeedResponse;
import com.pelvazo.common.twapi.parser.NewsFeedResponseParser;
import com.pelvazo.common.network.NetworkDataCallback;

import java.util.ArrayList;
import java.util.Locale;

public final class NewsFeedTask extends XmlNetworkTask<ArrayList<NewsFeedResponse.Base>> {
    /**
     * Both stay 0 if setPaging is never called, and they are sent as given with no range check.
     */
    private int start;
    private int limit;

    public NewsFeedTask(NetworkDataCallback<ArrayList<NewsFeedResponse.Base>> callback,
            UserSession2 session) {
        super(callback, session);
    }

    public final void setPaging(int start, int limit) {
        this.start = start;
        this.limit = limit;
    }

    @Override
    protected final void configureRequest(SecureUrl secureUrl) {
        secureUrl.addParam("start", start);
        secureUrl.addParam("limit", limit);
        // Locale.toString gives a form such as en_US.
        secureUrl.addParam("ll", Locale.getDefault().toString());
        secureUrl.addParam("ver", "2");
    }

    @Override
    protected final String getApiMethod() {
        return ApiUrls.eventFeedUrl;
    }

    @Override
    protected final REQUEST_TYPE getRequestType() {
        return REQUEST_TYPE.GET;
    }

    @Override
    protected final ApiResultParser<ArrayList<NewsFeedResponse.Base>> getRequestTypeMap() {
        return new NewsFeedResponseParser();
    }
}
