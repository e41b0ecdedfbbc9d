/*
 * One search hit, held as nine string fields (weight and occurrence are strings too) and carried
 * between components as a Parcelable. The Parcel constructor must read fields in the same order
 * writeToParcel writes them, or values shift into the wrong fields. LyricsSearchAdapter's saved
 * state rebuilds these through CREATOR.
 */
package com.pelvazo.common.community.lyrics;

import android.os.Parcel;
import android.os.Parcelable;

public final class LyricsSearchResult implements Parcelable 
{
	public String mArtist = null;
	public String mTitle = null;
	public String mAlbum = null;
	public String mSongId = null;
	public String mFullLine = null;
	public String mLyricGroupId = null;
	public String mLyricLineId = null;
	public String mWeight = null;
	public String mOccurence = null;

	public LyricsSearchResult()
	{
	}
	
	/**
	 * Null fields survive the round trip, since Parcel read and write handle null strings.
	 */
	public LyricsSearchResult(Parcel parcel)
	{
		mArtist = parcel.readString();
		mTitle = parcel.readString();
		mAlbum = parcel.readString();
		mSongId = parcel.readString();
		mFullLine = parcel.readString();
		mLyricGroupId = parcel.readString();
		mLyricLineId = parcel.readString();
		mWeight = parcel.readString();
		mOccurence = parcel.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mArtist);
		dest.writeString(mTitle);
		dest.writeString(mAlbum);
		dest.writeString(mSongId);
		dest.writeString(mFullLine);
		dest.writeString(mLyricGroupId);
		dest.writeString(mLyricLineId);
		dest.writeString(mWeight);
		dest.writeString(mOccurence);
	}
	
	/**
	 * Lets readParcelable and the adapter state rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<LyricsSearchResult> CREATOR = new Parcelable.Creator<LyricsSearchResult>() 
    {
        public LyricsSearchResult createFromParcel(Parcel parcel) 
        {
            return new LyricsSearchResult(parcel);
        }
 
        public LyricsSearchResult[] newArray(int size) 
        {
            return new LyricsSearchResult[size];
        }
    };		
}
