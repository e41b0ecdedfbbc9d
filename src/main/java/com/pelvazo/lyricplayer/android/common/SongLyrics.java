package com.pelvazo.lyricplayer.android.common;

import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.model.LyricLine;
import com.pelvazo.common.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable lyrics holder. The constructor that reads a Parcel and writeToParcel must keep the
 * same field order.
 */
public class SongLyrics implements ISongLyrics, Parcelable {

  private Song mSong;
  private String mLanguageCode = null;
  private String mYouTubeVideoId = null;
  private int mVersion = 0;
  public int mStatus = ISongLyrics.STATUS_OK;
  private OnStatusChangeListener mStatusChangedListener;
  
  private boolean mForceRecode;
  private ArrayList<LyricLine> mLyrics = new ArrayList<LyricLine>();

  /**
   * Constructor passing a song
   * 
   * @param song
   */
  public SongLyrics(Song song, String language) {
    this.mSong = song;
    this.mLanguageCode = language;
  }

  public SongLyrics() {
  }
  
  public SongLyrics(Parcel in) {
    // The read order must match writeToParcel exactly: recode flag, version, status, language,
    // video id, song, lyrics.
    mForceRecode = (in.readInt() == 1);
    mVersion = in.readInt();
    mStatus = in.readInt();
    this.mLanguageCode = in.readString();
    this.mYouTubeVideoId = in.readString();

    this.mSong = in.readParcelable(this.getClass().getClassLoader());
    
    mLyrics = (ArrayList<LyricLine>) in.readSerializable();
  }
  
  public SongLyrics(SongLyrics other) {
    this.mLanguageCode = other.getLanguage();
    this.mSong = other.getSong();
    this.mStatus = other.getStatus();
    this.mVersion = other.getVersion();
    this.mYouTubeVideoId = other.getYouTubeVideoId();
    
    // This copies the other object's list, so adding, removing or clearing lines on one side does
    // not affect the other.
    this.mLyrics = new ArrayList<LyricLine>(other.getAllLyrics());
  }

  
  public LyricLine getLyricLine(int index) {
	  if (mLyrics != null) {
		  if (index >= 0 && index < mLyrics.size()) {
			  return mLyrics.get(index);
		  } else {
			  return null;
		  }
	  }
	  return null;
  }

  @Override
  public void setSong(Song song) {
    this.mSong = song;
    
    // Check if we can request
    if (this.mSong == null  || this.mSong.artist == null || this.mSong.title == null || 
        this.mSong.artist.length() == 0 || this.mSong.title.length() == 0) {
      this.setStatus(ISongLyrics.STATUS_NOT_ENOUGH_SONG_INFO);
    }
  
    // Changing the song always drops the old lyrics, even when the status is set to
    // NOT_ENOUGH_SONG_INFO.
    this.mLyrics.clear();
  }

  
  @Override
  public int getStatus() {
    return mStatus;
  }

  @Override
  public void setOnStatusChangeListener(SongLyrics.OnStatusChangeListener lst) {
    mStatusChangedListener = lst;
  }
  
  public interface OnStatusChangeListener {
     void onStatusChange(int status);
  }

  @Override
  public Song getSong() {
    return mSong;
  }

  @Override
  public void setLanguage(String language) {
    mLanguageCode = language;
  }

  @Override
  public String getLanguage() {
    return mLanguageCode;
  }

  @Override
  public void setVersion(int version) {
    this.mVersion = version;
  }

  @Override
  public int getVersion() {
    return mVersion;
  }
  
  @Override
  public void setStatus(int status) {
    updateStatus(status);
  }

  public void setYouTubeVideoId(String vidId) {
    mYouTubeVideoId = vidId;
  }
  
  public String getYouTubeVideoId() {
    return mYouTubeVideoId;
  }
  
  // Sends the status changed event to our listener. 
  private void updateStatus(int status) {
    this.mStatus = status;

    // Only the latest status is delivered. The listener reads mStatus when the message is handled,
    // not the value passed in here.
    statusChangedHandler.removeMessages(0);
    statusChangedHandler.sendEmptyMessage(0);
  }

  // Notifies the listener of status changes; pending notifications are replaced by the latest one.
  private final Handler statusChangedHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      if (mStatusChangedListener != null) {
        mStatusChangedListener.onStatusChange(mStatus);
      }
    }
  };
  
  
  /** Mark all the lyrics to be resynced/recoded. This keeps the lyrics in place, but we'll update the timing information as we pass over the lyrics. */
  @Override
  public void forceResync() {
    for (LyricLine lyricLine : mLyrics) {
      // A position of -1 marks the line as unsynced, and getNextLyricLine treats it as the next
      // line.
      lyricLine.setPosition(-1L); // use the unsynced as a way to mark that we're recoding
    }
    mForceRecode = true;
  }
  
  @Override
  public void clearForceResync() {
    mForceRecode = false;
  }

  
  public int getLyricLineCount() {
    if (mLyrics == null) {
      return 0;
    }
    return mLyrics.size();
  }
  
  /**
   * Does our current lyrics have timing data? If not, then we cannot perform any sync related updates<br/> 
   */
  @Override
  public boolean hasTiming() {
    if (mForceRecode) {
      return false;
    }
    
    if (mLyrics.size() <= 0) {
      return false;
    }
    
    // Only the first line's timing decides whether the whole list has timing.
    return (mLyrics.get(0).hasTiming());
  }
  
  
  @Override
  public LyricLine getLyricLine(long clock) {
    LyricLine the_one = null;
    if (mLyrics.size() > 0) { // Fail gracefully when the lyrics system breaks down.  
      int index = getLyricIndex(clock);
      
      if (index != -1) {
        the_one = mLyrics.get(index);
      }
           
    }
    return the_one;
  }
  
  /**
   * Use when we have the time to get the correct array index
   */
  public int getLyricIndex(long clock) {
    // The index is the last line whose position is at or before clock, and line 0 is the fallback.
    // For positions 0, 1000, 2000 and clock 1500 the result is 1. When the clock is past every
    // line, the result is the last line.
    long dt = clock;

    // Without timing the first line is always returned.
    if (hasTiming() == false) {
      return 0;
    }
    
    int the_one = 0;
    int i = 1; // the 0 position is always the current timestamp
    for (; i < mLyrics.size(); ++i) {
      if (mLyrics.get(i).getPosition() > dt) {
        the_one = i - 1;
        break;
      }
    }

    if (i == mLyrics.size()) {
      the_one = i - 1;
    }
    

    return the_one;
  }
  
  @Override
  public LyricLine getPrevLyricLine(long clock) {
    
    LyricLine the_one = null;
    
    if (mLyrics.size() > 0) {
      long dt = clock;
      
      // This returns the line two before the first line positioned after clock. If no line is
      // after clock, it is the second-to-last line; with fewer than three lines it is index 0.
      int the_one_index = 0;
      int i = 2; // the 0 position is always the current timestamp, the 1 position is always the current
      for (; i < mLyrics.size(); ++i) {
        if (mLyrics.get(i).getPosition() > dt) {
          the_one_index = i-2;
          break;
        }
      }
      
      if (i == mLyrics.size()) {
        the_one_index = i - 2;
      }
      
      if (the_one_index < 0) {
        return null;
      }
      
      the_one = mLyrics.get(the_one_index);
    }
    
    return the_one;
  }


  @Override
  public LyricLine getNextLyricLine(long clock) {
    LyricLine the_one = null;
    if (mLyrics.size() > 0) {
      long dt = clock;
      
      // This returns the first line after index 0 that is positioned after clock or has a negative
      // position. It returns null when no such line exists.
      int the_one_index = 0;
      int i = 1; // the 0 position is always the current timestamp
      for (; i < mLyrics.size(); ++i) {
        if (mLyrics.get(i).getPosition() > dt ||
            mLyrics.get(i).getPosition() < 0) { // If we have incorrect timing, treat it as the next position
          the_one_index = i;
          break;
        }
      }
      
      if (the_one_index >= mLyrics.size() || the_one_index == 0) {
        return null;
      }
      
      the_one = mLyrics.get(the_one_index);
    }
    
    return the_one;
  }


  @Override
  public String getLyricString(long clock) {
    String the_str = null;
    LyricLine the_lyric_line = getLyricLine(clock);
    if (the_lyric_line != null) {
      the_str = the_lyric_line.getLyricString();
    }
    
    return the_str;
  }


  @Override
  public String getPrevLyricString(long clock) {
    String the_str = null;
    LyricLine the_lyric_line = getPrevLyricLine(clock);
    if (the_lyric_line != null) {
      the_str = the_lyric_line.getLyricString();
    }
    
    return the_str;
  }


  @Override
  public String getNextLyricString(long clock) {
    String the_str = null;
    LyricLine the_lyric_line = getNextLyricLine(clock);
    if (the_lyric_line != null) {
      the_str = the_lyric_line.getLyricString();
    }
    
    return the_str;
  }
  

  @Override
  public List<LyricLine> getAllLyrics() {
    // This returns the live list, not a copy. Callers that change it change this object.
    return mLyrics;
  }


  @Override
  public void setAllLyrics(LyricLine[] lyrics) {
    this.mLyrics.clear();
    for (int i = 0; i < lyrics.length; i++) {
      mLyrics.add(lyrics[i]);
    }
    if (mLyrics.size() <= 0) {
      this.updateStatus(ISongLyrics.STATUS_NO_LYRICS_YET);
    } else {
      if (!this.hasTiming()) {
        this.updateStatus(ISongLyrics.STATUS_LYRICS_OK_NO_TIMING); 
      } else {
        this.updateStatus(ISongLyrics.STATUS_OK);
      }
    }
  }
  
  @Override
  public void clearLyrics() {
    this.mLyrics.clear();
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(mForceRecode ? 1 : 0);
    out.writeInt(mVersion);
    out.writeInt(mStatus);
    out.writeString(this.mLanguageCode);
    out.writeString(this.mYouTubeVideoId);
    
    out.writeParcelable(mSong, 0);
    
    // LyricLine must be Serializable because the list is written with writeSerializable.
    out.writeSerializable(mLyrics);
  }

  
  public static final Parcelable.Creator<SongLyrics> CREATOR
          = new Parcelable.Creator<SongLyrics>() {
      @Override
      public SongLyrics createFromParcel(Parcel in) {
          return new SongLyrics(in);
      }
      @Override
      public SongLyrics[] newArray(int size) {
          return new SongLyrics[size];
      }
  };

  
}
