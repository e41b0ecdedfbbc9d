/*
 * A yes/no answer of the service, such as whether a handle is still free (HandleLookupParser).
 */
package com.pelvazo.common.twapi.model;

public class FlagHolder {
    private boolean mFlagged;

    public boolean isFlagged() {
        return mFlagged;
    }

    public void setFlagged(boolean flagged) {
        mFlagged = flagged;
    }
}
