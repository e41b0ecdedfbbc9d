/*
 * Parcelable creator that rebuilds ApiStdResult instances from a Parcel and allocates typed arrays
 * of them.
 */
package com.pelvazo.common.twapi;

import android.os.Parcel;
import android.os.Parcelable;

final class ApiStdResultCreator implements Parcelable.Creator {
    public final ApiStdResult createFromParcel(Parcel in) {
        return new ApiStdResult(in);
    }

    public final ApiStdResult[] newArray(int size) {
        return new ApiStdResult[size];
    }
}
