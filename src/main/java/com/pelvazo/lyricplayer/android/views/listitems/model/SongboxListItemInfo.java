/*
 * Holds one list row about a song: the song, the poster's name, uuid and avatar URL, a timestamp,
 * a like flag, and lists of likers and comments, on top of the text items and info map kept by
 * StandardListItemInfo. Items sort newest first through compareTo or TimeComparator, or by user
 * name through HandleComparator. Writing the item to a Parcel and writing it to a Java object
 * stream copy the same values. writeToParcel and the Parcel constructor, like writeObject and
 * readObject, must handle the same values in the same order, so a new field has to be added to
 * both methods of a pair at matching positions.
 */
package com.pelvazo.lyricplayer.android.views.listitems.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.Song;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SongboxListItemInfo extends StandardListItemInfo implements ISongInfo, ILikeButtonInfo, ITimeListInfo, IUserInfo,
																		Parcelable, Serializable, Comparable {
	/**
	 * Java serialization compares this id on read, so changing it makes streams written before the
	 * change fail to load.
	 */
	private static final long serialVersionUID = 2574994482255974729L;

	/**
	 * Check to see if we should alter the View for a single stand alone Song Box Item
	 */
	private boolean mSingle = false;

	/**
	 * Check to see if the view row is a footer or not.
	 */
	private boolean mIsFooter = false;
	/**
	 * Neither the parcel nor the serialized form includes this flag, so a restored copy always has
	 * it false.
	 */
	private boolean mIsHeader = false;

	/**
	 * Song model
	 */
	private Song mSong = new Song();
	/**
	 * Like flag, carried as index 0 of the parceled boolean array.
	 */
	private boolean mLike;
	/**
	 * Cached result of getFormattedTime; it is parceled and serialized as is, so a restored copy
	 * keeps the old text.
	 */
	private String mFormattedTime;
	private String mUserName;
	private String mUuid;
	private String mAvatarUrl;
	private String mLyrics;

	/**
	 * Compared against System.currentTimeMillis(), so it is expected in epoch milliseconds.
	 */
	private long mTime;

	/**
	 * The list getters below return these lists themselves and the setters store the given
	 * reference, so changes made by callers alter this item, and a null passed to a setter is
	 * kept.
	 */
	private ArrayList<String> mComments = new ArrayList<String>();
	private ArrayList<String> mCommentUserNames = new ArrayList<String>();
	private ArrayList<String> mUserUuids = new ArrayList<String>();

	/**
	 * getLikeCount reports a count only while these two lists are the same size.
	 */
	private ArrayList<String> mLikeUsers = new ArrayList<String>();
	private ArrayList<String> mLikeUuids = new ArrayList<String>();
	
	private ArrayList<String> mCommentTimes = new ArrayList<String>();
	/**************************
	 * SongboxListItemInfo
	 **************************/

	public void setIsHeader(boolean isHeader) {
		mIsHeader = isHeader;
	}

	public boolean isHeader() {
		return mIsHeader;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<String> getCommentTimes() {
		return mCommentTimes;
	}

	public void setCommentTimes(ArrayList<String> times) {
		this.mCommentTimes = times;
	}

	public void setIsSingleListItem(boolean flag) {
		mSingle = flag;
	}

	public boolean isSingleListItem() {
		return mSingle;
	}

	/**************************
	 * End SongboxListItemInfo
	 **************************/

	/**************************
	 * Song Item Info
	 **************************/
	public Song getSong() {
		// Non-null after construction because of the field initializer, unless setSong(null) was
		// called.
		return this.mSong;
	}

	public void setSong(Song song) {
		mSong = song;
	}

	public boolean isLiked() {
		return mLike;
	}

	public void setLiked(boolean like) {
		mLike = like;
	}

	public long getTime() {
		return mTime;
	}

	/**
	 * @return compact time elapsed since this item's time, cached after the first call
	 */
	public String getFormattedTime(){
		// Computes only when nothing is cached (null or empty), so the text is fixed at the first
		// call and does not change as time passes or after setTime. If the formatter returns an
		// empty string, the value is computed again on every call.
		if(TextUtils.isEmpty(mFormattedTime)){
			long time = getTime();

			// Passes the age in milliseconds, for example 90000 for an item stamped 90 seconds
			// before now.
			mFormattedTime = StringUtils.getCompactRelativeTimeString(System.currentTimeMillis() - time);

			return mFormattedTime;
		} else {
			return mFormattedTime;
		}
	}
	
	public void setTime(long time) {
		// Does not clear mFormattedTime, so a later getFormattedTime still returns text based on
		// the earlier time once it has been cached.
		this.mTime = time;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getUserUuid() {
		return this.mUuid;
	}

	public void setUserUuid(String userUuid) {
		this.mUuid = userUuid;
	}

	public String getAvatarUrl() {
		return mAvatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.mAvatarUrl = avatarUrl;
	}

	public String getLyrics() {
		return mLyrics;
	}

	public void setLyrics(String lyrics) {
		this.mLyrics = lyrics;
	}

	public boolean isFooter() {
		return this.mIsFooter;
	}

	public void setIsFooter(boolean isFooter) {
		this.mIsFooter = isFooter;
	}

	/**************************
	 * End SongItemInfo
	 **************************/

	public SongboxListItemInfo() {
	};

	/**
	 * @return the comments
	 */
	public List<String> getComments() {
		// Live list, not a copy.
		return mComments;
	}

	/**
	 * @param comments the comments to set
	 */
	public void setComments(ArrayList<String> comments) {
		this.mComments = comments;
	}

	/**
	 * @return the commentUserNames
	 */
	public List<String> getCommentUserNames() {
		return mCommentUserNames;
	}

	/**
	 * @param commentUserNames the commentUserNames to set
	 */
	public void setCommentUserNames(ArrayList<String> commentUserNames) {
		this.mCommentUserNames = commentUserNames;
	}

	/**
	 * @return the commenterUserUuids
	 */
	public List<String> getCommentUserUuids() {
		return mUserUuids;
	}

	/**
	 * @param commenterUserUuids the commenterUserUuids to set
	 */
	public void setCommenterUserUuids(ArrayList<String> commenterUserUuids) {
		this.mUserUuids = commenterUserUuids;
	}

	/**
	 * @return the likeUsers
	 */
	public List<String> getLikeUsers() {
		return mLikeUsers;
	}

	/**
	 * @param likeUsers the likeUsers to set
	 */
	public void setLikeUsers(ArrayList<String> likeUsers) {
		this.mLikeUsers = likeUsers;
	}

	/**
	 * @return the likeUuids
	 */
	public List<String> getLikeUuids() {
		return mLikeUuids;
	}

	/**
	 * @param likeUuids the likeUuids to set
	 */
	public void setLikeUuids(ArrayList<String> likeUuids) {
		this.mLikeUuids = likeUuids;
	}

	/**
	 * A mismatch between the two lists counts as no likes: 3 users with 3 uuids gives 3, but 3
	 * users with 2 uuids gives 0. Throws NullPointerException if either list was set to null.
	 */
	public int getLikeCount() {
		if(mLikeUsers.size() == mLikeUuids.size()){
			return mLikeUsers.size();
		} 
		
		return 0;
	}
	
	@Override
	public int compareTo(Object sbi) {
		// Orders newest first: if this.mTime is 200 and the other's is 100, otherTime < mTime
		// gives -1, so this item sorts ahead. Any object of another type gives 1.
		if (sbi instanceof SongboxListItemInfo) 
		{
			long otherTime = ((SongboxListItemInfo) sbi).getTime();
			// Compares explicitly instead of subtracting, so the result never overflows an int.
			return otherTime < this.mTime ? -1 : (otherTime == this.mTime ? 0 : 1);
		} else {
			return 1;
		}
	} 
	
	/**
	 * Same newest-first order as compareTo, usable without the raw Comparable: with time1 200 and
	 * time2 100 it returns -1, so sbi1 comes first.
	 */
	public static class TimeComparator implements Comparator<SongboxListItemInfo>{

		@Override
		public int compare(SongboxListItemInfo sbi1, SongboxListItemInfo sbi2) {
			long time1 = sbi1.getTime();
			long time2 = sbi2.getTime();
			return time2 < time1 ? -1 : (time2 == time1 ? 0 : 1);
		} 	
	}
	
	public static class HandleComparator implements Comparator<SongboxListItemInfo>{
		public int compare(SongboxListItemInfo sbi1, SongboxListItemInfo sbi2) throws NullPointerException {
			// Case-insensitive user-name order; a null name on either item throws
			// NullPointerException.
			return sbi1.getUserName().compareToIgnoreCase(sbi2.getUserName());
		} 	
	}
	
	
/*****************************************
 * Parcel Overridden Methods
 *****************************************/
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the title, text1 and text2 entries of the text items are written; any other keys in
		// the sparse array are dropped.
		SparseArray<String> theSparseArrayText = getTextItems();
		dest.writeString(theSparseArrayText.get(android.R.id.title));
		dest.writeString(theSparseArrayText.get(android.R.id.text1));
		dest.writeString(theSparseArrayText.get(android.R.id.text2));
		HashMap<String, Object> theInfo = getBaseInfo();
		// The info map and every list go in as Serializable values, so their contents must
		// themselves be serializable or the write fails.
		dest.writeSerializable(theInfo);
		dest.writeSerializable(mSong);
		dest.writeString(mFormattedTime);
		dest.writeString(mUserName);
		dest.writeString(mUuid);
		dest.writeString(mAvatarUrl);
		dest.writeString(mLyrics);
		dest.writeLong(mTime);
		
		// Packs the three flags in a fixed order, like, single, footer, which the Parcel
		// constructor reads back by index 0 to 2.
		boolean [] booelanBytes = 	new boolean[]{mLike, 
													mSingle, 
													mIsFooter};
		
		dest.writeBooleanArray(booelanBytes);
		
		dest.writeSerializable(mLikeUsers);
		dest.writeSerializable(mLikeUuids);
		dest.writeSerializable(mComments);
		dest.writeSerializable(mCommentUserNames);
		dest.writeSerializable(mUserUuids);
		dest.writeSerializable(mCommentTimes);
	}
	
	/**
	 * Android finds this field by its name CREATOR when unparceling, so it must stay public static
	 * and keep that name.
	 */
	public static final Parcelable.Creator<SongboxListItemInfo> CREATOR = 
			
			new Parcelable.Creator<SongboxListItemInfo>() {
	    		public SongboxListItemInfo createFromParcel(Parcel in) {
	        		return new SongboxListItemInfo(in);
	    		}
	    		
	    		public SongboxListItemInfo[] newArray(int size) {
	       			return new SongboxListItemInfo[size];
	    		}
	    
			};
		    
	@SuppressWarnings("unchecked")
	protected SongboxListItemInfo(Parcel in) {
		// Runs the field initializers first, and the reads below then overwrite every field that
		// was written.
		this();
		
		// Each read must follow the exact order of writeToParcel; a shifted read puts values in
		// the wrong fields or fails on a cast.
		getTextItems().put(android.R.id.title, in.readString());
		getTextItems().put(android.R.id.text1, in.readString());
		getTextItems().put(android.R.id.text2, in.readString());
		setBaseInfo((HashMap<String, Object>) in.readSerializable());
		mSong = (Song) in.readSerializable();
		mFormattedTime = in.readString();
		mUserName = in.readString();
		mUuid = in.readString();
		mAvatarUrl = in.readString();
		mLyrics = in.readString();
		mTime = in.readLong();
		
		// Expects exactly the three-element array written by writeToParcel; a shorter array would
		// throw on the index reads.
		boolean [] booelanBytes = in.createBooleanArray();
		
		mLike = booelanBytes[0];
		mSingle = booelanBytes[1];
		mIsFooter = booelanBytes[2];
		
		mLikeUsers = (ArrayList<String>) in.readSerializable();
		mLikeUuids = (ArrayList<String>) in.readSerializable();
		mComments = (ArrayList<String>) in.readSerializable();
		mCommentUserNames = (ArrayList<String>) in.readSerializable();
		mUserUuids = (ArrayList<String>) in.readSerializable();
		mCommentTimes = (ArrayList<String>) in.readSerializable();

	}
	
	/*****************************************
	 * End Parcel Overridden Methods
	 *****************************************/

	/*****************************************
	 * Serializable Methods
	 *****************************************/
	private void writeObject(ObjectOutputStream out) throws IOException {

		// Neither defaultWriteObject nor defaultReadObject is called, so the stream holds only
		// these values, in this order, which readObject must mirror.
		SparseArray<String> theSparseArrayText = getTextItems();

		out.writeObject(theSparseArrayText.get(android.R.id.title));
		out.writeObject(theSparseArrayText.get(android.R.id.text1));
		out.writeObject(theSparseArrayText.get(android.R.id.text2));

		HashMap<String, Object> theInfo = getBaseInfo();

		out.writeObject(theInfo);
		out.writeObject(mSong);
		out.writeObject(mFormattedTime);
		out.writeObject(mUserName);
		out.writeObject(mUuid);
		out.writeObject(mAvatarUrl);
		out.writeObject(mLyrics);
		// Primitives use writeLong and writeBoolean, matching readLong and readBoolean on the read
		// side.
		out.writeLong(mTime);
		out.writeBoolean(mLike);
		out.writeBoolean(mSingle);
		out.writeBoolean(mIsFooter);
		out.writeObject(mLikeUsers);
		out.writeObject(mLikeUuids);
		out.writeObject(mComments);
		out.writeObject(mCommentUserNames);
		out.writeObject(mUserUuids);
		out.writeObject(mCommentTimes);

	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		// Field initializers of this class do not run during deserialization, so every field is
		// assigned explicitly below.
		SparseArray<String> theSparseArrayText = getTextItems();

		// The text items may be missing on a deserialized instance, so a new sparse array is
		// created and then stored with setTextItems.
		if (theSparseArrayText == null)
			theSparseArrayText = new SparseArray<String>();

		theSparseArrayText.put(android.R.id.title, (String) in.readObject());
		theSparseArrayText.put(android.R.id.text1, (String) in.readObject());
		theSparseArrayText.put(android.R.id.text2, (String) in.readObject());

		setTextItems(theSparseArrayText);
		setBaseInfo((HashMap<String, Object>) in.readObject());
		mSong = (Song) in.readObject();
		mFormattedTime = (String) in.readObject();
		mUserName = (String) in.readObject();
		mUuid = (String) in.readObject();
		mAvatarUrl = (String) in.readObject();
		mLyrics = (String) in.readObject();
		mTime = in.readLong();
		// The three flags are read in the order they were written: like, single, footer.
		mLike = in.readBoolean();
		mSingle = in.readBoolean();
		mIsFooter = in.readBoolean();
		mLikeUsers = (ArrayList<String>) in.readObject();
		mLikeUuids = (ArrayList<String>) in.readObject();
		mComments = (ArrayList<String>) in.readObject();
		mCommentUserNames = (ArrayList<String>) in.readObject();
		mUserUuids = (ArrayList<String>) in.readObject();
		mCommentTimes = (ArrayList<String>) in.readObject();
	}
	/*****************************************
	 * End Serializable Methods
	 *****************************************/
}
