/*
 * Holds the data shown for one listener's profile and fills it from several sources: a FollowUser
 * entry, an email search hit, a profile popup response, a plain uuid, or another instance. The
 * setData methods merge refreshed data into an existing object, overwriting scalar fields and
 * touching the location and recent song only when the source has them. The object crosses process
 * boundaries as a Parcelable, so writeToParcel and the Parcel constructor must read and write
 * fields in the same order. getFollowUser can also turn the profile back into a cached FollowUser.
 */
package com.pelvazo.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.discover.EmailSearchResult;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.discover.UserProfilePopupInfo;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * Data container for the model information used on the Listener Profile views.
 * 
 */
public class ListenerProfileInfo implements Serializable, Parcelable {
	public static final long serialVersionUID = 2L;

	/**
	 * Rebuilds instances through the Parcel constructor, which must stay in step with
	 * writeToParcel.
	 */
	public static final Parcelable.Creator<ListenerProfileInfo> CREATOR = new Parcelable.Creator<ListenerProfileInfo>() {
		public ListenerProfileInfo createFromParcel(Parcel p) {
			return new ListenerProfileInfo(p);
		}

		public ListenerProfileInfo[] newArray(int size) {
			return new ListenerProfileInfo[size];
		};
	};

	private String mUserName = null; // Display name for this UUID.
	private String mUuid = null;
	private String mThumbnailUrl = null;

	private String mPersonalMessage = null;
	private String[] mTopArtists = null;
	private int mRecentPlaysCount;
	private int mMusesCount;
	private int mFansCount;
	/**
	 * Starts at -1, unlike the other counts, which start at 0.
	 */
	private int mShareCount = -1;

	private boolean mIsMuse = false;
	private boolean mIsFan = false;

	private LocationInfo mLocation = null;
	private ListenerSong mRecentSong = null;

	private ArrayList<ListenerSong> mTopSongs = null;
	private ArrayList<SongboxListItemInfo> mShares = null;

	/**
	 * Either the FollowUser passed to setData or one built lazily by getFollowUser; it is kept as
	 * a live reference, not a copy.
	 */
	private FollowUser mFollowUser = null;

	/**
	 * Orders profiles by uuid, putting a null profile first and then profiles with a null uuid, so
	 * lists with gaps still sort without throwing.
	 */
	public static class UuidComparator implements Comparator<ListenerProfileInfo> {

		@Override
		public int compare(ListenerProfileInfo object1, ListenerProfileInfo object2) {
			if (object1 == null && object2 == null) {
				return 0;
			} else if (object1 == null) {
				return -1;
			} else if (object2 == null) {
				return 1;
			} else if ((object1.getUuid() == null) && (object2.getUuid() == null)) {
				return 0;
			} else if (object1.getUuid() == null)
				return -1;
			else if (object2.getUuid() == null)
				return 1;
			else
				return object1.getUuid().compareTo(object2.getUuid());
		}
	}

	/**
	 * Only this constructor creates an empty LocationInfo; the other constructors leave the
	 * location null unless their source sets it.
	 */
	public ListenerProfileInfo() {
		mLocation = new LocationInfo();
	}

	/**
	 * Makes deep copies of the top artists, location, recent song, top songs and follow user. The
	 * shares list is new, but its SongboxListItemInfo elements are shared with the source.
	 */
	public ListenerProfileInfo(ListenerProfileInfo copy) {
		this.mUserName = copy.mUserName;
		this.mUuid = copy.mUuid;
		this.mThumbnailUrl = copy.mThumbnailUrl;
		this.mPersonalMessage = copy.mPersonalMessage;

		if (copy.mTopArtists != null) {
			this.mTopArtists = new String[copy.mTopArtists.length];
			System.arraycopy(copy.mTopArtists, 0, this.mTopArtists, 0, copy.mTopArtists.length);
		}

		mRecentPlaysCount = copy.mRecentPlaysCount;
		mMusesCount = copy.mMusesCount;
		mFansCount = copy.mFansCount;
		mShareCount = copy.mShareCount;
		mIsMuse = copy.mIsMuse;
		mIsFan = copy.mIsFan;

		if (copy.mLocation != null) {
			this.mLocation = new LocationInfo(copy.mLocation);
		}

		if (copy.mRecentSong != null) {
			this.mRecentSong = new ListenerSong(copy.mRecentSong);
		}

		if (copy.mTopSongs != null) {
			this.mTopSongs = new ArrayList<ListenerSong>(copy.mTopSongs.size());
			for (ListenerSong ls : copy.mTopSongs) {
				this.mTopSongs.add(new ListenerSong(ls));
			}
		}

		if (copy.mShares != null) {
			this.mShares = new ArrayList<SongboxListItemInfo>(copy.mShares);
		}
		if (copy.mFollowUser != null) {
			this.mFollowUser = new FollowUser(copy.mFollowUser);
		}
	}

	public ListenerProfileInfo(String userId) {
		this.mUuid = userId;
	}

	public ListenerProfileInfo(EmailSearchResult data) {

		this.mUuid = data.getUuid();
		this.mUserName = data.getHandle();
		this.mIsMuse = data.isMuse();
	}

	/**
	 * Goes through setData, so it sets exactly what a follower-list refresh sets.
	 */
	public ListenerProfileInfo(FollowUser followUser) {
		setData(followUser);
	}

	public List<SongboxListItemInfo> getShares() {
		return mShares;
	}

	public void setShares(ArrayList<SongboxListItemInfo> shares) {
		mShares = shares;
	}

	/**
	 * Update the object based on refreshed Follower List data
	 * 
	 * @param followUser
	 */
	public void setData(FollowUser followUser) {
		// Stores the caller's object itself, so later changes to it show through getFollowUser.
		this.mFollowUser = followUser;
		this.mUuid = followUser.uuid;
		this.mUserName = followUser.handle;
		this.mIsFan = followUser.isFan;
		this.mIsMuse = followUser.isMuse;
		this.mThumbnailUrl = followUser.avatarURL;

		// A follower entry with no last play keeps any recent song that is already set.
		if (null != followUser.lastPlay) {
			this.mRecentSong = new ListenerSong(followUser.lastPlay);
		}
	}

	/**
	 * Update the object based on refreshed UserProfileData
	 * 
	 * @param data
	 */
	public void setData(UserProfilePopupInfo data) {
		this.mFansCount = data.fans;
		this.mMusesCount = data.muses;
		this.mRecentPlaysCount = data.playback;

		this.mIsMuse = data.isMuse;
		this.mIsFan = data.isFan;

		// Takes the response's array by reference rather than copying it.
		this.mTopArtists = data.topArtists;
		this.mThumbnailUrl = data.avatarUrl;

		// Only update the location if there is something worth updating it
		// with (don't throw away a previous location unless we can update it
		// with a
		// new one).
		if (data.location != null) {
			// A profile with no location takes the new one even when it is empty. One that already
			// has a location replaces it only with a non-empty one, so an empty reply does not
			// erase known data.
			if (this.mLocation == null) {
				this.mLocation = new LocationInfo(data.location);
			} else {
				if (!data.location.isEmpty()) {
					this.mLocation = new LocationInfo(data.location);
				}
			}
		}

		if (null != data.recentSong) {
			this.mRecentSong = new ListenerSong(data.recentSong);
		}
	}

	public Song getSong() {
		return null == mRecentSong ? null : mRecentSong.getSong();
	}

	public LocationInfo getLocation() {
		return mLocation;
	}

	public boolean hasLocation() {
		return (null != mLocation && !mLocation.isEmpty());
	}

	public boolean hasTextLocation() {
		return (null != mLocation && StringUtils.hasChars(mLocation.getName()));
	}

	public boolean hasCustomLocation() {
		return (null != mLocation && StringUtils.hasChars(mLocation.getCustomLocation()));
	}

	/* Parcelable-related fields */

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUserName);
		dest.writeString(mUuid);
		dest.writeString(mThumbnailUrl);

		dest.writeString(mPersonalMessage);
		// Writes the length first, or -1 for null, so the reader can tell null from an empty array
		// and size the array that readStringArray fills.
		if (mTopArtists != null) {
			dest.writeInt(mTopArtists.length);
			dest.writeStringArray(mTopArtists);
		} else {
			dest.writeInt(-1);
		}
		dest.writeInt(mRecentPlaysCount);
		dest.writeInt(mMusesCount);
		dest.writeInt(mFansCount);
		dest.writeInt(mShareCount);

		// The two flags go as one two-element array, and the reader must allocate exactly two
		// slots.
		dest.writeBooleanArray(new boolean[] { mIsMuse, mIsFan });

		dest.writeParcelable(mLocation, flags);
		dest.writeParcelable(mRecentSong, flags);
		dest.writeParcelable(mFollowUser, flags);

		// writeList accepts null; after unparceling, the shares list is never null and is empty if
		// nothing was written.
		dest.writeList(mShares);
	}

	public ListenerProfileInfo(Parcel in) {
		mUserName = in.readString();
		mUuid = in.readString();
		mThumbnailUrl = in.readString();

		mPersonalMessage = in.readString();
		// Any count of zero or more rebuilds an array, even an empty one, and -1 gives back null,
		// reversing writeToParcel.
		int numArtists = in.readInt();
		if (numArtists > -1) {
			mTopArtists = new String[numArtists];
			in.readStringArray(mTopArtists);
		} else {
			mTopArtists = null;
		}
		mRecentPlaysCount = in.readInt();
		mMusesCount = in.readInt();
		mFansCount = in.readInt();
		mShareCount = in.readInt();

		boolean[] booleans = new boolean[2];
		in.readBooleanArray(booleans);
		mIsMuse = booleans[0];
		mIsFan = booleans[1];

		// Each nested Parcelable needs its own class's loader so the framework can instantiate it.
		mLocation = in.readParcelable(LocationInfo.class.getClassLoader());
		mRecentSong = in.readParcelable(ListenerSong.class.getClassLoader());
		mFollowUser = in.readParcelable(FollowUser.class.getClassLoader());

		// readList appends to an existing list, so one must exist before the call.
		if (null == mShares) {
			mShares = new ArrayList<SongboxListItemInfo>();
		}
		in.readList(mShares, SongboxListItemInfo.class.getClassLoader());
	}

	/* basic getters/setters */

	public String getUserName() {
		return mUserName;
	}

	/** A registered listener: one with a uuid. */ public boolean isAuthenticated() { return mUuid != null && mUuid.length() > 0; }
	public String getUuid() {
		return mUuid;
	}

	/**
	 * Builds a new UserId on each call from the current uuid and name.
	 */
	public UserId getUserId() {
		return new UserId(mUuid, mUserName);
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public void setPersonalMessage(String message) {
		mPersonalMessage = message;
	}

	public String getPersonalMessage() {
		return mPersonalMessage;
	}

	public boolean hasPersonalMessage() {
		return StringUtils.hasChars(mPersonalMessage);
	}

	public void setTopArtists(String[] artistList) {
		mTopArtists = artistList;
	}

	public String[] getTopArtists() {
		return mTopArtists;
	}

	public void setRecentPlaysCnt(int iPlays) {
		mRecentPlaysCount = iPlays;
	}

	public int getRecentPlaysCnt() {
		return mRecentPlaysCount;
	}

	public int getMusesCount() {
		return mMusesCount;
	}

	public int getFansCount() {
		return mFansCount;
	}

	public int getShareCount() {
		return mShareCount;
	}

	public void setShareCount(int shareCount) {
		this.mShareCount = shareCount;
	}

	public boolean isMuse() {
		return mIsMuse;
	}

	public void setFanFlag(boolean isFan) {
		this.mIsFan = isFan;
	}

	public boolean isFan() {
		return mIsFan;
	}

	public ListenerSong getRecentSong() {
		return mRecentSong;
	}

	public void setTopSongs(ArrayList<ListenerSong> topSongs) {
		this.mTopSongs = topSongs;
	}

	public ArrayList<ListenerSong> getTopSongs() {
		return mTopSongs;
	}

	public void setMuseFlag(boolean b) {
		this.mIsMuse = b;
	}

	public void setFansCount(int newCount) {
		this.mFansCount = newCount;
	}
	
	public void setMusesCount(int newCount) {
		this.mMusesCount = newCount;
	}

	public void setUuid(String userUUID) {
		this.mUuid = userUUID;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public void setLocation(LocationInfo location) {
		this.mLocation = location;
		
	}

	public void setRecentSong(ListenerSong song) {
		this.mRecentSong = song;
	}
	
	public void setThumbnailUrl(String avatarUrl) {
		this.mThumbnailUrl = avatarUrl;
	}

	public void setIsMuse(boolean isMuse) {
		this.mIsMuse = isMuse;
	}

	public boolean hasTopArtists() {
		return (mTopArtists != null) && (mTopArtists.length > 0);
	}

	/**
	 * Once it has been built or supplied, the cached FollowUser does not follow later setter calls
	 * such as setFanFlag or setUserName, because only fields copied at creation time are filled.
	 */
	public FollowUser getFollowUser() {

		// Only calculate the FollowUser if the user does not already have this
		// as the backing data model.
		if (null != this.mFollowUser) {
			// nothing to do since we already have a followUser object as the
			// model
			return this.mFollowUser;
		} else {
			// copy the data into the FollowUser object
			this.mFollowUser = new FollowUser();
			mFollowUser.avatarURL = getThumbnailUrl();
			mFollowUser.handle = getUserName();
			mFollowUser.uuid = getUuid();
			mFollowUser.isFan = isFan();
			mFollowUser.isMuse = isMuse();
			return mFollowUser;
		}
	}

}
