/*
 * Plain holder for one artist edit session; HistoryDBManager.getHistoryByArtist sets its session
 * id, datetime and artist.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

public class HistoryArtistInfo {
	private long mSessionId;
	private String mArtist;
	/**
	 * Seconds since the epoch, as written to sessions.datetime by HistoryDBManager.addSession.
	 */
	private int mDatetime;
	private int mTrackCount;
	
	public long getSessionId() { return mSessionId; }
	public void setSessionId(long sessionId) { mSessionId = sessionId; }
	
	public String getArtist() { return mArtist; }
	public void setArtist(String artist) { mArtist = artist; }
	
	public int getDatetime() { return mDatetime; }
	public void setDatetime(int datetime) { mDatetime = datetime; }
	
	public int getTrackCount() { return mTrackCount; }
	public void setTrackCount(int trackCount) { mTrackCount = trackCount; }
}
