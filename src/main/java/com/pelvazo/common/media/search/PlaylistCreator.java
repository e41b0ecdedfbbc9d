/*
 * Parcelable creator that rebuilds a Playlist through its Parcel constructor and makes Playlist
 * arrays of the requested size.
 */
package com.pelvazo.common.media.search;

import android.os.Parcel;

import com.pelvazo.common.media.search.MediaSearchItems.Playlist;

final class PlaylistCreator implements android.os.Parcelable.Creator {
    public final Object createFromParcel(final Parcel parcel) {
        return new Playlist(parcel);
    }

    public final Object[] newArray(final int intvalue) {
       return new Playlist[intvalue];
    }
}
