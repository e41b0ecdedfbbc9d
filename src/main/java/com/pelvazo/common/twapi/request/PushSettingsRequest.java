/*
 * Sends a device's GCM push notification preferences to the push settings API and returns the
 * standard API result. appendParameters turns the settings object given at construction into query
 * parameters. Each notification type is a three-state int: positive sends true, negative sends
 * false, and zero leaves the parameter out. The device token and locale are added only when they
 * hold text. The debug constructor passes its flag on to the base request.
 */
package com.pelvazo.common.twapi.request;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.http.UrlBuilder;
import com.pelvazo.common.twapi.ApiRequest;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiStdParser;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.task.GcmPushSettingsTask;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Provides a method to set push settings for GCM push notification purposes
 */
public class PushSettingsRequest extends ApiRequest<Void> {

    public static class PushSettingsResult extends ApiStdResult {}

    private GcmPushSettingsTask.PushSettings mSettings;

    public PushSettingsRequest(PelvaZoProtocol twProtocol, GcmPushSettingsTask.PushSettings settings) {
        super(twProtocol);
        mSettings = settings;
    }

    public PushSettingsRequest(PelvaZoProtocol twProtocol, GcmPushSettingsTask.PushSettings settings, boolean debugOn) {
        super(twProtocol, debugOn);
        mSettings = settings;
    }

    public ApiStdResult executeRequest() throws IOException, SAXException, CommunicationException, OAuthTokenInvalidException {
        SecureUrlBuilder secureUrlBuilder = createUrlBuilder(UrlServiceApi.API_URL_PUSH_SETTINGS);
        appendParameters(mSettings, secureUrlBuilder);
        // The cast depends on ApiStdParser producing an ApiStdResult, as with the other standard
        // requests.
        return (ApiStdResult) executeRequest(secureUrlBuilder, new ApiStdParser());
    }

    /**
     * Appends the specified settings; a state of 0 leaves the setting out
     * @param ss
     * @param secureUrlBuilder
     */
    private void appendParameters(GcmPushSettingsTask.PushSettings ss, UrlBuilder secureUrlBuilder) {
        // ss must not be null. For example, comments = 1 sends comments=true, -1 sends
        // comments=false, and 0 sends nothing for comments. The same rule holds for every flag
        // below.
        if (ss.comments != 0) {
            secureUrlBuilder.append("comments", (ss.comments > 0));
        }

        if (ss.likes != 0) {
            secureUrlBuilder.append("likes", (ss.likes > 0));
        }

        if (ss.fans != 0) {
            secureUrlBuilder.append("fans", (ss.fans > 0));
        }

        if (ss.commentReplies != 0) {
            secureUrlBuilder.append("comment_replies", (ss.commentReplies > 0));
        }

        if (ss.trending != 0) {
            secureUrlBuilder.append("trending", (ss.trending > 0));
        }

        if (ss.generic != 0) {
            secureUrlBuilder.append("generic", (ss.generic > 0));
        }

        // These are only sent when they have a value
        if (StringUtils.hasChars(ss.deviceToken)) {
            // An empty token is dropped rather than sent as an empty value, and the same holds for
            // locale.
            secureUrlBuilder.append("device_token", ss.deviceToken);
        }
        if (StringUtils.hasChars(ss.locale)) {
            secureUrlBuilder.append("locale", ss.locale);
        }
    }
}
