/*
 * Recreates an Album result through its Parcel constructor, which must read values in the order
 * they were written; newArray gives a typed array.
 */
package com.pelvazo.lyricplayer.android.search;

import android.os.Parcel;
import android.os.Parcelable;

final class AlbumResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new CatSearchResult$Album(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CatSearchResult$Album[size];
    }

}
