/*
 * Parcelable creator that rebuilds a Song through its Parcel constructor and makes Song arrays of
 * the requested size.
 */
package com.pelvazo.common.media.search;

import android.os.Parcel;

import com.pelvazo.common.media.search.MediaSearchItems.Song;

final class SongCreator implements android.os.Parcelable.Creator {
    public final Object createFromParcel(final Parcel parcel) {
        return new Song(parcel);
    }

    public final Object[] newArray(final int intvalue) {
       return new Song[intvalue];
    }
}
