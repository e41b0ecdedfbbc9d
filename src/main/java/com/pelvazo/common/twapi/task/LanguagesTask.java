/*
 * Fetches the list of supported languages with a GET to the supported languages API and no extra
 * parameters. LanguagesParser turns the reply into a list of Language for the callback.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;
import com.pelvazo.common.twapi.model.Language;
import com.pelvazo.common.twapi.parser.LanguagesParser;

import java.util.ArrayList;

public final class LanguagesTask extends XmlNetworkTask<ArrayList<Language>> {

    public LanguagesTask(NetworkDataCallback<ArrayList<Language>> cb, UserSession2 config) {
        super(cb, config);
    }

    @Override
    protected final ApiResultParser<ArrayList<Language>> getRequestTypeMap() {
        // A new parser is made each time one is requested.
        return new LanguagesParser();
    }

    @Override
    protected final void configureRequest(SecureUrl url) {
        // no extra params required
    }

    @Override
    protected final String getApiMethod() {
        // The endpoint is fixed to the supported languages method.
        return ApiUrls.supportedLanguagesUrl;
    }

    @Override
    protected final REQUEST_TYPE getRequestType() {
        return REQUEST_TYPE.GET;
    }

}
