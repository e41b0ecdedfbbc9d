/*
 * Holds the results of one categorised search. It pairs a flat list of BaseResult with one list
 * per result type, plus two category sets: one records which categories produced results, the
 * other which have more to load. Every result type nests here. Each extends BaseResult, which
 * gives it a category constant, a first and second line of text, and an art URL. Every concrete
 * type is Parcelable and writes its fields in a fixed order that its Parcel constructor reads back
 * in the same order. A field added on one side must therefore be added on the other at the same
 * position.
 */
package com.pelvazo.lyricplayer.android.search;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.lyricplayer.android.search.CatSearchRequest.Category;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple container class to hold the results of a CatSearch.
 */
public class CatSearchResult {
    /**
     * Typed by the common base, so one list can hold results of every type, and callers can tell
     * them apart through getCategory without casts. Nothing in this class keeps it in step with
     * the per-type lists below; whoever adds a result decides which lists receive it.
     */
    private ArrayList<BaseResult> mAllResults = new ArrayList<CatSearchResult.BaseResult>();
    
    /**
     * Each per-type list is created empty here and never reassigned, so the getters below never
     * return null and always hand back the same list object.
     */
    private ArrayList<Artist> mArtists = new ArrayList<CatSearchResult.Artist>();
    private ArrayList<Album> mAlbums = new ArrayList<CatSearchResult.Album>();
    private ArrayList<Track> mTracks = new ArrayList<CatSearchResult.Track>();
    private ArrayList<Lyric> mLyrcs = new ArrayList<CatSearchResult.Lyric>();
    private ArrayList<User> mUsers = new ArrayList<CatSearchResult.User>();
    private ArrayList<Hashtag> mHashtag = new ArrayList<CatSearchResult.Hashtag>();
    private ArrayList<ArtistSong> mArtistSongs = new ArrayList<CatSearchResult.ArtistSong>();
    private ArrayList<LocalResult> mLocals = new ArrayList<CatSearchResult.LocalResult>();

    /**
     * Set semantics mean a category added twice is held once. The field is private and reachable
     * only through getReturnedCategories, which returns this same set.
     */
    private HashSet<CatSearchRequest.Category> mReturnedCategories = new HashSet<Category>();
    /**
     * Package-private with no setter, so code in this package writes to it directly. hasMore only
     * reads it, and any category never added reads as having no more results.
     */
    HashSet<Category> mHasMoreCategories = new HashSet<Category>();

    /**
     * Base for all CatSearch results
     */
    @SuppressLint("ParcelCreator")
    public static abstract class BaseResult implements Parcelable {
        /**
         * The lint suppression above is needed because this abstract class has no CREATOR of its
         * own; each concrete subclass declares one. Every subclass returns a single fixed category
         * here, and a null from either line method means that line has no text.
         */
        abstract public Category getCategory();
        abstract public String getFirstLineText();
        abstract public String getSecondLineText();
        
        /**
         * No constructor sets it, so it stays null until setArt is called or a Parcel constructor
         * reads it. Each subclass writes it at its own position in the parcel, for example first
         * in LocalResult, second in User and last in Artist.
         */
        private String mArt;

        /** Set Art
         * @param art - url to the art
         */
        public void setArt(String art) {
            mArt = art;
        }

        /** Get Art
         * @return url to art
         */
        public String getArt() {
            return mArt;
        }
    }

    /**
     * Base for all CatSearch Id-only results.
     */
    public static abstract class BaseResultId extends BaseResult {
        /**
         * Defaults to null. Artist, User and the title-and-artist types write it into their
         * parcels through getId and read it back through setId, because the field is private to
         * this class.
         */
        private String mId;

        /** Set catsearch ID
         * @param id
         */
        public void setId(String id) {
            mId = id;
        }

        /** Get catsearch ID
         * @return
         */
        public String getId() {
            return mId;
        }
    }

    /**
     * Not a BaseResult, so it has no category or art. Album, Track, Lyric and ArtistSong hold one
     * through TitleAndArtistData and write it with writeParcelable, which is why it needs its own
     * CREATOR.
     */
    public static class Title implements Parcelable {
        private String mId;
        private String mName;
        private int mPlaycount;
        private double mScore;

        /** Get id
         * @return
         */
        public String getId() {
            return mId;
        }

        /** Set id
         * @param id
         */
        public void setId(String id) {
            mId = id;
        }

        /** Get name
         * @return
         */
        public String getName() {
            return mName;
        }

        /** Set Name
         * @param mName
         */
        public void setName(String mName) {
            this.mName = mName;
        }

        /** Get playcount
         * @return
         */
        public int getPlaycount() {
            return mPlaycount;
        }

        /** Set playcount
         * @param mPlaycount
         */
        public void setPlaycount(int mPlaycount) {
            this.mPlaycount = mPlaycount;
        }

        /** Get score
         * @return
         */
        public double getScore() {
            return mScore;
        }

        /** Set score
         * @param mScore
         */
        public void setScore(double mScore) {
            this.mScore = mScore;
        }

        public Title() {
        }

        /**
         * Reads id, name, playcount and score in exactly the order writeToParcel writes them. A
         * parcel carries no field names, so swapping the two string reads would silently exchange
         * id and name.
         */
        protected Title(Parcel src) {
            this();
            mId = src.readString();
            mName = src.readString();
            mPlaycount = src.readInt();
            mScore = src.readDouble();
        }

        /**
         * Zero means the parcel holds no file descriptors, only strings and numbers; every
         * describeContents in this class returns the same.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mId);
            dest.writeString(mName);
            dest.writeInt(mPlaycount);
            dest.writeDouble(mScore);
        }

        /**
         * Found by readParcelable in the title-and-artist Parcel constructors, which pass Title's
         * class loader so this CREATOR can be located from the class name written alongside the
         * data.
         */
        public static final Parcelable.Creator<Title> CREATOR = new Parcelable.Creator<Title>() {
            @Override
            public Title createFromParcel(Parcel source) {
                return new Title(source);
            }

            @Override
            public Title[] newArray(int size) {
                return new Title[size];
            }
        };
    }

    /**
     * Shared base for Album, Track, Lyric and ArtistSong, which hold the same title, artist name
     * and artist id and parcel them in the same order; only Lyric adds a field.
     */
    public static abstract class TitleAndArtistData extends BaseResultId {
        private Title mTitle;
        private String mArtistName;
        private String mArtistId;

        /**
         * Creates an empty Title so getTitle returns an object before anything is set, which the
         * subclasses' getFirstLineText relies on when calling getTitle().getName(). The Lyric and
         * ArtistSong Parcel constructors do not call this(), but this constructor still runs
         * implicitly before they replace the Title with the one read from the parcel.
         */
        public TitleAndArtistData() {
            mTitle = new Title();
        }

        /** Get the title object.
         * @return the title object
         */
        public Title getTitle() {
            // Returns the held object itself, so calling setName, setId or the other setters on it
            // changes this result's title directly.
            return mTitle;
        }

        /** Set the title object
         * @param title the new Title
         */
        protected void setTitle(Title title) {
            mTitle = title;
        }

        /** Get the artist's Name
         * @return
         */
        public String getArtistName() {
            return mArtistName;
        }

        /** Set the Artist's name
         * @param mArtistName
         */
        public void setArtistName(String mArtistName) {
            this.mArtistName = mArtistName;
        }

        /** Get the artist's catsearch id
         * @return
         */
        public String getArtistId() {
            return mArtistId;
        }

        /** Set the artist catsearch id
         * @param mArtistId
         */
        public void setArtistId(String mArtistId) {
            this.mArtistId = mArtistId;
        }
    }

    public static class Artist extends BaseResultId {
        private String mName;
        private double mScore;
        private int mPlaycount;

        /** Get the artist play count
         * @return
         */
        public int getPlaycount() {
            return mPlaycount;
        }

        /** Set the artist play count
         * @param playcount
         */
        public void setPlaycount(int playcount) {
            this.mPlaycount = playcount;
        }

        /** Get the artist score
         * @return
         */
        public double getScore() {
            return mScore;
        }

        /** Set the artist score
         * @param score
         */
        public void setScore(double score) {
            this.mScore = score;
        }

        /** Get the artist name
         * @return
         */
        public String getName() {
            return mName;
        }

        /** Set the artist name
         * @param name
         */
        public void setName(String name) {
            this.mName = name;
        }

        public Artist() {
        }

        /**
         * Reads name, score, playcount, id, then art, the same order writeToParcel uses. Id and
         * art go through the inherited setters because those fields are private to the base
         * classes.
         */
        protected Artist(Parcel source) {
            this();
            mName = source.readString();
            mScore = source.readDouble();
            mPlaycount = source.readInt();
            setId(source.readString());
            setArt(source.readString());
        }

        @Override
        public Category getCategory() {
            return Category.ARTISTS;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mName);
            dest.writeDouble(mScore);
            dest.writeInt(mPlaycount);
            dest.writeString(getId());
            dest.writeString(getArt());
        }

        /**
         * Android looks this field up by the name CREATOR when unparcelling, so it must stay
         * public, static and final; each concrete type declares its own in the same way.
         */
        public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
            @Override
            public Artist createFromParcel(Parcel source) {
                return new Artist(source);
            }

            @Override
            public Artist[] newArray(int size) {
                return new Artist[size];
            }
        };

        @Override
        public String getFirstLineText() {
            return mName;
        }

        @Override
        public String getSecondLineText() {
            // An artist has only one line of text, so the second line is null.
            return null;
        }
    }

    public static class Album extends TitleAndArtistData {
        public Album() {
        }

        /**
         * Reads the nested Title first, using Title's class loader, then artist name, artist id,
         * id and art, matching writeToParcel. Track and ArtistSong use this same layout.
         */
        protected Album(Parcel src) {
            this();
            setTitle((Title) src.readParcelable(Title.class.getClassLoader()));
            setArtistName(src.readString());
            setArtistId(src.readString());
            setId(src.readString());
            setArt(src.readString());
        }

        @Override
        public String getFirstLineText() {
            // The first line is the title's name and the second the artist name; both are null
            // until set, because the default Title starts empty.
            return this.getTitle().getName();
        }

        @Override
        public String getSecondLineText() {
            return getArtistName();
        }

        @Override
        public Category getCategory() {
            return Category.ALBUMS;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Passes 0 rather than the incoming flags. writeParcelable also records Title's class
            // name, which readParcelable in the constructor uses to find Title.CREATOR.
            dest.writeParcelable(getTitle(), 0);
            dest.writeString(getArtistName());
            dest.writeString(getArtistId());
            dest.writeString(getId());
            dest.writeString(getArt());
        }

        public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
            @Override
            public Album createFromParcel(Parcel source) {
                return new Album(source);
            }

            @Override
            public Album[] newArray(int size) {
                return new Album[size];
            }
        };
    }

    /**
     * Same fields, display lines and parcel layout as Album; only the SONGS category differs.
     */
    public static class Track extends TitleAndArtistData {
        public Track() {
        }

        protected Track(Parcel src) {
            this();
            setTitle((Title) src.readParcelable(Title.class.getClassLoader()));
            setArtistName(src.readString());
            setArtistId(src.readString());
            setId(src.readString());
            setArt(src.readString());
        }

        @Override
        public String getFirstLineText() {
            return getTitle().getName();
        }

        @Override
        public String getSecondLineText() {
            return getArtistName();
        }

        @Override
        public Category getCategory() {
            return Category.SONGS;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(getTitle(), 0);
            dest.writeString(getArtistName());
            dest.writeString(getArtistId());
            dest.writeString(getId());
            dest.writeString(getArt());
        }

        public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
            @Override
            public Track createFromParcel(Parcel source) {
                return new Track(source);
            }

            @Override
            public Track[] newArray(int size) {
                return new Track[size];
            }
        };
    }

    public static class Lyric extends TitleAndArtistData {

        @Override
        public Category getCategory() {
            return Category.LYRICS;
        }
        /**
         * Null until setLine or the Parcel constructor sets it. Neither line method uses it, so
         * the first line stays the song title and the second the artist name.
         */
        private String mLine;

        /** Get the snippet of the matching lyrics line
         * @return a line from the lyrics
         */
        public String getLine() {
            return mLine;
        }

        /** Set the snippet of the matching lyrics line
         * @param line the line of lyrics
         */
        public void setLine(String line) {
            this.mLine = line;
        }

        public Lyric() {
        }

        protected Lyric(Parcel src) {
            setTitle((Title) src.readParcelable(Title.class.getClassLoader()));
            setArtistName(src.readString());
            setArtistId(src.readString());
            setId(src.readString());
            setArt(src.readString());
            // Read last because writeToParcel writes it after art; the preceding reads match the
            // Album layout exactly.
            mLine = src.readString();
        }

        @Override
        public String getFirstLineText() {
            return getTitle().getName();
        }

        @Override
        public String getSecondLineText() {
            return getArtistName();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(getTitle(), 0);
            dest.writeString(getArtistName());
            dest.writeString(getArtistId());
            dest.writeString(getId());
            dest.writeString(getArt());
            dest.writeString(mLine);
        }

        public static final Parcelable.Creator<Lyric> CREATOR = new Parcelable.Creator<Lyric>() {
            @Override
            public Lyric createFromParcel(Parcel source) {
                return new Lyric(source);
            }

            @Override
            public Lyric[] newArray(int size) {
                return new Lyric[size];
            }
        };
    }

    /**
     * Same fields, display lines and parcel layout as Album and Track, differing only in the
     * ARTISTSONGS category.
     */
    public static class ArtistSong extends TitleAndArtistData {
        public ArtistSong() {
        }

        protected ArtistSong(Parcel src) {
            setTitle((Title) src.readParcelable(Title.class.getClassLoader()));
            setArtistName(src.readString());
            setArtistId(src.readString());
            setId(src.readString());
            setArt(src.readString());
        }

        @Override
        public String getFirstLineText() {
            return getTitle().getName();
        }

        @Override
        public String getSecondLineText() {
            return getArtistName();
        }

        @Override
        public Category getCategory() {
            return Category.ARTISTSONGS;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(getTitle(), 0);
            dest.writeString(getArtistName());
            dest.writeString(getArtistId());
            dest.writeString(getId());
            dest.writeString(getArt());
        }

        public static final Parcelable.Creator<ArtistSong> CREATOR = new Parcelable.Creator<ArtistSong>() {
            @Override
            public ArtistSong createFromParcel(Parcel source) {
                return new ArtistSong(source);
            }

            @Override
            public ArtistSong[] newArray(int size) {
                return new ArtistSong[size];
            }
        };
    }

    public static class User extends BaseResultId {
        private String mName;

        /** Get the user name
         * @return user name
         */
        public String getName() {
            return mName;
        }

        /** Set the user name
         * @param name
         */
        public void setName(String name) {
            this.mName = name;
        }

        public User() {
        }

        /**
         * Reads name, art, then id, unlike the id-then-art order of Artist. writeToParcel follows
         * the same order, so the two must be changed together.
         */
        protected User(Parcel src) {
            mName = src.readString();
            setArt(src.readString());
            setId(src.readString());
        }

        @Override
        public String getFirstLineText() {
            // Prefixes '@' to the name: name "reader" gives "@reader". StringBuilder appends a
            // null String as "null", so an unset name gives "@null".
            return new StringBuilder().append('@').append(getName()).toString();
        }

        @Override
        public String getSecondLineText() {
            return null;
        }

        @Override
        public Category getCategory() {
            return Category.USERS;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mName);
            dest.writeString(getArt());
            dest.writeString(getId());
        }

        public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
            @Override
            public User createFromParcel(Parcel source) {
                return new User(source);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };
    }

    /**
     * Extends BaseResult directly rather than BaseResultId, so it has no getId; it carries a
     * comment id and a history id instead, and both of its display lines come from the comment
     * text.
     */
    public static class Hashtag extends BaseResult {
        private String mComment;
        private String mCommentId;
        private String mSongTitle;
        private String mHistoryId;
        private String mArtist;
        private String mArtistId;
        private String mCommenterUuid;
        private String mCommenterHandle;
        private int mCommentCount;
        private int mLikeCount;

        /** Get a snippet of the hash comment
         * @return the comment
         */
        public String getComment() {
            return mComment;
        }

        /** Set the number of responses on this comment
         * @param count the number of responses
         */
        public void setCommentCount(int count) {
        	this.mCommentCount = count;
        }

        /**
         * @return the number of responses on this comment
         */
        public int getCommentCount() {
        	return mCommentCount;
        }
        
        public void setLikeCount(int count) {
        	this.mLikeCount = count;
        }

        /**
         * @return the number of likes on this comment
         */
        public int getLikeCount() {
        	return mLikeCount;
        }
        
        public String getCommenterUuid() {
        	return mCommenterUuid;
        }
        
        public void setCommenterUuid(String uuid) {
        	mCommenterUuid = uuid;
        }
        
        public void setCommenterHandle(String handle) {
        	mCommenterHandle = handle;
        }
        
        public String getCommenterHandle() {
        	return mCommenterHandle;
        }
        
        public void setComment(String mComment) {
            this.mComment = mComment;
        }

        /** Get comment ID
         * @return
         */
        public String getCommentId() {
            return mCommentId;
        }

        /** Set the comment ID
         * @param mCommentId
         */
        public void setCommentId(String mCommentId) {
            this.mCommentId = mCommentId;
        }

        /** Get the song title
         * @return
         */
        public String getSongTitle() {
            return mSongTitle;
        }

        /** Set the song title
         * @param mSongTitle
         */
        public void setSongTitle(String mSongTitle) {
            this.mSongTitle = mSongTitle;
        }

        /** Get the feed item history ID
         * @return
         */
        public String getHistoryId() {
            return mHistoryId;
        }

        /** Set the feed item history ID
         * @param mHistoryId
         */
        public void setHistoryId(String mHistoryId) {
            this.mHistoryId = mHistoryId;
        }

        /** Get the artist name
         * @return
         */
        public String getArtist() {
            return mArtist;
        }

        /** Set the artist name
         * @param mArtist
         */
        public void setArtist(String mArtist) {
            this.mArtist = mArtist;
        }

        /** Get the artist ID
         * @return
         */
        public String getArtistId() {
            return mArtistId;
        }

        /** Set the artist ID
         * @param mArtistId
         */
        public void setArtistId(String mArtistId) {
            this.mArtistId = mArtistId;
        }

        /**
         * Matches a '#' followed by any run of non-whitespace characters, including an empty run.
         * It is compiled once and shared by every Hashtag; only the Matcher is created per call.
         */
        private static Pattern mHashPattern = Pattern.compile("#\\S*");

        public Hashtag() {
        }

        protected Hashtag(Parcel src) {
            // All fields take part in parcelling, read in the order writeToParcel
            // writes them.
            mComment = src.readString();
            mCommentId = src.readString();
            mSongTitle = src.readString();
            mHistoryId = src.readString();
            mArtist = src.readString();
            mArtistId = src.readString();
            mCommenterUuid = src.readString();
            mCommenterHandle = src.readString();
            // The two counts sit between the strings and art, so art is read after both ints.
            // Reading it earlier would shift every later value.
            mCommentCount = src.readInt();
            mLikeCount = src.readInt();
            setArt(src.readString());
        }

        @Override
        public String getFirstLineText() {
            // Takes the first hashtag in the comment: for "great chorus #tbt #90s", find stops at
            // "#tbt", and a bare "#" followed by a space yields just "#". The comment must be set
            // first, since Pattern.matcher does not accept null input.
            Matcher hashMatcher = mHashPattern.matcher(getComment());
            if (hashMatcher.find()) {
                return hashMatcher.group(0);
            }

            // A comment with no '#' anywhere gives no first line, the same null the other types
            // use for a missing line.
            return null;
        }

        @Override
        public String getSecondLineText() {
            // The second line is the full comment, so the hashtag shown on the first line also
            // appears within it.
            return getComment();
        }

        @Override
        public Category getCategory() {
            return Category.HASHTAGS;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mComment);
            dest.writeString(mCommentId);
            dest.writeString(mSongTitle);
            dest.writeString(mHistoryId);
            dest.writeString(mArtist);
            dest.writeString(mArtistId);
            dest.writeString(mCommenterUuid);
            dest.writeString(mCommenterHandle);
            dest.writeInt(mCommentCount);
            dest.writeInt(mLikeCount);
            dest.writeString(getArt());
        }

        public static final Parcelable.Creator<Hashtag> CREATOR = new Parcelable.Creator<Hashtag>() {
            @Override
            public Hashtag createFromParcel(Parcel source) {
                return new Hashtag(source);
            }

            @Override
            public Hashtag[] newArray(int size) {
                return new Hashtag[size];
            }
        };
    }

    /**
     * The only result type whose text lines are stored directly rather than derived from other
     * fields, and the only one with a URI. It has no no-argument constructor, so outside the
     * parcel path both lines must be supplied.
     */
    public static class LocalResult extends BaseResult {
        private String mFirstLine;
        private String mSecondLine;
        private String mUri;

        /**
         * @param firstLine
         * @param secondLine
         */
        public LocalResult(String firstLine, String secondLine) {
            super();
            mFirstLine = firstLine;
            mSecondLine = secondLine;
        }

        /**
         * Reads art first, then the two lines and the URI, matching writeToParcel, which puts art
         * at the front unlike the other types.
         */
        protected LocalResult(Parcel src) {
            setArt(src.readString());
            mFirstLine = src.readString();
            mSecondLine = src.readString();
            mUri = src.readString();
        }

        @Override
        public Category getCategory() {
            return Category.LOCAL;
        }

        @Override
        public String getFirstLineText() {
            return mFirstLine;
        }

        @Override
        public String getSecondLineText() {
            return mSecondLine;
        }

        public void setUri(String uri) {
            // The public constructor does not set it, so it stays null until this is called;
            // writeToParcel still writes it, as a null string if unset.
            mUri = uri;
        }

        public String getUri() {
            return mUri;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(getArt());
            dest.writeString(mFirstLine);
            dest.writeString(mSecondLine);
            dest.writeString(mUri);
        }

        public static final Parcelable.Creator<LocalResult> CREATOR = new Parcelable.Creator<LocalResult>() {
            @Override
            public LocalResult createFromParcel(Parcel source) {
                return new LocalResult(source);
            }

            @Override
            public LocalResult[] newArray(int size) {
                return new LocalResult[size];
            }
        };
    }

    /** Get all CatSearch categories that had at least one result 
     * @return all CatSearch categories that had at least one result 
     */
    public Set<CatSearchRequest.Category> getReturnedCategories() {
        // Returns the set itself, not a copy, so a caller that adds or removes categories changes
        // what later calls see.
        return mReturnedCategories;
    }

    /** Does that search category have more results?
     * @param cat
     * @return true if the catsearch category has more results that can be loaded
     */
    public boolean hasMore(CatSearchRequest.Category cat) {
        // A plain lookup in the package-visible set; it is false for any category never added, and
        // for null.
        return mHasMoreCategories.contains(cat);
    }

    /** Get all results
     * @return
     */
    public List<BaseResult> getAllResults() {
        // Returns the stored list, so results keep insertion order, and a caller's additions are
        // seen by later calls.
        return mAllResults;
    }

    /**
     * @return the mArtistSongs
     */
    public List<ArtistSong> getArtistSongs() {
        // Exposed as List, while the other per-type getters expose ArrayList; in every case the
        // stored list itself is returned.
        return mArtistSongs;
    }

    /** Get all artists
     * @return
     */
    public ArrayList<Artist> getArtists() {
        // Like every getter here, returns the stored list, never null and empty until results are
        // added to it.
        return mArtists;
    }

    /** Get all albums
     * @return
     */
    public ArrayList<Album> getAlbums() {
        return mAlbums;
    }

    /** Get all tracks
     * @return
     */
    public ArrayList<Track> getTracks() {
        return mTracks;
    }

    /** Get all lyrics
     * @return
     */
    public ArrayList<Lyric> getLyrics() {
        return mLyrcs;
    }

    /** Get all users
     * @return
     */
    public ArrayList<User> getUsers() {
        return mUsers;
    }

    /** Get all hashtags
     * @return
     */
    public ArrayList<Hashtag> getHashtags() {
        return mHashtag;
    }
    
    public ArrayList<LocalResult> getLocalResults() {
    	// Holds only LocalResult entries; like the other lists, it is returned directly rather
    	// than copied.
    	return mLocals;
    }
}
