/*
 * Reads an AbsViewSavedState back from a parcel: only the empty state (no super state) can be
 * rebuilt at this level; subclasses bring their own creators.
 */
package com.pelvazo.common.view;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<AbsViewSavedState> {
    @Override
    public AbsViewSavedState createFromParcel(Parcel in) {
        if (in.readParcelable(null) != null) {
            throw new IllegalStateException("superState must be null");
        }
        return AbsViewSavedState.EMPTY_STATE;
    }

    @Override
    public AbsViewSavedState[] newArray(int size) {
        return new AbsViewSavedState[size];
    }
}
