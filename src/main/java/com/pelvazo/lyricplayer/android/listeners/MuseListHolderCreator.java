/*
 * Parcelable creator that rebuilds MuseListHolder objects from a Parcel and makes typed arrays of
 * them.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.os.Parcel;
import android.os.Parcelable;

final class MuseListHolderCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new MuseListHolder(source);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of the requested size with every slot null.
        return new MuseListHolder[size];
    }
}
