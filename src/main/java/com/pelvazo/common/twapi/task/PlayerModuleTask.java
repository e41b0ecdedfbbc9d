/*
 * Asks the server by GET for the modules to show for the track being played, and parses the reply
 * into a ModuleResult. Track, device, language and app details come from a ModuleRequestData; the
 * OS level, the current time and, when known, the user uuid are added at build time.
 */
package com.pelvazo.common.twapi.task;

import android.os.Build;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.ModuleRequestData;
import com.pelvazo.common.twapi.model.ModuleResult;
import com.pelvazo.common.twapi.parser.ModuleParser;

public class PlayerModuleTask extends AbstractNetworkTaskTWXML<ModuleResult> {

    /**
     * This is not checked for null. appendParameters calls its getters directly, so a null here
     * throws when the parameters are built.
     */
    private ModuleRequestData mRequestData;

    public PlayerModuleTask(NetworkDataHandler<ModuleResult> networkDataHandler, PelvaZoProtocol protocol, 
            ModuleRequestData requestData) {
        super(networkDataHandler, protocol);
        
        mRequestData = requestData;
    }

    @Override
    protected void appendParameters(SecureUrlBuilder appender) {
        appender.append("artist", mRequestData.getArtist());
        appender.append("title", mRequestData.getTitle());
        appender.append("domain", mRequestData.getDomain());
        appender.append("deviceID", mRequestData.getDeviceId());
        appender.append("lang", mRequestData.getLanguage());
        appender.append("appVer", mRequestData.getAppVersion());
        // This is the device's Android API level as an integer, for example 19.
        appender.append("osVer", Build.VERSION.SDK_INT);
        // This is the current time in epoch milliseconds, so two requests for the same track still
        // get different URLs.
        appender.append("time", System.currentTimeMillis());
        appender.append("callCount", mRequestData.getModulesSinceUpgrade());
        
        // The "tu" parameter is added only when the uuid has characters. For a user with no uuid,
        // the parameter is left out rather than sent empty.
        final String userUuid = getProtocol().getUserUuid();
        if (StringUtils.hasChars(userUuid)) 
            appender.append("tu", userUuid);
    }

    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_MODULES;
    }

    @Override
    protected AbstractNetworkTaskTW.REQUEST_TYPE getRequestType() {
        return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
    }

    @Override
    protected ApiXmlRootParser<ModuleResult> getParser() {
        return new ModuleParser();
    }

}
