/*
 * Parcelable creator that rebuilds SongSearchResult objects from a Parcel and supplies typed
 * arrays of them.
 */
package com.pelvazo.lyricplayer.android.community;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for song search results.
 */
final class SongSearchResultCreator implements Parcelable.Creator  {
  @Override
  public AbsSongSearchResultsActivity.SongSearchResult createFromParcel(Parcel in) {
    return new AbsSongSearchResultsActivity.SongSearchResult(in);
  }

  @Override
  public AbsSongSearchResultsActivity.SongSearchResult[] newArray(int size) {
    // Returns an array of nulls of the requested size, typed as SongSearchResult[].
    return new AbsSongSearchResultsActivity.SongSearchResult[size];
  }
}
