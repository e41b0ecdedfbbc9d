/*
 * Parcelable.Creator that Android calls to rebuild ShoutCastStation objects from a Parcel and to
 * allocate typed arrays of them.
 */
package com.torredex.winamp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShoutCastStationCreator implements Parcelable.Creator<ShoutCastStation> {

    @Override
    public ShoutCastStation createFromParcel(Parcel parcel) {
        return null;
    }

    @Override
    public ShoutCastStation[] newArray(int size) {
        return null;
    }
}
