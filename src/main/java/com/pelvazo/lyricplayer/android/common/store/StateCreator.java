/*
 * Parcelable creator that rebuilds MediaStorePreviewActivity.State objects from a Parcel and
 * allocates typed arrays of them.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.os.Parcel;
import android.os.Parcelable;

final class StateCreator implements Parcelable.Creator<MediaStorePreviewActivity.State> {
  @Override
  public final MediaStorePreviewActivity.State createFromParcel(Parcel p) {
    return new MediaStorePreviewActivity.State(p, (byte)0);
  }

  @Override
  public final MediaStorePreviewActivity.State[] newArray(int size) {
    return new MediaStorePreviewActivity.State[size];
  }
}
