/*
 * Parcelable creator that rebuilds an Artist through its Parcel constructor and makes Artist
 * arrays of the requested size.
 */
package com.pelvazo.common.media.search;

import android.os.Parcel;

import com.pelvazo.common.media.search.MediaSearchItems.Artist;

final class ArtistCreator implements android.os.Parcelable.Creator {
    public final Object createFromParcel(final Parcel parcel) {
        return new Artist(parcel);
    }

    public final Object[] newArray(final int size) {
       return new Artist[size];
    }
}
