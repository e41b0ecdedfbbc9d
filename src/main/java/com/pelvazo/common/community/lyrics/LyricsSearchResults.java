/*
 * One page of lyrics search hits plus a flag for whether more pages exist. LyricsSearchAdapter
 * appends the list and picks its last-item marker from the flag.
 */
package com.pelvazo.common.community.lyrics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class LyricsSearchResults implements Parcelable 
{
	public List<LyricsSearchResult> mResults = new ArrayList<LyricsSearchResult>();
	public boolean mHasMore = false;

	public LyricsSearchResults()
	{
	}
	
	public LyricsSearchResults(Parcel parcel)
	{
		// The item count is written first so the reader knows how many items to read; a count of 0
		// restores an empty list.
		int size = parcel.readInt();
		for (int i=0; i < size; ++i) 
		{
			mResults.add((LyricsSearchResult)parcel.readParcelable(LyricsSearchResult.class.getClassLoader()));
		}
		// Only a byte of 1 restores true, matching the 1 or 0 written below.
		mHasMore = (parcel.readByte() == (byte) 1);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(mResults.size());
		for (int i=0; i < mResults.size(); ++i)
		{
			// Each item goes in with its class name so readParcelable can find
			// LyricsSearchResult.CREATOR when reading.
			dest.writeParcelable(mResults.get(i), 0);
		}
		dest.writeByte(mHasMore ? (byte)1 : (byte)0);
	}

	public static final Parcelable.Creator<LyricsSearchResults> CREATOR = new Parcelable.Creator<LyricsSearchResults>() 
    {
        public LyricsSearchResults createFromParcel(Parcel parcel) 
        {
            return new LyricsSearchResults(parcel);
        }
 
        public LyricsSearchResults[] newArray(int size) 
        {
            return new LyricsSearchResults[size];
        }
    };
}
