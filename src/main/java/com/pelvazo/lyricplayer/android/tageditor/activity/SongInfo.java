/*
 * Parcelable value holder for one media track's tag fields and its five type flags, carried
 * between tag-editor activities in a Bundle. writeToParcel and the private Parcel constructor must
 * handle the fields in exactly the same order, because a Parcel has no field names. The flags
 * travel together as a single boolean array. equals compares the fields one by one, using a
 * null-safe comparison for strings.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.os.Parcel;
import android.os.Parcelable;

class SongInfo implements Parcelable
{
    private int mId;
    private String mData;
    private String mTitle;
    private String mArtist;
    private String mAlbum;
    private int mAlbumId;
    private String mGenre;
    private int mTrack;
    private int mYear;

    /**
     * Type flags; they are serialized together, in declaration order, as one five-element array.
     */
    private boolean mIsAlarm;
    private boolean mIsMusic;
    private boolean mIsNotification;
    private boolean mIsPodcast;
    private boolean mIsRingtone;
    
    public SongInfo() {
        
    }

    public int getId() {
        return mId;
    }
    
    public String getData() {
        return mData;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public String getArtist() {
        return mArtist;
    }
    
    public String getAlbum() {
        return mAlbum;
    }
    
    public String getGenre() {
        return mGenre;
    }
    
    public int getAlbumId() {
        return mAlbumId;
    }
    
    public int getTrack() {
        return mTrack;
    }
    
    public int getYear() {
        return mYear;
    }
    
    public boolean isAlarm() {
        return mIsAlarm;
    }
    
    public boolean isMusic() {
        return mIsMusic;
    }

    public boolean isNotification() {
        return mIsNotification;
    }

    public boolean isPodcast() {
        return mIsPodcast;
    }

    public boolean isRingtone() {
        return mIsRingtone;
    }

    public void setId(int id) {
        mId = id;
    }
    
    public void setData(String data) {
        mData = data;
    }
    
    public void setTitle(String title) {
        mTitle = title;
    }
    
    public void setArtist(String artist) {
        mArtist = artist;
    }
    
    public void setAlbum(String album) {
        mAlbum = album;
    }
    
    public void setGenre(String genre) {
        mGenre = genre;
    }
    
    public void setAlbumId(int albumId) {
        mAlbumId = albumId;
    }
    
    public void setTrack(int track) {
        mTrack = track;
    }
    
    public void setYear(int year) {
        mYear = year;
    }

    public void setAlarm(boolean isAlarm) {
        mIsAlarm = isAlarm;        
    }

    public void setMusic(boolean isMusic) {
        mIsMusic = isMusic;
    }

    public void setNotification(boolean isNotification) {
        mIsNotification = isNotification;
    }

    public void setPodcast(boolean isPodcast) {
        mIsPodcast = isPodcast;
    }

    public void setRingtone(boolean isRingtone) {
        mIsRingtone = isRingtone;
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }
    
    /**
     * Null-safe comparison: two nulls are equal, and a null is never equal to a non-null value.
     */
    private boolean areEqual(Object aThis, Object aThat) {
        return aThis == null ? aThat == null : aThis.equals(aThat);
    }
    
    @Override
    public boolean equals(Object aThat) {
        if (this == aThat)
            return true;
        if (!(aThat instanceof SongInfo))
            return false;
        SongInfo that = (SongInfo) aThat;
        
        // mData and mAlbumId are not compared, so two instances that differ only in those fields
        // count as equal.
        return this.mId == that.mId 
                && areEqual(this.mTitle, that.mTitle)
                && areEqual(this.mArtist, that.mArtist)
                && areEqual(this.mAlbum, that.mAlbum)
                && areEqual(this.mGenre, that.mGenre)
                && this.mTrack == that.mTrack
                && this.mYear == that.mYear
                && this.mIsAlarm == that.mIsAlarm
                && this.mIsMusic == that.mIsMusic
                && this.mIsNotification == that.mIsNotification
                && this.mIsPodcast == that.mIsPodcast
                && this.mIsRingtone == that.isRingtone();
    }
    
    /**
     * Writes ints and strings interleaved; the constructor below reads them in this exact
     * sequence, so reordering one side without the other shifts every later field.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        dest.writeString(mData);
        dest.writeString(mTitle);
        dest.writeString(mArtist);
        dest.writeString(mAlbum);
        dest.writeInt(mAlbumId);
        dest.writeString(mGenre);
        dest.writeInt(mTrack);
        dest.writeInt(mYear);
        // Flag order is alarm, music, notification, podcast, ringtone, at indices 0 to 4 on the
        // reading side.
        dest.writeBooleanArray(new boolean[] { mIsAlarm, mIsMusic, mIsNotification, mIsPodcast, mIsRingtone });
    }

    private SongInfo(Parcel in)
    {
        mId = in.readInt();
        mData = in.readString();
        mTitle = in.readString();
        mArtist = in.readString();
        mAlbum = in.readString();
        mAlbumId = in.readInt();
        mGenre = in.readString();
        mTrack = in.readInt();
        mYear = in.readInt();

        // If the array is missing or its length is not 5, all five flags keep their default value
        // of false.
        boolean[] songTypes = in.createBooleanArray();
        
        if (songTypes != null && songTypes.length == 5) {
            mIsAlarm = songTypes[0];
            mIsMusic = songTypes[1];
            mIsNotification = songTypes[2];
            mIsPodcast = songTypes[3];
            mIsRingtone = songTypes[4];
        }
    }

    /**
     * Android looks up this static CREATOR when a SongInfo is rebuilt, for example by
     * getParcelable in SongAlbumArtActivity.
     */
    public static final Parcelable.Creator<SongInfo> CREATOR
            = new Parcelable.Creator<SongInfo>() {
        public SongInfo createFromParcel(Parcel in)
        {
            return new SongInfo(in);
        }

        public SongInfo[] newArray(int size)
        {
            return new SongInfo[size];
        }
    };
}
