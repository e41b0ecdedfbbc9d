package com.pelvazo.common.twapi.model;

import android.location.Location;

import com.pelvazo.common.model.Song;

public class LyricsRequest {
	private String mLanguageCode;
	private float mLatitude;
	private float mLongitude;
	private String mDeviceId;
	private String mArtist;
	private String mAlbum;
	private String mTitle;
	private int mLyricsVersion;
	private int mSongId;
	private boolean mUseDB;

	/**
	 * Copies the song fields at construction, so later changes to the song are not seen. Location,
	 * device id and lyrics version start at 0 or null.
	 */
	public LyricsRequest(Song song, String languageCode){
		mArtist = song.artist;
		mAlbum = song.album;
		mTitle = song.title;
		mSongId = song.song_id;
		mLanguageCode = languageCode;
		mUseDB = song.useDB;
	}

	/**
	 * @param location the location whose coordinates to set
	 */
	public void setLocation(Location location) {
		mLatitude = (float) location.getLatitude();
		mLongitude = (float) location.getLongitude();
	}

    /**
     * @param deviceId the mDeviceId to set
     */
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

	public void setLyricsVersion(int version){
		mLyricsVersion = version;
	}

	/**
	 * @return the mArtist
	 */
	public String getArtist() {
		return mArtist;
	}

	/**
	 * @return the mAlbum
	 */
	public String getAlbum() {
		return mAlbum;
	}

	/**
	 * @return the mTitle
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * @return the mSongId
	 */
	public int getSongId() {
		return mSongId;
	}

	/**
	 * @return the mLanguageCode
	 */
	public String getLanguageCode() {
		return mLanguageCode;
	}

	/**
	 * @return the mLatitude
	 */
	public float getLatitude() {
		return mLatitude;
	}

	/**
	 * @return the mLongitude
	 */
	public float getLongitude() {
		return mLongitude;
	}

    /**
     * @return the mDeviceId
     */
    public String getDeviceId() {
        return mDeviceId;
    }

	/**
	 * @return the mLyricsVersion
	 */
	public int getLyricsVersion() {
		return mLyricsVersion;
	}

	/**
	 * @return the mUseDB
	 */
	public boolean isUseDB() {
		return mUseDB;
	}
}
