/*
 * Shared base for inbox items: holds the new flag, artist and title, and writes them to a Parcel
 * as an int flag followed by two strings. It can also look the song up in the device's media
 * library by title and artist. That lookup runs once per instance, and the id it finds is cached
 * for later calls.
 */
package com.pelvazo.common.discover;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.model.Song;

public abstract class SongInboxSongAbs implements Parcelable {

	protected Boolean isNew;
	protected String artist;
	protected String title;
	
	public Boolean getIsNew() {
		return isNew;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Each call builds a new Song with only artist and title set.
	 */
	public Song getSong() {
		Song s = new Song();
		s.artist = artist;
		s.title = title;
		return s;
	}
	
	public SongInboxSongAbs() {
		
	}
	
	public SongInboxSongAbs(Parcel in) {
		isNew = (1 == in.readInt());
		artist = in.readString();
		title = in.readString();
	}
	
	@Override
    public int describeContents() {
	    return 0;
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
		// A null isNew is written as 0, so after a Parcel round trip it reads back as false rather
		// than null.
		dest.writeInt(isNew != null && isNew ? 1 : 0);
		dest.writeString(artist);
		dest.writeString(title);
    }
	
	
	/**
	 * -1 means no library match was found, or the library has not been checked yet.
	 */
	private int mLibraryId = -1;
	private boolean mHasCheckedLibrary = false;
	
	private void setLibraryId(int libraryId) {
		mLibraryId = libraryId;
	}
	
	/**
	 * A lookup that found no row leaves the id at -1, so this reports false.
	 */
	public boolean isInLibrary(Context c) {
		return getLibraryId(c) > -1;
	}
		
	/**
	 * The first call queries the library and takes column 0 of the first matching row as the id.
	 * Later calls return the cached id even if the library has changed since, and an instance with
	 * no match keeps -1 without querying again.
	 */
	public int getLibraryId(Context c) {
		
		if (mHasCheckedLibrary) {
			return mLibraryId;
		}

		Cursor songCursor = MediaCursorFetcher.getSongByTitleOrArtist(c, getTitle(), getArtist());
		
		// attempt to grab the id
		if (songCursor.moveToFirst()) {
			setLibraryId(songCursor.getInt(0));
		}
		
		songCursor.close();

		mHasCheckedLibrary = true;

		return mLibraryId;
	}
}
