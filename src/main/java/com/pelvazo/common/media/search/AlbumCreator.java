/*
 * Parcelable creator that rebuilds an Album through its Parcel constructor and makes Album arrays
 * of the requested size.
 */
package com.pelvazo.common.media.search;

import android.os.Parcel;

import com.pelvazo.common.media.search.MediaSearchItems.Album;

final class AlbumCreator implements android.os.Parcelable.Creator {
    public final Object createFromParcel(final Parcel parcel) {
        return new Album(parcel);
    }

    public final Object[] newArray(final int size) {
       return new Album[size];
    }
}
