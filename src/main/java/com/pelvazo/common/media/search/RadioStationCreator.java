/*
 * Parcelable creator that rebuilds a RadioStation through its Parcel constructor and makes
 * RadioStation arrays of the requested size.
 */
package com.pelvazo.common.media.search;

import android.os.Parcel;

import com.pelvazo.common.media.search.MediaSearchItems.RadioStation;

final class RadioStationCreator implements android.os.Parcelable.Creator {
    public final Object createFromParcel(final Parcel parcel) {
        return new RadioStation(parcel);
    }

    public final Object[] newArray(final int intvalue) {
       return new RadioStation[intvalue];
    }
}
