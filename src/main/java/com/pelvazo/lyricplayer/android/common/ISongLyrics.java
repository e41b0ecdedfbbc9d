package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.model.LyricLine;
import com.pelvazo.common.model.Song;

import java.util.List;

/**
 * Lyrics of one song, plus a status code that tells listeners whether lyrics are loading, missing,
 * or failed.
 */
public interface ISongLyrics {
  
  //TODO: make these public enums...
  public static final int STATUS_OK = 0;
  public static final int STATUS_SEARCHING = 1;
  public static final int STATUS_CAN_NOT_CONNECT = 2;
  public static final int STATUS_INVALID_FORMAT = 3;
  public static final int STATUS_UNKNOWN_ERROR = 4;
  public static final int STATUS_NOT_ENOUGH_SONG_INFO = 5;
  public static final int STATUS_NO_LYRICS_YET = 6;
  /**
   * Lyrics are present but have no usable timing, so clock-based line lookup cannot sync.
   */
  public static final int STATUS_LYRICS_OK_NO_TIMING = 7;  
  
  /*******************/
  /** SETTERS & GETTERS */
  /*******************/
  public void setSong(Song song);
  public Song getSong();
  public void setAllLyrics(LyricLine[]lyrics);
  public void clearLyrics();
  public List<LyricLine> getAllLyrics();
  public int getStatus();
  public void setVersion(int version);
  public int getVersion();
  public void setLanguage(String languageDescription);
  public String getLanguage();
  public void setStatus(int status);
  /**
   * This takes SongLyrics.OnStatusChangeListener, not the nested onStatusChangeListener declared
   * below.
   */
  public void setOnStatusChangeListener(SongLyrics.OnStatusChangeListener lst);
  
  public interface onStatusChangeListener {
    public void onStatusChange(int status);
  }
  
  
  /**
   * Does our current lyrics have timing data? If not, then we cannot perform any sync related updates<br/> 
   */
  public boolean hasTiming();
  /**
   * Marks the lyrics for re-timing. hasTiming reports false until clearForceResync is called.
   */
  public void forceResync();
  public void clearForceResync();
  
  /*******************/
  /**
   * Use this call to get a lyric line at a specific timestamp
   */
  /*******************/
  /** get complete line based on running song clock */
  public LyricLine getLyricLine(long currentClock);
  /** get previous, complete line based on current line  -- can be null */
  public LyricLine getPrevLyricLine(long currentClock);
  /** get next, complete line based on current line -- can be null */
  public LyricLine getNextLyricLine(long currentClock);
  /** get string of lyric for current line -- can be null */
  public String getLyricString(long currentClock);
  /** get string of lyric for previous line -- can be null */
  public String getPrevLyricString(long currentClock);
  /** get string of lyric for next line -- can be null */
  public String getNextLyricString(long currentClock);

  
}
