/*
 * Holds one entry of a top-50 list: display title, view count, rating, video id, thumbnail URL,
 * video hash, and a search artist and title. Instances are filled by the nested SAX parser. That
 * parser hooks end-text listeners onto child elements of an element it is handed, and each
 * listener writes into the instance returned by getResult(). An entry can travel through an
 * Android Parcel, and getSong turns it into a Song. The Parcel constructor and writeToParcel must
 * list the fields in the same order.
 */
package com.pelvazo.common.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;

import org.xml.sax.Attributes;

public class Top50Song implements Parcelable
{
    private String      mTitle;

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public String getTitle()
    {
        return mTitle;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * one place without the other shifts every later read onto the wrong value.
     */
    public Top50Song(Parcel in)
    {
        mTitle = in.readString();
        mViewsCnt = in.readInt();
        mRating = in.readFloat();
        mVideoID = in.readString();
        mThumbnailURL = in.readString();
        mVideoHash = in.readString();
        mSearchArtist = in.readString();
        mSearchTitle = in.readString();
    }
    
    /**
     * Leaves every field at its default (null strings, zero count and rating) until the parser or
     * setters fill it.
     */
    public Top50Song()
    {

    }
   
    /**
     * Lets Android rebuild instances from a Parcel, and arrays of them, through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Top50Song> CREATOR = new Parcelable.Creator<Top50Song>()
    {
        public Top50Song createFromParcel(Parcel in)
        {
            return new Top50Song(in);
        }

        public Top50Song[] newArray(int size)
        {
            return new Top50Song[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    /**
     * The flags argument is ignored; the same eight values are always written.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mTitle);
        dest.writeInt(mViewsCnt);
        dest.writeFloat(mRating);
        dest.writeString(mVideoID);
        dest.writeString(mThumbnailURL);
        dest.writeString(mVideoHash);
        dest.writeString(mSearchArtist);
        dest.writeString(mSearchTitle);
    }


    /**
     * Uses the search artist and search title rather than the display title mTitle. View count,
     * rating, thumbnail and hash are not carried over. Fields that were never parsed stay null in
     * the Song.
     */
    public Song getSong()
    {
        Song result = new Song();

        result.title = mSearchTitle;
        result.artist = mSearchArtist;
        result.youtubeVideoId = mVideoID;

        return result;
    }

    /**
     * The base parser creates the empty song through createResultInstance. The listeners added in
     * appendElementsTo then fill that same instance as each child element closes.
     */
    public static class Top50SongParser extends ApiXmlResponseParser<Top50Song>
    {
        @Override
        protected Top50Song createResultInstance(Attributes attributes)
        {
            return new Top50Song();
        }   

        @Override
        public void appendElementsTo(Element elUser)
        {
            // Calls the base class first so its own element handling stays registered alongside
            // the song-specific children.
            super.appendElementsTo(elUser);
        
            elUser.getChild(getNamespace(), "title").setEndTextElementListener(new EndTextElementListener() {
                public void end(String text) {
                    getResult().setTitle(text);
                }
            });   
            
            elUser.getChild(getNamespace(), "views").setEndTextElementListener(new EndTextElementListener() {
                public void end(String text) {
                    // Text that is not a plain integer throws NumberFormatException, for example
                    // "1,234" or an empty element. The count is then logged and set to 0 instead
                    // of failing the parse.
                    try
                    {
                        getResult().setViewsCnt(Integer.parseInt(text));
                    } catch (NumberFormatException e)
                    { 
                        Log.e("Unable to parse views count from [" + text + "]");
                        getResult().setViewsCnt(0);
                    }
                }
            });   

            // The "rank" element feeds the rating as a float, so "4.5" gives 4.5f. Unparseable
            // text is logged and stored as 0.
            elUser.getChild(getNamespace(), "rank").setEndTextElementListener(new EndTextElementListener() {
                public void end(String text) {
                    try
                    {
                        getResult().setRating(Float.parseFloat(text));
                    } catch (NumberFormatException e)
                    { 
                        Log.e("Unable to parse rating from [" + text + "]");
                        getResult().setRating(0);
                    }
                }
            });   
            
            elUser.getChild(getNamespace(), "video_id").setEndTextElementListener(new EndTextElementListener() {
                public void end(String text) {
                    getResult().setVideoID(text);
                }
            });   

            elUser.getChild(getNamespace(), "thumbnail").setEndTextElementListener(new EndTextElementListener() {
                public void end(String text) {
                    getResult().setThumbnailURL(text);
                }
            });   
            
            elUser.getChild(getNamespace(), "video_hash").setEndTextElementListener(new EndTextElementListener() {
                public void end(String text) {
                    getResult().setVideoHash(text);
                }
            });   

            elUser.getChild(getNamespace(), "search_artist").setEndTextElementListener(new EndTextElementListener() {
                public void end(String text) {
                    getResult().setSearchArtist(text);
                }
            });   

            elUser.getChild(getNamespace(), "search_title").setEndTextElementListener(new EndTextElementListener() {
                public void end(String text) {
                    getResult().setSearchTitle(text);
                }
            });   
        }   
    };     
    
    /**
     * The setters below are private but still reachable from the nested parser. If an element is
     * missing from the XML, its field keeps its default value.
     */
    private int         mViewsCnt;
    private void setViewsCnt(int viewsCnt)
    {
        mViewsCnt = viewsCnt;
    }

    public int getViewsCnt()
    {
        return mViewsCnt;
    }

    private float         mRating;
    private void setRating(float rating)
    {
        mRating = rating;
    }

    public float getRating()
    {
        return mRating;
    }

    private String      mVideoID;
    private void setVideoID(String videoID)
    {
        mVideoID = videoID;
    }

    public String getVideoID()
    {
        return mVideoID;
    }
 
    private String      mThumbnailURL;
    private void setThumbnailURL(String thumbnailURL)
    {
        mThumbnailURL = thumbnailURL;
    }

    public String getThumbnailURL()
    {
        return mThumbnailURL;
    }

    private String      mVideoHash;
    private void setVideoHash(String videoHash)
    {
        mVideoHash = videoHash;
    }

    public String getVideoHash()
    {
        return mVideoHash;
    }

    private String      mSearchArtist;
    private void setSearchArtist(String searchArtist)
    {
        mSearchArtist = searchArtist;
    }

    public String getSearchArtist()
    {
        return mSearchArtist;
    }

    private String      mSearchTitle;
    private void setSearchTitle(String searchTitle)
    {
        mSearchTitle = searchTitle;
    }

    public String getSearchTitle()
    {
        return mSearchTitle;
    }

  
}
