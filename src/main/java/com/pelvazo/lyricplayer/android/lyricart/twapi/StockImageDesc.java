/*
 * Pairs a full-size image description with its thumbnail and carries the pair through an Android
 * Parcel. The no-argument constructor starts both as empty ImageDesc objects that callers fill in
 * through the getters. The Parcel constructor instead rebuilds both from data that writeToParcel
 * wrote. isValid is true only when both halves report valid.
 */
package com.pelvazo.lyricplayer.android.lyricart.twapi;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.lyricplayer.android.lyricart.ImageDesc;

public class StockImageDesc implements Parcelable {

	private ImageDesc mOriginal;
	private ImageDesc mThumbnail;

	public StockImageDesc() {
		mOriginal = new ImageDesc();
		mThumbnail = new ImageDesc();
	}
	
	/**
	 * Returns the held object itself, so changes made through it change this description.
	 */
	public ImageDesc getOriginal() {
		return mOriginal;
	}

	public ImageDesc getThumbnail() {
		return mThumbnail;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The original is written before the thumbnail, and the Parcel constructor reads them back
		// in this same order.
		dest.writeParcelable(mOriginal, 0);
		dest.writeParcelable(mThumbnail, 0);
	}
	
	public StockImageDesc(final Parcel in) {
		mOriginal = in.readParcelable(ImageDesc.class.getClassLoader());
		// A missing entry fails here at once, rather than leaving a null field that isValid and
		// toString would later dereference.
		if (null == mOriginal) {
			throw new BadParcelableException("StockImageDesc lacks for original");
		}
		
		mThumbnail = in.readParcelable(ImageDesc.class.getClassLoader());
		if (null == mThumbnail) {
			throw new BadParcelableException("StockImageDesc lacks for thumbnail");
		}
	}
	
	public static final Parcelable.Creator<StockImageDesc> CREATOR = new Parcelable.Creator<StockImageDesc>() {
		public StockImageDesc createFromParcel(Parcel in) {
			return new StockImageDesc(in);
		}

		public StockImageDesc[] newArray(int size) {
			return new StockImageDesc[size];
		}
	};

	@Override
	public boolean equals(Object obj) {
		boolean eq = false;
		
		if (obj == this) {
			eq = true;
		} else if (obj instanceof StockImageDesc) {
			StockImageDesc objDesc = (StockImageDesc) obj;
			eq = ImageDesc.equals(mOriginal, objDesc.mOriginal) &&
				 mThumbnail.equals(objDesc.mThumbnail);
		}

		return eq;
	}
	
	public boolean isValid() {
		return mOriginal.isValid() && mThumbnail.isValid();
	}
	
	@Override
	public String toString() {
		return "org: " + mOriginal + " thumb: " + mThumbnail;
	}
}
