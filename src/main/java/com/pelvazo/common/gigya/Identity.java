/*
 * Serializable value holder for one provider's profile data: the provider name, first, last and
 * nick names, and an avatar thumbnail URL, each set and read through plain accessors.
 */
package com.pelvazo.common.gigya;

import java.io.Serializable;

/**
 * Gigya identity data - a network provider together with public profile information from
 * the provider.
 */
public class Identity implements Serializable {
    private static final long serialVersionUID = 6655321L;

    /**
     * Status uses this value as the map key when the identity is added.
     */
    private String mProvider;
    private String mLastName;
    private String mFirstName;
    private String mNickname;

    private String mAvatarThumb;

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String name) {
        mFirstName = name;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getProvider() {
        return mProvider;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }

    public void setAvatarThumb(String avatarThumbUrl) {
        mAvatarThumb = avatarThumbUrl;
    }

    public String getAvatarThumb() {
        return mAvatarThumb;
    }

    /**
     * Always reports the session as valid; no field is consulted.
     */
    public boolean isSessionValid() {
        return true;
    }

}
