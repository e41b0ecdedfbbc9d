package com.pelvazo.common.twapi.model;

/**
 * Parameters for a module request; the domain is fixed at "nowplaying" because it has no setter.
 */
public class ModuleRequestData {
    private static final String DEFAULT_DOMAIN = "nowplaying";

    private String mArtist;
    private String mTitle;
    private String mDomain = DEFAULT_DOMAIN;
    private String mLanguage;
    private String mDeviceId;
    private String mAppVersion;
    /**
     * Defaults to 0 until set.
     */
    private int mModulesSinceUpgrade;

    public String getDomain(){
        return mDomain;
    }

    /**
     * @return the mArtist
     */
    public String getArtist() {
        return mArtist;
    }

    /**
     * @param artist the mArtist to set
     */
    public void setArtist(String artist) {
        mArtist = artist;
    }

    /**
     * @return the mTitle
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @param title the mTitle to set
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * @return the mLanguage
     */
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * @param language the mLanguage to set
     */
    public void setLanguage(String language) {
        mLanguage = language;
    }

    /**
     * @return the mDeviceId
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * @param deviceId the mDeviceId to set
     */
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * @param appVersion the mAppVersion to set
     */
    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    /**
     * @return the mAppVersion
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * @param modulesSinceUpgrade the mModulesSinceUpgrade to set
     */
    public void setModulesSinceUpgrade(int modulesSinceUpgrade) {
        mModulesSinceUpgrade = modulesSinceUpgrade;
    }

    /**
     * @return the mModulesSinceUpgrade
     */
    public int getModulesSinceUpgrade() {
        return mModulesSinceUpgrade;
    }
}
