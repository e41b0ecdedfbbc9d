package com.pelvazo.lyricplayer.android.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.lyricplayer.android.visualizer.FftProvider;

public class DashboardInfo implements Parcelable
{
	public int mSongCount;
	public int mAlbumCount;
	public int mArtistCount;
	
	public String mUuid;
	public int mShareCount;
	public int mFanCount;
	public int mMuseCount;
	public int mNewsCount;
	
	public int mRadioFavoriteCount;
	public MPDStatus.MODE mPlayerMode;
	
	/**
	 * Not parcelled; it is lost when the object goes through a Parcel.
	 */
	public FftProvider mNowPlayingIndicatorInfo;
	/**
	 * Starts true so a fresh object counts as changed; the apply methods only set it, never clear
	 * it.
	 */
	public boolean mChanged = true;
	
	/**
	 * Every count starts at -1, meaning "not loaded yet"; the is...Loaded checks treat any value
	 * of 0 or more as loaded.
	 */
	public DashboardInfo()
	{
		mSongCount = -1;
		mAlbumCount = -1;
		mArtistCount = -1;
		
		mShareCount = -1;
		mFanCount = -1;
		mMuseCount = -1;
		mNewsCount = -1;
		
		mRadioFavoriteCount = -1;
	}
	
	public boolean isLibraryInfoLoaded()
	{
		return mSongCount >= 0 && mAlbumCount >= 0 && mArtistCount >= 0;
	}
	
	/**
	 * Copies only the three library counts; mChanged is set only if at least one actually differs.
	 */
	public void applyLibraryInfo(DashboardInfo newInfo)
	{
		if (newInfo != null)
		{
			boolean modified = false;
			if (mSongCount != newInfo.mSongCount)
			{
				mSongCount = newInfo.mSongCount;
				modified = true;
			}
			if (mAlbumCount != newInfo.mAlbumCount)
			{
				mAlbumCount = newInfo.mAlbumCount;
				modified = true;
			}
			if (mArtistCount != newInfo.mArtistCount)
			{
				mArtistCount = newInfo.mArtistCount;
				modified = true;
			}
			
			if (modified)
			{
				mChanged = true;
			}
		}
	}

	
	
	public boolean isLoggedIn()
	{
		return !TextUtils.isEmpty(mUuid);
	}
	
	/**
	 * Returns true only when the uuid changed, including a change to or from null or empty.
	 */
	public boolean applyLoggedInInfo(DashboardInfo newInfo)
	{
		boolean stateDirty = false;
		if (newInfo != null)
		{
			if (!TextUtils.equals(mUuid, newInfo.mUuid))
			{
				mUuid = newInfo.mUuid;
				stateDirty = true;
				
				// A different user means the old share, fan, muse and news counts no longer apply,
				// so they go back to the "not loaded" value of -1 before being fetched again.
				resetProfileInfo();
				resetNewsInfo();
			}
			if (stateDirty)
			{
				mChanged = true;
			}
		}
		return stateDirty;
	}
	
	public boolean isProfileInfoLoaded()
	{
		return mShareCount >= 0 && mFanCount >= 0 && mMuseCount >= 0;
	}
	
	public void resetProfileInfo()
	{
		mShareCount = -1;
		mFanCount = -1;
		mMuseCount = -1;
	}
	
	public void applyProfileInfo(DashboardInfo newInfo)
	{
		if (newInfo != null)
		{
			boolean modified = false;
			if (mShareCount != newInfo.mShareCount)
			{
				mShareCount = newInfo.mShareCount;
				modified = true;
			}
			
			if (mFanCount != newInfo.mFanCount)
			{
				mFanCount= newInfo.mFanCount;
				modified = true;
			}
			
			
			if (mMuseCount != newInfo.mMuseCount)
			{
				mMuseCount= newInfo.mMuseCount;
				modified = true;
			}
			
			if (modified)
			{
				mChanged = true;
			}
		}
	}
	
	public boolean isNewsInfoLoaded()
	{
		return mNewsCount >= 0;
	}
	
	public void resetNewsInfo()
	{
		mNewsCount = -1;
	}
	
	public void applyNewsInfo(DashboardInfo newInfo)
	{
		if (newInfo != null)
		{
			boolean modified = false;
			if (mNewsCount != newInfo.mNewsCount)
			{
				mNewsCount = newInfo.mNewsCount;
				modified = true;
			}
			
			if (modified)
			{
				mChanged = true;
			}
		}
	}
	
	public boolean isRadioInfoLoaded()
	{
		return mRadioFavoriteCount >= 0;
	}
	public void applyRadioInfo(DashboardInfo newInfo)
	{
		if (newInfo != null)
		{
			boolean modified = false;
			if (mRadioFavoriteCount != newInfo.mRadioFavoriteCount)
			{
				mRadioFavoriteCount = newInfo.mRadioFavoriteCount;
				modified = true;
			}
			
			if (modified)
			{
				mChanged = true;
			}
		}
	}
	
	public boolean isPlayerModeInfoLoaded()
	{
		return mPlayerMode != null;
	}
	public void applyPlayerModeInfo(DashboardInfo newInfo)
	{
		if (newInfo != null)
		{
			boolean modified = false;
			// A null incoming mode is ignored, so once set, mPlayerMode is never cleared through
			// this method.
			if (newInfo.mPlayerMode != null)
			{
				if (mPlayerMode != newInfo.mPlayerMode)
				{
					mPlayerMode = newInfo.mPlayerMode;
					modified = true;
				}
				
				if (modified)
				{
					mChanged = true;
				}
			}
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(mSongCount);
		dest.writeInt(mAlbumCount);
		dest.writeInt(mArtistCount);
		dest.writeString(mUuid);
		dest.writeInt(mShareCount);
		dest.writeInt(mFanCount);
		dest.writeInt(mMuseCount);
		dest.writeInt(mNewsCount);
		dest.writeInt(mRadioFavoriteCount);
		// Written by enum name rather than ordinal, so reordering MODE constants does not change
		// what is read back; renaming one does.
		dest.writeString((mPlayerMode != null) ? mPlayerMode.name() : null);
	}

	public static final Parcelable.Creator<DashboardInfo> CREATOR = new Parcelable.Creator<DashboardInfo>() {

		@Override
		public DashboardInfo createFromParcel(Parcel source) 
		{
			return new DashboardInfo(source);
		}

		@Override
		public DashboardInfo[] newArray(int size) 
		{
			return new DashboardInfo[size];
		}
		
	};
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field on one side without the other shifts every later value.
	 */
	DashboardInfo(Parcel source)
	{
		mSongCount = source.readInt();
		mAlbumCount = source.readInt();
		mArtistCount = source.readInt();
		mUuid = source.readString();
		mShareCount = source.readInt();
		mFanCount = source.readInt();
		mMuseCount = source.readInt();
		mNewsCount = source.readInt();
		mRadioFavoriteCount = source.readInt();
		// A null or empty mode leaves mPlayerMode null, so isPlayerModeInfoLoaded() stays false;
		// an unknown name is logged and also leaves it null instead of failing the whole unparcel.
		String mode = source.readString();
		if (!TextUtils.isEmpty(mode))
		{
			try
			{
				mPlayerMode = MPDStatus.MODE.valueOf(mode);
			}
			catch (Exception e)
			{
				Log.e("DashboardInfo::DashboardInfo: mode.valueOf failed", e);
			}
		}
	}
}
