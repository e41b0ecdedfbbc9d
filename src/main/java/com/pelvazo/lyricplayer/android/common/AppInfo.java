/*
 * What the app tells the parts that sign requests, build links or start its first screen: the
 * application (LyricPlayerLib) implements it. The API credentials are the build configuration's,
 * and the user agent names the device and the client version the way the service client does.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.http.HttpUtils;

public interface AppInfo {

    Class<?> getStartActivityClass();

    String getUriScheme();

    String getClientVersion();

    default String getApiKey() {
        return AbsAppConfigSettings.getInstance().getApiKey();
    }

    default String getApiSecret() {
        return AbsAppConfigSettings.getInstance().getApiSecret();
    }

    default String getUserAgent() {
        return HttpUtils.getUserAgent("MediaPlayer/" + AbsAppConfigSettings.getInstance().getDeviceId()
                + "/" + getClientVersion());
    }
}
