/*
 * Rebuilds a Category by using the int read from the parcel as an index into values(), so the
 * writer must have written the ordinal.
 */
package com.pelvazo.lyricplayer.android.search;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return CatSearchRequest$Category.values()[source.readInt()];
    }

    @Override
    public final Object[] newArray(int size) {
        return new CatSearchRequest$Category[size];
    }

}
