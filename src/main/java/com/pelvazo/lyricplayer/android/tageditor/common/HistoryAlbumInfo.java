/*
 * Plain holder for one album edit session; HistoryDBManager.getHistoryByAlbum sets its session
 * id, datetime, artist and album.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

public class HistoryAlbumInfo {
	private long mSessionId;
	private String mArtist;
	private String mAlbum;
	private int mDatetime;

	public long getSessionId() { return mSessionId; }
	public void setSessionId(long sessionId) { mSessionId = sessionId; }

	public String getArtist() { return mArtist; }
	public void setArtist(String artist) { mArtist = artist; }

	public String getAlbum() { return mAlbum; }
	public void setAlbum(String album) { mAlbum = album; }

	public int getDatetime() { return mDatetime; }
	public void setDatetime(int datetime) { mDatetime = datetime; }
}
