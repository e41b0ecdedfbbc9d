/*
 * Parcelable creator that rebuilds a DashboardInfo through its Parcel constructor and allocates
 * arrays of the requested size.
 */
package com.pelvazo.lyricplayer.android.home;

import android.os.Parcel;
import android.os.Parcelable;

final class DashboardInfoCreator implements Parcelable.Creator<DashboardInfo> {
    
    @Override
    public final DashboardInfo createFromParcel(Parcel in) {
        return new DashboardInfo(in);
    }

    @Override
    public final DashboardInfo[] newArray(int size) {
        return new DashboardInfo[size];
    }
}
