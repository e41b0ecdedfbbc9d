/*
 * The news feed parser in the form the session-side tasks take (an ApiResultParser): it binds
 * NewsFeedParser's elements to the reply and hands on NewsFeedParser's result, so both read the
 * feed the same way.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiXmlParser;
import com.pelvazo.common.twapi.model.NewsFeedResponse;

import java.util.ArrayList;

public class NewsFeedResponseParser extends ApiResultParser<ArrayList<NewsFeedResponse.Base>> {

    private final NewsFeedParser feed = new NewsFeedParser();

    @Override
    protected ApiResult<ArrayList<NewsFeedResponse.Base>> createResult() {
        return feed.getResult();
    }

    @Override
    public void bindElement(Element root) {
        feed.appendElementsTo(root);
        feed.setResultListener(new ApiXmlParser.ResultListener<ApiResult<ArrayList<NewsFeedResponse.Base>>>() {
            @Override
            public void onInstanceParsed(ApiResult<ArrayList<NewsFeedResponse.Base>> result) {
                ensureResult();
            }
        });
    }

    @Override
    protected void onRootElement(RootElement root) {
        feed.setRootChilds(root);
    }
}
