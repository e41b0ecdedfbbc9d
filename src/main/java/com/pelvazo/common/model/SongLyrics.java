/*
 * Holds the lyric lines for one Song, along with a status code, language, version, group id and
 * lock code. Callers pass a playback position in, and the line lookups compare it with each line's
 * getPosition to pick the current, previous or next line. setAllLyrics and setSong reset the list,
 * and status changes go through updateStatus, which notifies the one registered listener. In the
 * Parcel form the Song is parcelled and the line list is serialized.
 */
package com.pelvazo.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.twapi.model.LyricLine;

import java.util.ArrayList;
import java.util.List;

public class SongLyrics implements ISongLyrics, Parcelable {

    public static final Parcelable.Creator<SongLyrics> CREATOR
    = new Parcelable.Creator<SongLyrics>() {
        public SongLyrics createFromParcel(Parcel in) {
            return new SongLyrics(in);
        }

        public SongLyrics[] newArray(int size) {
            return new SongLyrics[size];
        }
    };

    public interface OnStatusChangeListener {
        public void onStatusChange ();
    }

    private Song mSong;
    private String mLanguageCode = null; // Example: en
    private String mYouTubeVideoId = null;
    private int mVersion = 0;
    private boolean mForceRecode;
    /**
     * Starts at 2, which isLyricLocked counts as locked until setLockedCode changes it.
     */
    private int mLockedCode = 2;
    private OnStatusChangeListener mStatusChangedListener;

    // Default status is set to Success as a default, which means it has not
    // attempted to pull lyrics yet
    public int mStatus = 0;

    private int mGroupId;
    private ArrayList<LyricLine> mLyrics = new ArrayList<LyricLine>();

    public SongLyrics () {
    }

    /**
     * Reads in the order writeToParcel writes. The song comes back through Song.CREATOR and the
     * lines through an unchecked cast of the serialized list.
     */
    public SongLyrics (Parcel p) {
        mForceRecode = ((p.readInt() == 1) ? true : false);
        mVersion = p.readInt();
        mStatus = p.readInt();
        mGroupId = p.readInt();
        mLockedCode = p.readInt();
        mLanguageCode = p.readString();
        mYouTubeVideoId = p.readString();
        mSong = (Song) p.readParcelable(getClass().getClassLoader());
        mLyrics = (ArrayList<LyricLine>) p.readSerializable();
    }

    public SongLyrics (AbsLyricViewController.SongLyric songLyric) {
        this.mLanguageCode = songLyric.getLanguage();
        this.mVersion = songLyric.getVersion();
        this.mLockedCode = songLyric.getLockCode();
        this.mSong = songLyric.getSong();

        // With no lines, setAllLyrics is skipped and the status stays at its initial 0.
        if (songLyric.getLinesCount() > 0) {
            this.setAllLyrics(songLyric.getLines().toArray(
                    new LyricLine[songLyric.getLines().size()]));
        }
    }

    public SongLyrics (Song s, String language_code) {
        mSong = s;
        mLanguageCode = language_code;
    }

    /**
     * Copies the lyric list of sl, so clearing or setting lyrics on either object leaves the other
     * as it is.
     */
    public SongLyrics (SongLyrics sl) {
        // Group id, lock code, force flag and listener are not copied and take their defaults (0,
        // 2, false, null); the Song object is shared, not cloned.
        mLanguageCode = sl.getLanguage();
        mSong = sl.getSong();
        mStatus = sl.getStatus();
        mVersion = sl.getVersion();
        mYouTubeVideoId = sl.getYouTubeVideoId();
        mLyrics = new ArrayList<LyricLine>(sl.getAllLyrics());
    }

    public LyricLine getLyricLine (int line) {
        if (mLyrics == null || line < 0 || line >= mLyrics.size())
        {
            return null;
        }

        return mLyrics.get(line);
    }

    public void setSong(Song s) {
        mSong = s;

        // A null song or a missing artist or title sets STATUS_NOT_ENOUGH_SONG_INFO and notifies
        // the listener; otherwise the status is left alone.
        if (s == null || s.artist == null || s.title == null || s.artist.length() == 0 || s.title.length() == 0) {
            this.setStatus(STATUS_NOT_ENOUGH_SONG_INFO);
        }

        mLyrics.clear();
    }

    public int getStatus() {
        return mStatus;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener statusChangeListener) {
        mStatusChangedListener = statusChangeListener;
    }

    public Song getSong() {
        return mSong;
    }

    public void setLanguage(String language_code) {
        mLanguageCode = language_code;
    }

    public String getLanguage() {
        return mLanguageCode;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * Goes through updateStatus, so the listener fires even when the value does not change.
     */
    public void setStatus(int status){
        updateStatus(status);
    }

    public void setYouTubeVideoId(String vidId) {
        mYouTubeVideoId = vidId;
    }

    public String getYouTubeVideoId() {
        return mYouTubeVideoId;
    }

    private void updateStatus (int status){
        mStatus = status;
        if(mStatusChangedListener != null) {
            mStatusChangedListener.onStatusChange();
        }
    }

    /**
     * Each line's position becomes -1, and the flag makes hasTiming report false until
     * clearForceResync is called.
     */
    public void forceResync() {
        for (LyricLine l : mLyrics) {
            l.setPosition(-1);
        }
        mForceRecode = true;
    }

    public void clearForceResync () {
        mForceRecode = false;
    }

    public int getLyricLineCount () {
        return mLyrics == null ? 0 : mLyrics.size();
    }

    /**
     * Timing is judged from the first line alone.
     */
    public boolean hasTiming() {
        if(this.mForceRecode == false) {
            return mLyrics.size() > 0 ? mLyrics.get(0).hasTiming() : false;
        }
        return false;
    }

    public LyricLine getLyricLine(long songPosition) {
        LyricLine lyricLine = null;
        if(mLyrics.size() > 0) {
            int i = getLyricIndex(songPosition);
            if(i != -1)
                lyricLine = mLyrics.get(i);
        }
        return lyricLine;
    }

    /**
     * With timing, returns the index just before the first line (from index 1) that starts after
     * songPosition, or the last index if none does. For positions 0, 5000, 9000: 6000 gives 1 and
     * 10000 gives 2. Without timing it returns 0.
     */
    public int getLyricIndex(long songPosition) {
        int i, tempPos = 0;

        if(hasTiming()){
            for(i=1;i < mLyrics.size(); i++) {

                if(mLyrics.get(i).getPosition() > songPosition) {
                    tempPos = (i - 1);
                    break;
                }
            }

            tempPos = (i - 1);
        }
        return tempPos;
    }


    /**
     * Scans from index 2 and takes the line two before the first one that starts after
     * songPosition. For positions 0, 5000, 9000: 9500 gives index 1 and 6000 gives index 0. It
     * does not check hasTiming.
     */
    public LyricLine getPrevLyricLine(long songPosition) {
        LyricLine lyricLine = null;
        if(mLyrics.size() > 0) {
            int i, tempPos = 0;

            for(i=2;i < mLyrics.size(); i++) {

                if(mLyrics.get(i).getPosition() > songPosition) {
                    tempPos = (i - 2);
                    break;
                }
            }

            if(i == mLyrics.size())
                tempPos = (i - 2);

            if(tempPos <0)
                return null;

            lyricLine = mLyrics.get(tempPos);
        }

        return lyricLine;
    }

    /**
     * Takes the first line from index 1 that starts after songPosition or has a negative
     * (unsynced) position. For positions 0, 5000, 9000: 6000 gives index 2, while 9500 finds none,
     * leaves tempPos 0, and returns null.
     */
    public LyricLine getNextLyricLine(long songPosition) {
        LyricLine lyricLine = null;
        if(mLyrics.size() > 0)
        {
            int i = 0, tempPos = 0;

            for(i=1;i < mLyrics.size(); i++) {

                if((mLyrics.get(i).getPosition() > songPosition) || (mLyrics.get(i).getPosition() < 0) ) {
                    tempPos = i;
                    break;
                }
            }

            if((tempPos >= mLyrics.size()) || (tempPos == 0))
                return null;

            lyricLine = mLyrics.get(tempPos);
        }

        return lyricLine;
    }

    public String getLyricString(long songPosition) {
        LyricLine l = getLyricLine(songPosition);
        return l == null ? null : l.getLyricString();
    }

    public String getPrevLyricString(long songPosition) {
        LyricLine l = getPrevLyricLine(songPosition);
        return l == null ? null : l.getLyricString();
    }

    public String getNextLyricString(long songPosition) {
        LyricLine l = getNextLyricLine(songPosition);
        return l == null ? null : l.getLyricString();
    }

    /**
     * Returns the live list, so changes made through it change this object.
     */
    public List<LyricLine> getAllLyrics() {
        return this.mLyrics;
    }

    /**
     * Replaces the lines, then sets one status code (6 for no lines, 7 for lines without timing, 0
     * for timed lines), notifying the listener once.
     */
    public void setAllLyrics(LyricLine[] lyricLines) {
        this.mLyrics.clear();
        for(int i=0; i < lyricLines.length; i++) {
            this.mLyrics.add(lyricLines[i]);
        }

        if (mLyrics.size() <= 0) {
            updateStatus(6);
        } else {
            if (!hasTiming()) {
                updateStatus(7);
            } else {
                updateStatus(0);
            }
        }
    }

    public void clearLyrics() {
        mLyrics.clear();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors SongLyrics(Parcel); the listener is not written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mForceRecode ? 1 : 0);
        dest.writeInt(mVersion);
        dest.writeInt(mStatus);
        dest.writeInt(mGroupId);
        dest.writeInt(mLockedCode);
        dest.writeString(mLanguageCode);
        dest.writeString(mYouTubeVideoId);
        dest.writeParcelable(mSong, 0);
        dest.writeSerializable(mLyrics);
    }

    public void setGroupId(int groupId) {
        // mSong must be set; the group id is stored on the song as well as here.
        mSong.lyrics_groupId = groupId;
        mGroupId = groupId;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setLockedCode(int code) {
        mLockedCode = code;
    }

    public int getLockedCode() {
        return mLockedCode;
    }

    /**
     * Both 2 and -1 count as locked.
     */
    public boolean isLyricLocked() {
        return mLockedCode == 2 ||
        mLockedCode == -1;
    }
}
