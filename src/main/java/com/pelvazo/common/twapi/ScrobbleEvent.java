/*
 * Holds one play record of a song with its position, source, UTC play time, optional coordinates
 * and user feedback, and moves it through Java serialization or an Android Parcel. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, so a new field
 * needs matching changes in both places. Constructors stamp the play time at creation unless one
 * is given. The two getSource methods map a player status or a song's type flags to the source
 * constants. The failed-send count and queue id are bookkeeping carried across parcels, with -1
 * meaning no queue id.
 */
package com.pelvazo.common.twapi;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A scrobble is a record of a user interaction with a song.
 */
public class ScrobbleEvent implements Serializable, Parcelable
{
    /**
     * Changing this value makes previously serialized events fail to deserialize.
     */
    private static final long serialVersionUID = 0xdeadbeff;

    public static final String SOURCE_LOCAL = "local";
    public static final String SOURCE_SHOUTCAST = "shoutcast";
    public static final String SOURCE_YOUTUBE = "youtube";
    public static final String SOURCE_SONGID = "songid";
    public static final String SOURCE_UNKNOWN = "unknown";

    /**
     * The song interacted with.
     */
    public Song song;
    
    /**
     * The time into the song where the user stopped playing or 
     * otherwise ended the user interaction.
     */
    public long endedPosition;
    
    /**
     * Where the scrobbled song was played from
     */
    public String source;
    
    /**
     * Time the song was scrobbled
     */
    public long playTime;

    /**
     * The number of times this song request has failed on sending to the server.
     */
    private int mFailedCount = 0;
    
    /**
     * Decimal strings of the location's coordinates, null when no location was given.
     */
    public String lat;
    public String lon;
    
    public int foregroundSecs;
    
    public String twobbleId;
    
    public boolean like;

    public String message;
    
    public String lyrics;

    /**
     * -1 marks an event with no queue id yet; hasQueueId tests against it.
     */
    private long mQueueId = -1;

    /**
     * Required by Parcelable; rebuilds events through the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<ScrobbleEvent> CREATOR = new Parcelable.Creator<ScrobbleEvent>()
    {
        public ScrobbleEvent createFromParcel(Parcel inSrc)
        {
            return new ScrobbleEvent(inSrc);
        }

        public ScrobbleEvent[] newArray(int inSize)
        {
            return new ScrobbleEvent[inSize];
        }
    };

    /**
     * Leaves every field at its default, including a play time of 0 and no queue id.
     */
    public ScrobbleEvent()
    {
    }
    
    public ScrobbleEvent(Location location, Song inSong, long inTime, String inSource,
            int inForegroundSecs)
    {
        song = inSong;
        endedPosition = inTime;
        source = inSource;

        foregroundSecs = inForegroundSecs;
        
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // A UTC calendar with ZONE_OFFSET 0 gives the epoch time whatever the local zone. playTime
        // is in whole seconds: for example, 1700000000123 ms becomes 1700000000.
        cal.set(Calendar.ZONE_OFFSET, 0);
        playTime = cal.getTimeInMillis() / 1000;
        
        if (location != null)
        {
        	lat = String.valueOf(location.getLatitude());
        	lon = String.valueOf(location.getLongitude());
        }
    }

    ScrobbleEvent(Parcel inSrc)
    {
        // These reads mirror writeToParcel one for one; reading out of order would shift every
        // later field.
        song = inSrc.readParcelable(ScrobbleEvent.class.getClassLoader());
        endedPosition = inSrc.readLong();
        source = inSrc.readString();
        playTime = inSrc.readLong();
        mFailedCount = inSrc.readInt();
        lat = inSrc.readString();
        lon = inSrc.readString();
        foregroundSecs = inSrc.readInt();
        mQueueId = inSrc.readLong();
        // The flag was written as 1 or 0, and any value other than 1 reads as false.
        like = 1 == inSrc.readInt();
        message = inSrc.readString();
        lyrics = inSrc.readString();
    }

    public ScrobbleEvent(Location location, MPDStatus mpdStatus, int inForegroundSecs)
    {
        // The status position is divided by 1000 with integer truncation, so a position of 95500
        // becomes an ended position of 95.
        this(location, mpdStatus.getSong(), mpdStatus.position / 1000, getSource(mpdStatus), inForegroundSecs);
    }

    public ScrobbleEvent(Location location, Song song, long inTime, String source, int foregroundSecs, long playtime) 
    {
    	this(location, song, inTime, source, foregroundSecs);
    	// The chained constructor stamps the current time first; this line then replaces it with
    	// the caller's value as given, with no unit conversion.
    	this.playTime = playtime; 
    }
    
    public static String getSource(MPDStatus mpdStatus)
    {
        String source;

        // Mode is checked before the song type, so a local or shoutcast mode wins even when the 4
        // bit is set; in any other mode a song_type of 6 gives youtube, while 2 gives unknown.
        if (mpdStatus.mode == MPDStatus.MODE.LOCAL)
        {
            source = SOURCE_LOCAL;
        }
        else if (mpdStatus.mode == MPDStatus.MODE.SHOUTCAST)
        {
            source = SOURCE_SHOUTCAST;
        }
        else if ((mpdStatus.song_type & 4) > 0)
        {
            source = SOURCE_YOUTUBE;
        }
        else
        {
        	Log.d("setPlayHistory", "Could not determine source, using 'unknown'");
            source = SOURCE_UNKNOWN;
        }

        return source;
    }

    public static String getSource(Song song)
    {
        String source;

        // The first matching type wins in this order, and unlike the status-based overload this
        // one can return the song-id source.
        if(song.checkType(Song.TYPE_MUSIC_LOCAL)){
            source = SOURCE_LOCAL;
        }else if(song.checkType(Song.TYPE_SHOUTCAST)){
            source = SOURCE_SHOUTCAST;
        }else if(song.checkType(Song.TYPE_SONG_ID)){
            source = SOURCE_SONGID;
        }else if(song.checkType(Song.TYPE_VIDEO_YOUTUBE)){
            source = SOURCE_YOUTUBE;
        }else{
            source = SOURCE_UNKNOWN;
        }

        return source;
    }

    public int getFailedCount(){
        return mFailedCount;
    }

    public void incrementFailedCount(){
        // Counts failed sends of this event; it is carried through parcels and never reset here.
        mFailedCount++;
    }

    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel inDest, int inFlags)
    {
        // The field order here defines the parcel format read back by the Parcel constructor.
        inDest.writeParcelable(song, inFlags);
        inDest.writeLong(endedPosition);
        inDest.writeString(source);
        inDest.writeLong(playTime);
        inDest.writeInt(mFailedCount);
        inDest.writeString(lat);
        inDest.writeString(lon);
        inDest.writeInt(foregroundSecs);
        inDest.writeLong(mQueueId);
        inDest.writeInt(like ? 1 : 0);
        inDest.writeString(message);
        inDest.writeString(lyrics);
    }

    public void setQueueId(long queueId){
        mQueueId = queueId;
    }

    public long getQueueId()
    {
        return mQueueId;
    }

    public boolean hasQueueId(){
        return -1 != mQueueId;
    }

}
