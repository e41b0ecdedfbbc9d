/*
 * Declares the build configuration queried across the app. It covers release and store-build
 * flags, API credentials and analytics keys, and feature switches for radio, streaming and video
 * screens. It also supplies identifiers and labels used for logging and reporting, the song
 * identification activity class, and network timeouts.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;

import com.pelvazo.common.model.SocialNetworkInfo;
import com.pelvazo.common.store.MediaStoreProvider;

import java.util.List;

public interface AbsAppConfigSettings {
    /**
     * The configuration of this build; setupConfiguration makes it on the first screen's start.
     */
    static AbsAppConfigSettings getInstance() {
        return AppConfigSettings.sInstance;
    }

    static void setupConfiguration(Context context) {
        if (AppConfigSettings.sInstance == null) {
            AppConfigSettings.sInstance = new AppConfigSettings(context.getApplicationContext());
        }
    }

    String getDeviceId();

    boolean supportsMaps();

    boolean isBuildForModu();

    /**
     * @return the store that sells the songs and albums the app shows.
     */
    MediaStoreProvider getMediaStoreProvider(Context context);

    /**
     * @return the social networks offered for sign-in, in menu order.
     */
    List<SocialNetworkInfo> getLoginSSOList(Context context);

    boolean isReleaseVersion();
    
    String getGoogleAnalyticsKey();
    
    String getApiKey();

    String getApiSecret();

    /**
     * @return true if ads should be shown.
     */
    boolean isAdsEnabled();

    /**
     * Indicates a build for the Google Play Android Market.
     */
    boolean isBuildForPlayStore();

    /**
     * Indicated a build for the Amazon App Store.
     */
    boolean isBuildForAmazonAppStore();
    
    /**
     * Indicates a build for SMPM.
     */
    boolean isBuildForSMPM();

    boolean isInternalFMEnabled();
    
    boolean isIdeasRadioEnabled();

    boolean isSHOUTcastEnabled();

    boolean isExternalFMEnabled();

    boolean isTopSongsByArtistEnabled();

    boolean needShowStreamingScreen();

    boolean enableVideoOnStreamingScreen();

    boolean enableFavoriteVideos();

    boolean enableLocalVideos();

    String getDeviceId_2();

    boolean forceVerizonMode();

    String getKissMetricsPrefix();

    String getVerboseReleaseVersion();

    Class<?> getSongIdActivityClass();

    String getProfileURIScheme();
    
    boolean isBuildForPro();

    /**
     * @return the revision label for logging and reporting 
     */
    String getBuildNumber();

    /**
     * @return the custom web services source ID.
     */
    String getMonitoringSourceId();
    
    /**
     * Both timeouts are given in seconds, so callers that pass them to millisecond APIs must
     * convert them first.
     */
    int getConnectTimeoutSeconds();
    
    int getReadTimeoutSeconds();
}
