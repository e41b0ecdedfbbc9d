package com.pelvazo.common.twapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.UserId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Representation of an item shown in a song list, and found in the Songbox.
 */
public class SongboxListItemInfo implements Parcelable, Serializable, Comparable<SongboxListItemInfo> {
    /**
     * Bumping this invalidates Java-serialized instances written with the previous value; the
     * Parcel format below is not governed by it.
     */
    public static final long serialVersionUID = 8;

    //------------------------------------------------
    // Fields
    //------------------------------------------------

    /**
     * Artist name, like Rage Against The Machine
     */
    private String mArtist;

    /**
     * Album name, like Rage Against The Machine
     */
    private String mAlbum;

    /**
     * Title (song name), like People of the Sun
     */
    private String mTitle;

    /**
     * Song body, as a plain text string
     */
    private String mLyrics;

    /**
     * A datetime string representing when these lyrics were last updated.
     */
    private String mLastUpdated;

    /**
     * Unique item id representing this history item
     */
    private String mHistoryId;

    /**
     * The time this song was recorded, as a datetime string.
     */
    private String mItemTimestamp;

    /**
     * Unique item id representing this item
     */
    private String mItemId;

    /**
     * Song id; may not be available for every item
     */
    private String mSongId;

    /**
     * Transient flags are skipped by Java serialization but still written to the Parcel, so they
     * survive a Parcel round trip only.
     */
    private transient boolean mIsFooter;
    private transient boolean mIsHeader;

    /**
     * Transient and ignored by equals, so expanding a row never changes equality.
     */
    private transient boolean mIsViewExpanded;

    /**
     * Represents the time this song history item was created.
     */
    private long mTime;

    /**
     * User this item belongs to
     */
    private CommentUser mUserInfo;

    /**
     * Reshare information of this item
     */
    private ResharesInfo mReshares;

    /**
     * Like information (not comments)
     */
    private ArrayList<Like> mLikes;

    /**
     * Comment data (not likes)
     */
    private ArrayList<Comment> mComments;

    /**
     * ID to link the current item to with comments & likes
     */
    private String mSectionId;

    /**
     * General purpose string field that is not stored in any other attribute.
     * Use sparingly!
     */
    private String mAnyStringField;

    /**
     * Number of comments (from the api) that we believe are present in this song
     */
    private int mApiCommentCount;

    /**
     * Number of likes (from the api) that a song has
     */
    private int mApiLikeCount;

    /**
     * True if this item is marked as 'liked'
     */
    private boolean mLike;

    /**
     * True if this item is single within the list.
     */
    private boolean mSingle;

    /**
     * True if this item has lyrics available
     */
    private boolean mHasLyrics;

    /**
     * True if this item has a comment shown in the song history listing
     */
    private boolean mHasInitialComment;

    /**
     * API share count
     */
    private int mApiSharesCount;

    /**
     * ShareURL for images
     */
    private String mImgShareUrl;

    /**
     * Initialised to an empty UserId in the no-arg constructor but left null by the Song
     * constructor and by any Parcel that wrote null.
     */
    private UserId mOriginalOwner;

    //------------------------------------------------
    // Methods
    //------------------------------------------------

    public SongboxListItemInfo(){
        // The Song constructor skips these initialisers, so getLikes() can return null on such
        // an item.
        mComments = new ArrayList<Comment>();
        mLikes = new ArrayList<Like>();
        mOriginalOwner = new UserId();
    }

    public ContextSong getContextSong() {
        ContextSong contextSong = new ContextSong();
        contextSong.setArtist(getArtist());
        contextSong.setAlbum(getAlbum());
        contextSong.setTitle(getTitle());
        return contextSong;
    }

    public void setSharedImageUrl(String url) {
        mImgShareUrl = url;
    }

    public String getShareImageUrl() {
        return mImgShareUrl;
    }

    public void setIsHeader(boolean header) {
        mIsHeader = header;
    }

    public boolean isHeader() {
        return mIsHeader;
    }

    public void setIsSingleListItem(boolean single){
        mSingle = single;
    }

    public boolean isSingleListItem(){
        return mSingle;
    }

    public boolean isLiked(){
        return mLike;
    }

    public void setLiked(boolean like){
        mLike = like;
    }

    public void setArtist(String artist) { mArtist = artist; }

    public String getArtist() { return mArtist; }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Kept as a string; createSong() turns it into an int only when it parses.
     */
    public void setSongId(String song_id){
        mSongId = song_id;
    }

    public String getSongId(){
        return mSongId;
    }

    /**
     * Creates a Song object from the data present in the SongboxListItemInfo
     */
    public Song createSong(){
        // Only artist, album, title and a numeric song id are carried over; an id like "12a" or
        // one beyond int range is dropped silently and song_id keeps its default.
        Song s = new Song();
        s.artist = getArtist();
        s.album = getAlbum();
        s.title = getTitle();
        
        // try to set song id as well
        if(StringUtils.hasChars(getSongId())){
            try{
                int i = Integer.parseInt(getSongId());
                s.song_id = i;
            }
            catch (Exception e){}
        }
        
        return s;
    }

    public long getTime() { return mTime; }

    public void setTime(long time){
        mTime = time;
    }

    /**
     * Returns the object; This should be non-null.
     */
    public CommentUser getUserInfo(){
        // Employing a lazy init pattern here

        if(mUserInfo == null) mUserInfo = new CommentUser();
        // Never null after this call, so comparators and equals can dereference the result.
        return mUserInfo;
    }

    /**
     * Sets the user info for this object. This should be non-null.
     */
    public void setUserInfo(CommentUser info){
        mUserInfo = info;
    }

    /**
     * Returns the object; This should be non-null.
     */
    public ResharesInfo getResharesInfo(){

        // Employing a lazy init pattern here
        if(mReshares == null) mReshares = new ResharesInfo();
        // The lazily created instance is also what writeToParcel sends, so a Parcel round trip
        // never yields a null reshares field.
        return mReshares;
    }

    public String getLyrics() {
        return mLyrics;
    }

    public void setLyrics(String lyrics) {
        mLyrics = lyrics;
    }

    public void setLastUpdated(String lastUpdated){
        mLastUpdated = lastUpdated;
    }

    public String getLastUpdated() { return mLastUpdated; }


    public void setHistoryId(String value){
        mHistoryId = value;
    }

    public String getHistoryId(){
        return mHistoryId;
    }


    public void setItemTimestamp(String value){
        mItemTimestamp = value;
    }

    public String getItemTimestamp(){
        return mItemTimestamp;
    }

    public void setItemId(String value){
        mItemId = value;
    }

    public String getItemId(){
        return mItemId;
    }


    public boolean isViewExpanded(){
        return mIsViewExpanded;
    }

    public void setViewExpanded(boolean expanded){
        mIsViewExpanded = expanded;
    }

    public boolean isFooter() {
        return mIsFooter;
    }
    public void setIsFooter(boolean isFooter) {
        mIsFooter = isFooter;
    }

    public ArrayList<Comment> getComments(){

        // Unlike getLikes(), this never returns null.
        if (mComments == null) mComments = new ArrayList<>();

        return mComments;
    }

    public void setComments(ArrayList<Comment> comments){
        mComments = comments;
    }

    public ArrayList<Like> getLikes(){
        return mLikes;
    }

    public void setReportedCommentsCount(int value){
        mApiCommentCount = value;
    }

    /**
     * Returns whichever is larger, so comments added locally show before the API count catches up;
     * with 3 loaded and an API count of 10 it returns 10, with 12 loaded it returns 12.
     */
    public int getReportedCommentsCount(){
        // check if size of comments
        if (mComments != null && mComments.size() > mApiCommentCount)
            return mComments.size();

        return mApiCommentCount;
    }

    public void setReportedLikeCount(int reportedCount){
        mApiLikeCount = reportedCount;
    }

    /**
     * Same rule as comments: max(API count, loaded likes).
     */
    public int getReportedLikeCount(){
        // check if size of likes
        if (mLikes != null && mLikes.size() > mApiLikeCount )
            return mLikes.size();

        return mApiLikeCount;
    }

    public void setReportedSharesCount(int reportedCount){
        mApiSharesCount = reportedCount;
    }

    public int getReportedSharesCount(){
        // No local list backs shares, so this is the API value alone.
        return mApiSharesCount;
    }

    public int getCommentsCount(){
        return (mComments == null)
                ? 0
                : mComments.size();
    }

    public int getLikeCount(){
        return (mLikes != null)
                ? mLikes.size()
                : 0 ;
    }

    /**
     * Duplicates are found by comment id; a comment with a null id is never matched by an existing
     * entry and is always appended, and existing entries with null ids are skipped.
     */
    public void addComment(Comment comment){
        if(mComments == null) mComments = new ArrayList<Comment>();

        boolean alreadyAdded = false;
        String newCommentId = comment.getCommentId();

        for(Comment oldComment : mComments){
            if(oldComment.getCommentId() != null) {
                if (oldComment.getCommentId().equals(newCommentId)) {
                    alreadyAdded = true;
                    break;
                }
            }
        }

        if(!alreadyAdded) mComments.add(comment);
    }

    /**
     * Likes are unique per user uuid; a second like from the same user is ignored.
     */
    public void addLike(Like like){
        if(mLikes == null) mLikes = new ArrayList<Like>(1);

        boolean alreadyAdded = false;
        String newUserId = like.getUserUuid();

        for(Like oldLike : mLikes){
            if (oldLike.getUserUuid() != null) {
                if (oldLike.getUserUuid().equals(newUserId)) {
                    alreadyAdded = true;
                    break;
                }
            }
        }

        if(!alreadyAdded)
        {
            mLikes.add(like);
        }

    }

    public void removeLikeByUuid(String userUuid){
        int i = 0;
        // Removes every like from this user; i is stepped back after a removal so the element
        // shifted into slot i is checked too. Throws if userUuid is null and likes are present.
        if (mLikes == null) return;
        while(i < mLikes.size()) {
            if(userUuid.equals(mLikes.get(i).getUserUuid())){
                mLikes.remove(i);
                i--;
            }
            i++;
        }
    }



    /**
     * userUuid must be non-null; a like with a null uuid never matches.
     */
    public boolean containsLikeWithUserUuid(String userUuid){
        if (mLikes == null) return false;
        for (int i = 0; i < mLikes.size(); i++){
            if (userUuid.equals(mLikes.get(i).getUserUuid())) {
                return true;
            }
        }
        return false;
    }

    public void setSectionId(String value) { mSectionId = value; }

    public String getSectionId() { return mSectionId; }

    public void setAnyStringField(String value) { mAnyStringField = value; }

    public String getAnyStringField(){
        return mAnyStringField;
    }

    public boolean areLyricsAvailable(){
        return mHasLyrics;
    }

    public void setLyricsAvailable(boolean available){
        mHasLyrics = available;
    }

    public void setHasInitialComment(boolean hasInitialComment){
        mHasInitialComment = hasInitialComment;
    }

    /**
     * The flag is honoured only while at least one comment is loaded.
     */
    public boolean hasInitialComment(){
        if(getComments().isEmpty())
            return false;
        return mHasInitialComment;
    }

    public void setOriginalOwner(UserId user){mOriginalOwner = user;}

    public UserId getOriginalOwner(){return mOriginalOwner;}


    //------------------------------------------------
    // Comparison methods
    //------------------------------------------------

    /**
     * Compares SongboxListItemInfo based on time.
     * Lowest time sorts inversely so the most recent songs are first.
     */
    public static class TimeComparator implements Comparator<SongboxListItemInfo> {
        /**
         * Uses explicit comparisons, like compareTo, so large time gaps cannot wrap and reverse
         * the order.
         */
        @Override
        public int compare(SongboxListItemInfo lhs, SongboxListItemInfo rhs) {
            // Invert result to sort descending. newer will come up first
            return (rhs.getTime() > lhs.getTime()) ? 1 :
                    (rhs.getTime() < lhs.getTime()) ? -1 :
                            0;
        }

    }

    /**
     * Compares SongboxListItemInfo based on the user name, ignoring case.
     */
    public static class HandleComparator implements Comparator<SongboxListItemInfo> {
        /**
         * A null user name on lhs throws; the user info itself is never null because of the lazy
         * getter.
         */
        @Override
        public int compare(SongboxListItemInfo lhs, SongboxListItemInfo rhs)
                throws NullPointerException {
            // Sort ascending by user name.
            return lhs.getUserInfo().getUserName().compareToIgnoreCase(rhs.getUserInfo().getUserName());
        }

    }

    @Override
    public int compareTo(SongboxListItemInfo other) {
        // Orders newest first; null sorts before any item, so the rule is not symmetric with null.
        if(other != null){
            final long bt = other.getTime();

            // most recent first
            return (mTime > bt) ? -1 :
                    (mTime < bt) ? 1 :
                            0;
        }
        else{
            return 1;
        }
    }

    //------------------------------------------------
    // Parcelable stuff
    //------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in a fixed order that the Parcel constructor reads back one for one.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Strings
        out.writeString(mArtist);
        out.writeString(mAlbum);
        out.writeString(mTitle);
        out.writeString(mLyrics);
        out.writeString(mLastUpdated);
        out.writeString(mHistoryId);
        out.writeString(mItemTimestamp);
        out.writeString(mItemId);

        // Longs
        out.writeLong(mTime);

        // Booleans
        out.writeByte((byte) (mLike ? 1 : 0));
        out.writeByte((byte) (mSingle ? 1 : 0));

        out.writeByte((byte) (mIsFooter ? 1 : 0));
        out.writeByte((byte) (mIsHeader ? 1 : 0));

        // Complex types
        out.writeSerializable(mUserInfo);
        // Uses the getter so an empty ResharesInfo is written instead of null.
        out.writeSerializable(getResharesInfo());

        out.writeTypedList(mLikes);
        out.writeTypedList(mComments);

        // Strings
        out.writeString(mSectionId);
        out.writeString(mAnyStringField);

        out.writeByte((byte) (mIsViewExpanded ? 1 : 0) );

        out.writeInt(mApiLikeCount);
        out.writeInt(mApiSharesCount);


        out.writeString(mImgShareUrl);

        // The original owner is read back with UserId's class loader, and written with flags 0.
        out.writeParcelable(mOriginalOwner,0);

        out.writeString(mSongId);
        out.writeByte((byte) (mHasLyrics ? 1 : 0));
        out.writeByte((byte) (mHasInitialComment ? 1 : 0));
        out.writeInt(mApiCommentCount);
    }

    public static final Parcelable.Creator<SongboxListItemInfo> CREATOR
            = new Parcelable.Creator<SongboxListItemInfo>() {
        public SongboxListItemInfo createFromParcel(Parcel in) {
            return new SongboxListItemInfo(in);
        }

        public SongboxListItemInfo[] newArray(int size) {
            return new SongboxListItemInfo[size];
        }
    };

    /**
     * IMPORTANT
     * The order in which variables are now read MUST match the order in which
     * they were written
     */
    protected SongboxListItemInfo(Parcel in) {

        // Strings
        mArtist = in.readString();
        mAlbum = in.readString();
        mTitle = in.readString();
        mLyrics = in.readString();
        mLastUpdated = in.readString();
        mHistoryId = in.readString();
        mItemTimestamp = in.readString();
        mItemId = in.readString();

        // Longs
        mTime = in.readLong();

        // Booleans
        mLike = (in.readByte() > 0);

        // Any non-zero byte reads as true, matching the 1/0 written.
        mSingle = (in.readByte() > 0);

        mIsFooter = (in.readByte() > 0);
        mIsHeader = (in.readByte() > 0);

        // Complex types
        mUserInfo = (CommentUser) in.readSerializable();
        mReshares = (ResharesInfo) in.readSerializable();

        // Likes
        mLikes = new ArrayList<>();
        in.readTypedList(mLikes, Like.CREATOR);

        // Comments
        mComments = new ArrayList<>();
        in.readTypedList(mComments, Comment.CREATOR);

        // Strings
        mSectionId = in.readString();
        mAnyStringField = in.readString();

        mIsViewExpanded = (in.readByte() > 0);

        mApiLikeCount = in.readInt();
        mApiSharesCount = in.readInt();

        mImgShareUrl = in.readString();

        // Can be null if a null owner was written.
        mOriginalOwner = in.readParcelable(UserId.class.getClassLoader());

        mSongId = in.readString();
        mHasLyrics = (in.readByte() > 0);
        mHasInitialComment = (in.readByte() > 0);
        mApiCommentCount = in.readInt();
    }

    /**
     * Copies only artist, album and title from the given song.
     * @param song The song to copy the data from
     */
    public SongboxListItemInfo(Song song){
        // Leaves the comments, likes and original owner null, unlike the no-arg constructor.
        mArtist = song.artist;
        mAlbum = song.album;
        mTitle = song.title;
    }

    @Override
    public String toString(){
        // The leading bracket is never closed.
        return "[ Artist : " + mArtist + ", Title : " + mTitle + ", Time : " + mTime;
    }

    /**
     * Compares all persistent fields; header, footer and expanded state are ignored.
     */
    @Override
    public boolean equals(Object oth) {
        // hashCode uses a subset of these fields, so equal items hash alike.
        if ((oth instanceof SongboxListItemInfo)) {
            SongboxListItemInfo to = (SongboxListItemInfo) oth;

            // Reshares are compared by share id alone; calling getResharesInfo() here may create
            // the instance on either side.
            return AndroidUtils.isEqual(mArtist, to.mArtist)
                    && AndroidUtils.isEqual(mAlbum, to.mAlbum)
                    && AndroidUtils.isEqual(mTitle, to.mTitle)
                    && AndroidUtils.isEqual(mSongId, to.mSongId)
                    && AndroidUtils.isEqual(mLyrics, to.mLyrics)
                    && AndroidUtils.isEqual(mLastUpdated, to.mLastUpdated)
                    && AndroidUtils.isEqual(mHistoryId, to.mHistoryId)
                    && AndroidUtils.isEqual( getResharesInfo().getShareId(), to.getResharesInfo().getShareId() )
                    && AndroidUtils.isEqual(mItemTimestamp, to.mItemTimestamp)
                    && AndroidUtils.isEqual(mItemId,to.mItemId)
                    && TextUtils.equals(mImgShareUrl, to.mImgShareUrl)
                    && mTime == to.mTime
                    && mLike == to.mLike
                    && mSingle == to.mSingle
                    && mHasLyrics == to.mHasLyrics
                    && mHasInitialComment == to.mHasInitialComment
                    && AndroidUtils.isEqual(mUserInfo, to.mUserInfo)
                    && AndroidUtils.isEqual(mLikes, to.mLikes)
                    && AndroidUtils.isEqual(mComments, to.mComments)
                    && AndroidUtils.isEqual(mSectionId, to.mSectionId)
                    && AndroidUtils.isEqual(mAnyStringField, to.mAnyStringField)
                    && mApiCommentCount == to.mApiCommentCount
                    && mApiLikeCount == to.mApiLikeCount
                    && mApiSharesCount == to.mApiSharesCount
                    && AndroidUtils.isEqual(mOriginalOwner,to.mOriginalOwner);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{mArtist, mAlbum, mTitle, mItemId, mTime});
    }

    /**
     * Check equals, but disregard timestamp
     */
    public boolean equalsIgnoringTimestamp(SongboxListItemInfo to){
        // Temporarily overwrites this item's timestamp, so the call is not thread-safe against
        // concurrent readers of this object.
        String timesatmp = mItemTimestamp;
        mItemTimestamp = to.mItemTimestamp;
        boolean res = equals(to);
        mItemTimestamp = timesatmp;
        return res;
    }

    /*--------------------------------------------
	|
	| Logging methods
	|
	\-------------------------------------------*/

    public static void dump(SongboxListItemInfo item, String indent, String name) {

        String indentS = (indent != null ? indent : "");

        if (item == null) {
            Log.d(indentS
                    + (name != null ? (name + " = ") : "") + "SongboxListItemInfo : null");
        } else {
            Log.d(indentS
                    + (name != null ? (name + " = ") : "")
                    + item.getClass().getSimpleName() + " hash="
                    + item.hashCode() + " {");

            // Nested lines always use two spaces regardless of the caller's indent.
            indentS = "  ";

            Log.d(indentS + "Artist : [" + item.mArtist + "]");
            Log.d(indentS + "Title : [" + item.mTitle + "]");
            Log.d(indentS + "Time : " + item.mTime);
            Log.d(indentS + "Song ID: [" + item.mSongId + "]");
            Log.d(indentS + "Lyrics: [" + item.mLyrics + "]");
            Log.d(indentS + "LastUpdated: [" + item.mLastUpdated + "]");
            Log.d(indentS + "History ID: [" + item.mHistoryId + "]");
            Log.d(indentS + "ItemTimestamp: [" + item.mItemTimestamp + "]");
            Log.d(indentS + "Item ID: [" + item.mItemId + "]"
                    + (item.mItemId != null ? (" hash=" + item.mItemId.hashCode()) : "") );
            Log.d(indentS + "Share URL: [" + item.mImgShareUrl + "]");
            Log.d(indentS + "Like: [" + item.mLike + "]");
            Log.d(indentS + "Single: [" + item.mSingle + "]");
            Log.d(indentS + "HasLyrics: [" + item.mHasLyrics + "]");
            Log.d(indentS + "HasInitialComment: [" + item.mHasInitialComment + "]");
            Log.d(indentS + "UserInfo: [" + item.mUserInfo + "]");
            Log.d(indentS + "Reshares: [" + item.mReshares + "]");
            Log.d(indentS + "Likes: [" + item.mLikes + "]");
            Log.d(indentS + "Comments: [" + item.mComments + "]");

            Log.d(indentS + "}");
        }

    }

    public static void dump(List<SongboxListItemInfo> items, String indent,
                            String name) {

        String indentS = (indent != null ? indent : "");

        if (items != null) {
            final int cnt = items.size();

            Log.d(indentS
                    + (name != null ? (name + " = ") : "")
                    + "List<SongboxListItemInfo> : cnt=" + cnt + " {");

            // Each item gets its index as its name, and its own fields are printed at a fixed
            // two-space indent.
            indentS = "  ";

            for (int c = 0; c < cnt; c++) {
                dump(items.get(c), indentS, String.valueOf(c));
            }

            Log.d(indentS + "}");
        } else {
            Log.d(indentS
                    + (name != null ? (name + " = ") : "")
                    + "List<SongboxListItemInfo> : null");
        }

    }

}
