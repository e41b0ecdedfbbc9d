/*
 * Rebuilds StockImageDesc objects from parcels by delegating to its Parcel constructor, which
 * throws when either image half is missing.
 */
package com.pelvazo.lyricplayer.android.lyricart.twapi;

import android.os.Parcel;
import android.os.Parcelable;

final class StockImageDescCreator implements Parcelable.Creator {
	
	@Override
	public final StockImageDesc createFromParcel(Parcel p) {
		return new StockImageDesc(p);
	}

	@Override
	public final StockImageDesc[] newArray(int s) {
		return new StockImageDesc[s];
	}
	
}
