/*
 * Holds one tag edit as an old and a new string value plus a field kind, and optionally the row id
 * it came from. HistoryChangeInfo builds these from stored changes, and
 * HistoryDBManager.addSession writes their values and kind.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

import com.pelvazo.lyricplayer.android.R;

public class ChangedField {
	/**
	 * Each FIELD_ value is an index into RESID_BY_TYPE, so FIELD_GENRE (2) picks R.string.genre;
	 * keep both lists in the same order.
	 */
	public static final int FIELD_ALBUM = 0, FIELD_ARTIST = 1, FIELD_GENRE = 2, FIELD_SONG = 3, FIELD_SONGTYPE = 4, FIELD_TRACKNO = 5, FIELD_YEAR = 6;
	public static final int[] RESID_BY_TYPE = {
		R.string.album_name, R.string.artist_name, R.string.genre,
		R.string.song, R.string.song_type, R.string.track_number, R.string.year
	};
	
	private String mOldValue, mNewValue;
	private int mType;
	private long mId; // db id
	
	public String getOldValue() { return mOldValue; }
	public void setOldValue(String oldValue) { mOldValue = oldValue; }
	
	public String getNewValue() { return mNewValue; }
	public void setNewValue(String newValue) { mNewValue = newValue; }
	
	public int getType() { return mType; }
	public void setType(int type) { mType = type; }
	
	public ChangedField() { }
	
	public ChangedField(String oldValue, String newValue, int type) {
		mOldValue = oldValue;
		mNewValue = newValue;
		mType = type;
	}
	
	public ChangedField(String oldValue, String newValue, int type, long id) {
		this(oldValue, newValue, type);
		mId = id;
	}
}
