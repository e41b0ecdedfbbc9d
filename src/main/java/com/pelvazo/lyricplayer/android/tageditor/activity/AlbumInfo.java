/*
 * Parcelable carrier of an album's media-store fields (ids, artist, album, genre, year and five
 * type flags), passed between tag-editor screens through Bundles. writeToParcel and the private
 * Parcel constructor must keep the same field order: int, string, int, string, string, int, then a
 * boolean array.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.os.Parcel;
import android.os.Parcelable;

class AlbumInfo implements Parcelable {
    
    private int mId;
    private String mArtist;
    private int mArtistId;
    private String mAlbum;
    private String mGenre;
    private int mYear;
    private boolean mIsAlarm;
    private boolean mIsMusic;
    private boolean mIsNotification;
    private boolean mIsPodcast;
    private boolean mIsRingtone;
    
    /**
     * Leaves every field at its Java default: null strings, 0 for ids and year, false for flags.
     */
    public AlbumInfo() {
        
    }
    
    public int getId() {
        return mId;
    }
    
    public String getArtist() {
        return mArtist;
    }
    
    public int getArtistId() {
        return mArtistId;
    }
    
    public String getAlbum() {
        return mAlbum;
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
        
    public void setId(int id){
        mId = id;
    }
    
    public void setArtist(String artist){
        mArtist = artist;
    }
    
    public void setArtistId(int artistId){
        mArtistId = artistId;
    }
    
    public void setAlbum(String album){
        mAlbum = album;
    }
    
    public void setYear(int year){
        mYear = year;
    }
    
    public void setAlarm(boolean isAlarm){
        mIsAlarm = isAlarm;
    }
    
    public void setMusic(boolean isMusic){
        mIsMusic = isMusic;
    }
    
    public void setNotification(boolean isNotification){
        mIsNotification = isNotification;
    }
    
    public void setPodcast(boolean isPodcast){
        mIsPodcast = isPodcast;
    }
    
    public void setRingtone(boolean isRingtone){
        mIsRingtone = isRingtone;
    }
    
    /**
     * Required by the Parcelable contract so Bundle.getParcelable can rebuild the object.
     */
    public static final Parcelable.Creator<AlbumInfo> CREATOR = new Parcelable.Creator<AlbumInfo>() {
        @Override
        public AlbumInfo createFromParcel(Parcel in) {
            return new AlbumInfo(in);
        }

        @Override
        public AlbumInfo[] newArray(int size) {
            return new AlbumInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mArtist);
        dest.writeInt(mArtistId);
        dest.writeString(mAlbum);
        dest.writeString(mGenre);
        dest.writeInt(mYear);
        // Flags go out as one array in a fixed order, alarm, music, notification, podcast,
        // ringtone, and the reader indexes by that order.
        boolean[] typeArray = {mIsAlarm, mIsMusic, mIsNotification, mIsPodcast, mIsRingtone};
        dest.writeBooleanArray(typeArray);
    }
    
    private AlbumInfo(Parcel in) {
        // Reads must mirror writeToParcel exactly, because any mismatch shifts every later field.
        mId = in.readInt();
        mArtist = in.readString();
        mArtistId = in.readInt();
        mAlbum = in.readString();
        mGenre = in.readString();
        mYear = in.readInt();
        // A null array or one of any length other than 5 leaves all five flags false instead of
        // failing.
        boolean[] albumTypes = in.createBooleanArray();
        if (albumTypes != null && albumTypes.length == 5) {
            mIsAlarm = albumTypes[0];
            mIsMusic = albumTypes[1];
            mIsNotification = albumTypes[2];
            mIsPodcast = albumTypes[3];
            mIsRingtone = albumTypes[4];
        }
    }

}
