package com.pelvazo.common.model;

import com.pelvazo.common.twapi.model.LyricLine;

import java.util.List;

public interface ISongLyrics {
	/**
	 * Status codes
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_SEARCHING = 1;
	public static final int STATUS_LOCKED = 2;
	public static final int STATUS_INVALID_FORMAT = 3;
	public static final int STATUS_UNKNOWN_ERROR = 4;
	public static final int STATUS_NOT_ENOUGH_SONG_INFO = 5;
	public static final int STATUS_NO_LYRICS_YET = 6;
	public static final int STATUS_LYRICS_OK_NO_TIMING = 7;
	public static final int STATUS_BLOCKED_BY_PUBLISHER = 8;
	/**
	 * Shares the value 2 with STATUS_LOCKED, so a status of 2 cannot tell the two cases apart.
	 */
	public static final int STATUS_CAN_NOT_CONNECT = 2; // Same as STATUS_LOCKED
	/**
	 * The parameter type is the SongLyrics listener, not the nested interface declared just below.
	 */
	public void setOnStatusChangeListener(SongLyrics.OnStatusChangeListener onStatusChangeListener);

	interface onStatusChangeListener {
		void onStatusChange(int status);
	}

	public void setStatus(int status);

	/**
	 * Returns the current status
	 */
	public int getStatus();

	public Song getSong();

	public void setSong(Song song);

	public void setLanguage(String language);

	public String getLanguage();

	public List<LyricLine> getAllLyrics();

	public void setVersion(int version);

	public int getVersion();

	public void setAllLyrics(LyricLine[] lyricLinesArr);

	public String getLyricString(long timecode);

	public LyricLine getLyricLine(long timecode);

	public String getPrevLyricString(long timecode);

	public LyricLine getPrevLyricLine(long timecode);

	public String getNextLyricString(long timecode);

	public LyricLine getNextLyricLine(long sTime);

	/**
	 * Mark this song as needing its synced lyrics to be rechecked
	 */
	public void forceResync();

	/**
	 * Mark this song as no longer needing its synced lyrics to be rechecked
	 */
	public void clearForceResync();

	/**
	 * Clear the lyrics
	 */
	public void clearLyrics();

	/**
	 * Returns whether this Lyric has language only or language and timing
	 * 
	 * @return boolean True if has timing otherwise False means language only
	 */
	public boolean hasTiming();

	/**
	 * Negative, so it never clashes with the status codes above, which run from 0 to 8.
	 */
	static final public int OLD_STATUS_LOCKED = -1;
}
