/*
 * Recreates a Hashtag result through its Parcel constructor, which must read values in the order
 * they were written; newArray gives a typed array.
 */
package com.pelvazo.lyricplayer.android.search;

import android.os.Parcel;
import android.os.Parcelable;

final class HashtagResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new CatSearchResult$Hashtag(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CatSearchResult$Hashtag[size];
    }

}
