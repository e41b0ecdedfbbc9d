/*
 * Container for a payload's key, timestamp and version plus a list of ScoreSheet entries. Every
 * accessor stores or returns the reference unchanged, and the timestamp stays a String that is
 * never parsed here.
 */
package com.welrirex.audience.model;

import java.util.List;

public class ProfileData {

    private String encryptionKey;
    private String timeStamp;
    private String version;

    /**
     * setApps keeps the caller's list itself, so later changes to that list show through getApps.
     */
    private List<ScoreSheet> apps;


    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public String getEncryptionKey() {
        return this.encryptionKey;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    public void setApps(List<ScoreSheet> apps) {
        this.apps = apps;
    }

    public List<ScoreSheet> getApps() {
        return this.apps;
    }
}
