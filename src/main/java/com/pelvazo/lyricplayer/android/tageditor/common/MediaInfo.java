package com.pelvazo.lyricplayer.android.tageditor.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

public class MediaInfo implements Parcelable {

    /**
     * Enumeration to define possible editable items,
     * used as bits of a mask.
     */
    public enum EditableItem {
        ARTIST      ,   // artist name (empty means unknown)
        ALBUM       ,   // album name (empty means unknown)
        SONG        ,   // song name (empty means unknown)
        SONG_TRACK  ,   // track (number, 0 is considered unknown)
        GENRE       ,   // genre (empty means unknown)
        YEAR        ;   // year (0 means unknown)
        
        /**
         * One bit per constant: with six items this is (1 << 6) - 1 = 63, so adding a constant
         * widens every mask built from ordinals.
         */
        public final static int SET_ALL = (1 << values().length) - 1;
        /**
         * ARTIST and GENRE sit at ordinals 0 and 4, giving 1 | 16 = 17.
         */
        public final static int SET_ARTIST = createSet(ARTIST, GENRE);
        /**
         * Ordinals 0, 1, 4 and 5 give 1 + 2 + 16 + 32 = 51.
         */
        public final static int SET_ALBUM = createSet(ARTIST, ALBUM, GENRE, YEAR);
        public final static int SET_SONG = SET_ALL;
        
        /**
         * Null arrays and null items are ignored, so createSet() with nothing yields 0; duplicates
         * set the same bit once.
         */
        public static int createSet(EditableItem ... items) {
            int out = 0;
            if (items != null) {
                for (EditableItem item : items) {
                    if (item != null) {
                        out |= (1 << item.ordinal());
                    }
                }
            }
            
            return out;
        }

        /**
         * Bit tests depend on ordinal(), so reordering constants changes the meaning of stored
         * masks.
         */
        public boolean has(int mask) {
            return ((1 << ordinal()) & mask) != 0;
        }
        
        /**
         * Returns a new mask instead of changing one, e.g. SONG.set(0, true) gives 4 and
         * SONG.set(7, false) gives 3.
         */
        public int set(int mask, boolean on) {
            int tmp = (1 << ordinal());
            if (on) {
                return mask | tmp;
            } else {
                return mask & ~tmp;
            }
        }
    };
    
    private String mArtist;         // (could be null, means unknown)
    private int mArtistId;
    private String mAlbum;             // (could be null, means unknown)
    private int mAlbumId;
    private String mSong;         // (could be null, means unknown)
    private int mSongId;
    private String mSongPath;
    private int mSongTrack;
    private String mGenre;
    private int mYear;
    private int mSongTypes;
    
    public MediaInfo() {}
    
    /**
     * A null source leaves every field at its default: null strings and zero numbers.
     */
    public MediaInfo(MediaInfo other) {
        if (other != null) {
            mArtist = other.mArtist;
            mArtistId = other.mArtistId;
            mAlbum = other.mAlbum;
            mAlbumId = other.mAlbumId;
            mSong = other.mSong;
            mSongId = other.mSongId;
            mSongPath = other.mSongPath;
            mSongTrack = other.mSongTrack;
            mGenre = other.mGenre;
            mYear = other.mYear;
            mSongTypes = other.mSongTypes;
        }
    }
    
    /**
     * @return "artist" (could be null means unknown)
     */
    public String getArtist() {
        return mArtist;
    }

    /**
     * @param mArtist to set
     */
    public void setArtist(String mArtist) {
        this.mArtist = mArtist;
    }

    /**
     * @return "artist ID" 
     */
    public int getArtistId() {
        return mArtistId;
    }

    /**
     * @param mArtistId to set
     */
    public void setArtistId(int mArtistId) {
        this.mArtistId = mArtistId;
    }

    /**
     * @return "album" (could be null means unknown)
     */
    public String getAlbum() {
        return mAlbum;
    }

    /**
     * @param mAlbum to set
     */
    public void setAlbum(String mAlbum) {
        this.mAlbum = mAlbum;
    }

    /**
     * @return "album ID" 
     */
    public int getAlbumId() {
        return mAlbumId;
    }

    /**
     * @param mAlbumId to set
     */
    public void setAlbumId(int mAlbumId) {
        this.mAlbumId = mAlbumId;
    }

    /**
     * @return mSong
     */
    public String getSong() {
        return mSong;
    }

    /**
     * @param mSong to set (could be null, means unknown)
     */
    public void setSong(String mSong) {
        this.mSong = mSong;
    }

    /**
     * @return "song ID"
     */
    public int getSongId() {
        return mSongId;
    }

    /**
     * @param mSongId to set
     */
    public void setSongId(int mSongId) {
        this.mSongId = mSongId;
    }

    /**
     * @return "song path"
     */
    public String getSongPath() {
        return mSongPath;
    }

    /**
     * @param mSongPath to set
     */
    public void setSongPath(String mSongPath) {
        this.mSongPath = mSongPath;
    }
    
    /**
     * @return "song track" (a number, 0 means unknown)
     */
    public int getSongTrack() {
        return mSongTrack;
    }

    /**
     * @param mSongTrack to set
     */
    public void setSongTrack(int mSongTrack) {
        this.mSongTrack = mSongTrack;
    }

    /**
     * @return mGenre (could be null, means unknown)
     */
    public String getGenre() {
        return mGenre;
    }

    /**
     * @param mGenre to set
     */
    public void setGenre(String mGenre) {
        this.mGenre = mGenre;
    }

    /**
     * @return the year (a number, 0 means unknown)
     */
    public int getYear() {
        return mYear;
    }

    /**
     * @param mYear to set
     */
    public void setYear(int mYear) {
        this.mYear = mYear;
    }
    
    /**
     * @return the song types (see SongType class)
     */
    public int getSongTypes() {
        return mSongTypes;
    }

    /**
     * @param mSongTypes to set
     */
    public void setSongTypes(int mSongTypes) {
        this.mSongTypes = mSongTypes;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the parcel constructor exactly; a change in one place only
        // shifts every later field on read.
        dest.writeString(mArtist);
        dest.writeInt(mArtistId);
        dest.writeString(mAlbum);
        dest.writeInt(mAlbumId);
        dest.writeString(mSong);
        dest.writeInt(mSongId);
        dest.writeString(mSongPath);
        dest.writeInt(mSongTrack);
        dest.writeString(mGenre);
        dest.writeInt(mYear);
        dest.writeInt(mSongTypes);
    }
    
    /**
     * The Parcelable generator required by the CREATOR property
     */
    public static final Parcelable.Creator<MediaInfo> CREATOR 
        = new Parcelable.Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    /**
     * Private constructor from a parcel.
     */
    private MediaInfo(Parcel in) {
        mArtist = in.readString();
        mArtistId = in.readInt();
        mAlbum = in.readString();
        mAlbumId = in.readInt();
        mSong = in.readString();
        mSongId = in.readInt();
        mSongPath = in.readString();
        mSongTrack = in.readInt();
        mGenre = in.readString();
        mYear = in.readInt();
        mSongTypes = in.readInt();
    }
    
    /**
     * Implement equals to quickly compare 2 objects.
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object thatObject) {
        boolean out = false;
        
        if (thatObject == this) {
            // shortcut
            out = true;
        } else if (thatObject instanceof MediaInfo) {
            MediaInfo that = (MediaInfo) thatObject;
            if (TextUtils.equals(mArtist, that.mArtist)
                    && mArtistId == that.mArtistId
                    && TextUtils.equals(mAlbum, that.mAlbum)
                    && mAlbumId == that.mAlbumId
                    && TextUtils.equals(mSong, that.mSong)
                    && mSongId == that.mSongId
                    && TextUtils.equals(mSongPath, that.mSongPath)
                    && mSongTrack == that.mSongTrack
                    && TextUtils.equals(mGenre, that.mGenre)
                    && mYear == that.mYear
                    && mSongTypes == that.mSongTypes) {
                out = true;
            }
        }
        
        return out;
    }

    /**
     * Consistent with equals: built from the same fields.
     *
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {
                mArtist, mArtistId, mAlbum, mAlbumId, mSong, mSongId,
                mSongPath, mSongTrack, mGenre, mYear, mSongTypes });
    }
}
