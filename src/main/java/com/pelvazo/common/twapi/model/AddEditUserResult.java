package com.pelvazo.common.twapi.model;

/**
 * Holds the uuid returned after a user is added or edited; it stays null until set.
 */
public class AddEditUserResult {
    private String mUuid;

    /**
     * @param uuid the mUuid to set
     */
    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    /**
     * @return the mUuid
     */
    public String getUuid() {
        return mUuid;
    }
}
