/*
 * Fetches popup profile details for one user by profile UUID and parses them into
 * UserProfilePopupInfo, with results cached for five minutes.
 */
package com.pelvazo.common.discover;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;

public class UserProfilePopupRequest extends ApiRequest<UserProfilePopupInfo>
{
    public UserProfilePopupRequest(PelvaZoUser user, String apiKey, String apiSecret) 
    {
        super(user, apiKey, apiSecret);
    }

    @Override
    protected long getCacheTTL()
    {
        return 5 * 60 * 1000L;    // 5 minutes
    }

    /**
     * The UUID is appended as given, so a null or empty value still produces a request.
     */
    public UserProfilePopupInfo getUserInfo(String profileUuid) throws Exception, CommunicationException
    {
        SecureUrlBuilder urlBuilder = createUrlBuilder(UrlServiceApi.API_URL_PROFILE_POPUP);

        urlBuilder.append("profileUuid", profileUuid);
        
        return executeRequest(urlBuilder, new UserProfilePopupInfo.UserProfilePopupInfoParser());
    }
}
