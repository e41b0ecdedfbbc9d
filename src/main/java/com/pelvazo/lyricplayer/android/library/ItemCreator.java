/*
 * Parcelable creator that rebuilds DialogRemoveSongsFromStorage.Item objects from a Parcel and
 * allocates Item arrays of the requested length.
 */
package com.pelvazo.lyricplayer.android.library;

import android.os.Parcel;
import android.os.Parcelable;

final class ItemCreator implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel p)
    {
        return new DialogRemoveSongsFromStorage.Item(p, (byte)0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new DialogRemoveSongsFromStorage.Item[i];
    }
}
