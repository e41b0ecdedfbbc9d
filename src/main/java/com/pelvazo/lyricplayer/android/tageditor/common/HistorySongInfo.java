/*
 * Plain holder for one song edit session; HistoryDBManager.getHistoryBySong sets its session id,
 * datetime, artist, album and song.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

public class HistorySongInfo extends HistoryAlbumInfo {
	private String mSong;

	public String getSong() { return mSong; }
	public void setSong(String song) { mSong = song; }
}
