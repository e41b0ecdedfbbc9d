/*
 * Rebuilds a FilterType from a parcel by reading the ordinal written by writeToParcel and indexing
 * values(); an index out of range throws.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters;

import android.os.Parcel;
import android.os.Parcelable;

final class FilterTypeCreator implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel source)
  {
    int typeIdx = source.readInt();
    FilterType type = FilterType.values()[typeIdx];
    return type;
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new FilterType[size];
  }
}
