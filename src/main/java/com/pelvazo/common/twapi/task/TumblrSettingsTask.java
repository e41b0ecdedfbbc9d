package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.TumblrSettings;
import com.pelvazo.common.twapi.parser.TumblrSettingsParser;

/**
 * Request the Tumblr settings and blogs for this user.
 * 
 * Request information based on credentials passed as the tokens in 
 * the constructor, or skips the credentials and gets the information 
 * based on the authenticated PelvaZo user on the protocol passed 
 * to the task.
 */
public class TumblrSettingsTask extends
        AbstractNetworkTaskTWXML<TumblrSettings> {

    private String mUsername;
    private String mAccessKey;
    private String mAccessSecret;

    /**
     * Use this constructor to query Tumblr with explicit credentials instead of the logged-in
     * user.
     */
    public TumblrSettingsTask(
            NetworkDataHandler<TumblrSettings> dataHandler,
            PelvaZoProtocol mProtocol,
            String username, 
            String accessKey, 
            String accessSecret) {
        super(dataHandler, mProtocol);
        mUsername = username;
        mAccessKey = accessKey;
        mAccessSecret = accessSecret; 
    }

    /**
     * Leaves username, key and secret null. The request then relies on the uuid from the protocol.
     */
    public TumblrSettingsTask(
            NetworkDataHandler<TumblrSettings> dataHandler,
            PelvaZoProtocol mProtocol) {
        super(dataHandler, mProtocol);
    }

    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_TUMBLR_SETTINGS;
    }

    @Override
    protected ApiXmlRootParser<TumblrSettings> getParser() {
        return new TumblrSettingsParser();
    }

    @Override
    protected void appendParameters(SecureUrlBuilder appender) {
        // The credential parameters are appended even when null. What a null value produces is
        // left to SecureUrlBuilder.
        appender.append("token", mAccessKey);
        appender.append("secret", mAccessSecret);
        appender.append("userid", mUsername);
        // The uuid is always sent, alongside any explicit credentials.
        appender.append("uuid", getProtocol().getUserUuid());
    }

    @Override
    protected AbstractNetworkTaskTW.REQUEST_TYPE getRequestType() {
        return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
    }

}
