/*
 * Recreates an ArtistSong result through its Parcel constructor, which must read values in the
 * order they were written; newArray gives a typed array.
 */
package com.pelvazo.lyricplayer.android.search;

import android.os.Parcel;
import android.os.Parcelable;

final class ArtistSongResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new CatSearchResult$ArtistSong(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CatSearchResult$ArtistSong[size];
    }

}
