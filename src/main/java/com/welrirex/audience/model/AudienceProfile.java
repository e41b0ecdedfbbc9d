/*
 * Plain holder pairing a creation Date with a profile payload string; its accessors store and
 * return the values as given, with no checks.
 */
package com.welrirex.audience.model;

import java.util.Date;

public class AudienceProfile {

    private Date createdDate;
    private String profileData;

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public void setProfileData(String profileData) {
        this.profileData = profileData;
    }

    public String getProfileData() {
        return this.profileData;
    }

}
