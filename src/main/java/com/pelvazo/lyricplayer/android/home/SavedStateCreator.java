/*
 * Parcelable creator for DashboardScrollView.SavedState, rebuilding it through its Parcel
 * constructor and allocating arrays of the requested size.
 */
package com.pelvazo.lyricplayer.android.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.lyricplayer.android.home.DashboardScrollView.SavedState;

final class SavedStateCreator implements Parcelable.Creator<SavedState> {
    @Override
    public final SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
    }

    @Override
    public final SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
