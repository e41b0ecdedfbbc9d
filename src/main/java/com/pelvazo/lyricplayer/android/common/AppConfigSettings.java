package com.pelvazo.lyricplayer.android.common;

import android.content.Context;

import com.pelvazo.common.model.SocialNetworkInfo;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.store.WebStoreProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the application build: the free Play Store build, with ads, radio and videos.
 */
public final class AppConfigSettings implements AbsAppConfigSettings {
    /**
     * Build number label.
     */
    public static String BUILD_NUMBER = "manual";

    /**
     * How the build looks for updates; part of the snapshot name.
     */
    public static String updateMode = "market";

    static AppConfigSettings sInstance;

    private final Context mContext;

    AppConfigSettings(Context context) {
        mContext = context;
    }

    public boolean isReleaseVersion() { return true; }

    public String getGoogleAnalyticsKey() { return "YOUR_ANALYTICS_ID"; }

    public String getApiKey() { return "YOUR_API_KEY"; }

    public String getApiSecret() { return "YOUR_API_SECRET"; }

    public boolean isAdsEnabled() { return true; }

    public boolean isBuildForPlayStore() { return true; }

    public boolean isBuildForAmazonAppStore() { return false; }

    public boolean isBuildForSMPM() { return false; }

    public boolean isBuildForModu() { return false; }

    public boolean isBuildForPro() { return false; }

    public boolean isInternalFMEnabled() { return false; }

    public boolean isIdeasRadioEnabled() { return false; }

    public boolean isSHOUTcastEnabled() { return true; }

    public boolean isExternalFMEnabled() { return true; }

    public boolean isTopSongsByArtistEnabled() { return true; }

    public boolean needShowStreamingScreen() { return false; }

    public boolean enableVideoOnStreamingScreen() { return false; }

    public boolean enableFavoriteVideos() { return true; }

    public boolean enableLocalVideos() { return true; }

    public boolean forceVerizonMode() { return false; }

    public String getDeviceId() {
        return CustomAndroidUtils.getDeviceIdFromSystemOrSettings(mContext);
    }

    public String getDeviceId_2() { return getDeviceId(); }

    public String getKissMetricsPrefix() { return ""; }

    public String getVerboseReleaseVersion() {
        return AppVersion.getPelvazoVersion(mContext) + " (" + BUILD_NUMBER + ")";
    }

    public Class<?> getSongIdActivityClass() {
        try {
            return Class.forName("com.pelvazo.lyricplayer.android.connected.SongIdActivity");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public String getProfileURIScheme() { return "vnd.pelvazo.viewprofile"; }

    public String getBuildNumber() { return BUILD_NUMBER; }

    public String getMonitoringSourceId() { return null; }

    public int getConnectTimeoutSeconds() { return 30; }

    public int getReadTimeoutSeconds() { return 60; }

    /**
     * Maps screens need the device's maps library.
     */
    public boolean supportsMaps() {
        try {
            Class.forName("com.google.android.maps.MapActivity");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * No store app is part of this build, so the web store takes the searches and purchases.
     */
    public MediaStoreProvider getMediaStoreProvider(Context context) {
        return new WebStoreProvider(context);
    }

    public List<SocialNetworkInfo> getLoginSSOList(Context context) {
        List<SocialNetworkInfo> list = new ArrayList<SocialNetworkInfo>();
        list.add(sso(context, R.id.facebook, R.string.facebook_login, R.string.facebook_login_summary,
                R.drawable.icon_facebook));
        list.add(sso(context, R.id.twitter, R.string.twitter_login, R.string.twitter_login_summary,
                R.drawable.icon_twitter));
        return list;
    }

    private static SocialNetworkInfo sso(Context context, int id, int name, int summary, int icon) {
        SocialNetworkInfo info = new SocialNetworkInfo();
        info.setNetworkId(id);
        info.setNetworkName(context.getString(name));
        info.setNetworkSummary(context.getString(summary));
        info.setActiveIconResId(icon);
        info.setInactiveIconResId(icon);
        info.setEnabled(true);
        return info;
    }
}
