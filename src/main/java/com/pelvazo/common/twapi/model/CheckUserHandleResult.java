package com.pelvazo.common.twapi.model;

public class CheckUserHandleResult {
    private boolean mAvailable;

    /**
     * @param available the mAvailable to set
     */
    public void setAvaialble(boolean available) {
        mAvailable = available;
    }

    /**
     * @return the mAvailable
     */
    public boolean isAvailable() {
        return mAvailable;
    }
}
