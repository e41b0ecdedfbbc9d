/*
 * Builds and runs a category search against the remote search API and, when asked, merges in
 * matches from the device's own media library. The Category and ArtSize enums and the
 * ParcelableRequest holder can cross Android component boundaries as parcels, and
 * CatSearchRequest's second constructor rebuilds a live request from a ParcelableRequest.
 * doRequest reads the query, paging, art flag, art size and category set only when it runs, so all
 * setters and category additions must happen before it is called. When LOCAL is among the
 * categories, doRequest prepends local results built by getLocalResults to whatever the server
 * returned.
 */
package com.pelvazo.lyricplayer.android.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelvazo.common.Assert;
import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.search.MediaSearchItems;
import com.pelvazo.common.media.search.MediaSerchEngine;
import com.pelvazo.common.twapi.ApiRequest;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.library.R;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xml.sax.SAXException;

public class CatSearchRequest 
    extends ApiRequest<CatSearchResult>
{
    /**
     * Each constant carries the string sent in the "cat" parameter; TRACKS sends the same "songs"
     * value as SONGS, so a set holding both puts "songs" in the list twice.
     */
    public enum Category implements Parcelable {

        ALL("all"),
        ARTISTS("artists"),
        ALBUMS("albums"),
        SONGS("songs"),
        LYRICS("lyrics"),
        USERS("users"),
        HASHTAGS("hashtags"),
        MENTIONS("mentions"),
        TRACKS("songs"),
        ARTISTSONGS("artistsongs"),
        LOCAL("local"); // not sent in search request, just indicates local result returned in results
      
        private String mCategory;
        
        private Category(String category)
        {
            mCategory = category;
        }
        
        public String getCategory()
        {
            return mCategory;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Only the ordinal is written, so reordering, inserting or removing constants changes
         * which constant a stored ordinal maps to; createFromParcel indexes values() directly and
         * throws ArrayIndexOutOfBoundsException on an out-of-range int.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<Category> CREATOR = 
                new Parcelable.Creator<Category>() {
            public Category createFromParcel(Parcel in) {
                return Category.values()[in.readInt()];
            }

            public Category[] newArray(int size) {
                return new Category[size];
            }
        };
    }
    
    /**
     * Carries the query, paging, category set and art-link flag through a Parcel; it holds no art
     * size and no Context, which the receiving side supplies.
     */
    public static class ParcelableRequest
        implements Parcelable
    {
        private HashSet<Category> mCategories = new HashSet<Category>();
        private boolean mGetArtLinks;
        private int mStart;
        private int mRows;
        
        private String mQuery;
        
        public ParcelableRequest()
        {
            mCategories = new HashSet<Category>();
            mRows = DEFAULT_ROWS;
        }

        /**
         * Reads in exactly the order writeToParcel writes: count, category array only when the
         * count is positive, rows, start, query, then the art flag byte. Changing one side without
         * the other shifts every later field.
         */
        protected ParcelableRequest(Parcel in) {
            mCategories = new HashSet<Category>();
            mRows = DEFAULT_ROWS;
            
            int numCats = in.readInt();
            if (numCats > 0) {
                Parcelable[] cats = 
                        in.readParcelableArray(ParcelableRequest.class.getClassLoader());
                for (Parcelable c : cats) {
                    mCategories.add((Category)c);
                }
            }
            
            mRows = in.readInt();
            mStart = in.readInt();
            mQuery = in.readString();
            // Only byte value 1 reads as true; any other value gives false.
            mGetArtLinks = (in.readByte() == 1);
        }

        /**
         * Returns the live set, so callers add categories by mutating it; there is no setter.
         */
        public Set<Category> getCategories()
        {
            return mCategories;
        }
        
        public boolean willGetArtLinks()
        {
            return mGetArtLinks;
        }
        
        public void setGetArtLinks(boolean mGetArtLinks)
        {
            this.mGetArtLinks = mGetArtLinks;
        }
        
        public int getStart()
        {
            return mStart;
        }
        
        public void setStart(int mStart)
        {
            this.mStart = mStart;
        }
        
        public int getRows()
        {
            return mRows;
        }
        
        public void setRows(int mRows)
        {
            this.mRows = mRows;
        }
        
        public String getQuery()
        {
            return mQuery;
        }
        
        public void setQuery(String mQuery)
        {
            this.mQuery = mQuery;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            // HashSet iteration order is unspecified, so category order in the parcel may vary,
            // which is harmless because it is read back into a set.
            Category[] cats = mCategories.toArray(new Category[mCategories.size()]);
            dest.writeInt(cats.length);
            if (cats.length > 0) {
                // Skipped for an empty set, matching the numCats > 0 check on the reading side.
                dest.writeParcelableArray(cats, 0);
            }
            dest.writeInt(mRows);
            dest.writeInt(mStart);
            dest.writeString(mQuery);
            dest.writeByte(mGetArtLinks ? (byte)1 : 0);
        }

        public static final Parcelable.Creator<ParcelableRequest> CREATOR = 
                new Parcelable.Creator<ParcelableRequest>() {
            public ParcelableRequest createFromParcel(Parcel in) {
                return new ParcelableRequest(in);
            }

            public ParcelableRequest[] newArray(int size) {
                return new ParcelableRequest[size];
            }
        };
    }
    
    /**
     * Parcelled by ordinal like Category, so the same rule about constant order holds; getSize
     * gives the value sent as the "size" parameter.
     */
    public static enum ArtSize implements Parcelable {
        SMALL("small"),
        MEDIUM("medium"),
        LARGE("large");
        
        private ArtSize(String s)
        { 
            mSize = s; 
        }
        
        public String getSize() 
        { 
            return mSize; 
        }
        
        private String mSize;

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<ArtSize> CREATOR = 
                new Parcelable.Creator<ArtSize>() {
            @Override
            public ArtSize[] newArray(int size) {
                return new ArtSize[size];
            }
            
            @Override
            public ArtSize createFromParcel(Parcel source) {
                return ArtSize.values()[source.readInt()];
            }
        };
    }
    
    /**
     * Default page size for both request classes; getLocalResults also uses the row count as its
     * cap on local matches.
     */
    public static final int DEFAULT_ROWS = 5;

    private Context mContext;
    private HashSet<Category> mCategories;
    private boolean mGetArtLinks;
    private int mStart;
    private int mRows;
    /**
     * Defaults to LARGE and is never copied from a ParcelableRequest.
     */
    private ArtSize mSize;
    
    private String mQuery;
    
    public CatSearchRequest(PelvaZoProtocol protocol, Context ctx)
    {
        super(protocol);
        mCategories = new HashSet<Category>();
        mSize = ArtSize.LARGE;
        mRows = DEFAULT_ROWS;
        mContext = ctx;
    }
    
    public CatSearchRequest(PelvaZoProtocol protocol, ParcelableRequest parcelableReq, Context ctx)
    {
        // Chaining sets the defaults first, so the art size stays LARGE for requests rebuilt from
        // a parcel.
        this(protocol, ctx);
        
        // Copies into this request's own set, so later changes to the ParcelableRequest's set do
        // not reach this request.
        mCategories.addAll(parcelableReq.getCategories());
        mGetArtLinks = parcelableReq.willGetArtLinks();
        mStart = parcelableReq.mStart;
        mRows = parcelableReq.mRows;
        mQuery = parcelableReq.mQuery;
    }

    /**
     * Live set that doRequest reads; an empty set makes doRequest return null.
     */
    public Set<Category> getCategories()
    {
        return mCategories;
    }
    
    public boolean willGetArtLinks()
    {
        return mGetArtLinks;
    }
    
    public void setGetArtLinks(boolean mGetArtLinks)
    {
        this.mGetArtLinks = mGetArtLinks;
    }
    
    public int getStart()
    {
        return mStart;
    }
    
    public void setStart(int mStart)
    {
        this.mStart = mStart;
    }
    
    public int getRows()
    {
        return mRows;
    }
    
    public void setRows(int mRows)
    {
        this.mRows = mRows;
    }
    
    /**
     * Returns null only when no category was added; otherwise the result is non-null unless an
     * exception escapes, which can happen only when LOCAL was not requested.
     */
    public ApiResult<CatSearchResult> doRequest()
            throws IllegalStateException, IOException, CommunicationException,
            SAXException, OAuthTokenInvalidException
    {
        ApiResult<CatSearchResult> result = null;
        SecureUrlBuilder b = createUrlBuilder(UrlServiceApi.API_URL_CAT_SEARCH);
        b.append("q", mQuery);
        b.append("start", mStart);
        b.append("rows", mRows);
        b.append("art", Boolean.valueOf(mGetArtLinks));
        b.append("size", mSize.getSize());
        
        boolean getLocal = false;
        if (!mCategories.isEmpty())
        {
            StringBuilder catStringBuilder = new StringBuilder();
            Iterator<Category> categoryIter = mCategories.iterator();
            Category cat;
            while (categoryIter.hasNext())
            {
                // The comma goes in before the next element once text exists: for {SONGS,
                // ARTISTS}, the first pass appends "songs", the second appends ',' then "artists",
                // giving "songs,artists".
                if ((catStringBuilder.length() != 0) && categoryIter.hasNext())
                {
                    catStringBuilder.append(',');
                }
                cat = categoryIter.next();
                // LOCAL is never sent to the server; it only sets the flag that later triggers the
                // local search.
                if (cat != Category.LOCAL) {
                    catStringBuilder.append(cat.getCategory());
                } else {
                    getLocal = true;
                }
            }
            
            // The parameter is added even when LOCAL was the only category, but then the length
            // check below skips the network call entirely.
            b.append("cat", catStringBuilder.toString());
            
            if (catStringBuilder.length() > 0) {
                // With LOCAL requested, every checked and IllegalStateException failure of the
                // remote call is swallowed so local matches can still be returned; without LOCAL
                // each one is rethrown unchanged.
                try {
                    result = executeRequest(b, new CatSearchParser());
                } catch (IllegalStateException e) { if (!getLocal) { throw e; }
                } catch (IOException e) { if (!getLocal) { throw e; }
                } catch (CommunicationException e) { if (!getLocal) { throw e; }
                } catch (SAXException e) { if (!getLocal) { throw e; }
                } catch (OAuthTokenInvalidException e) { if (!getLocal) { throw e; }
                }
            }
            
            // Reached with null when the remote call was skipped, failed while LOCAL was
            // requested, or returned null; an empty result marked successful stands in so local
            // results have somewhere to go.
            if (result == null) {
                result = new ApiResult<CatSearchResult>(new CatSearchResult());
                result.success = true;
            }
            
            if (getLocal) {
                // A null list means the query was null or under three characters; then nothing is
                // merged and LOCAL is not added to the returned categories.
                List<CatSearchResult.LocalResult> localResults = getLocalResults(mContext, mQuery);
                if (localResults != null)
                {
                	CatSearchResult wrappedResult = result.getResultData();
                	// add local results to first of returned results set
                    wrappedResult.getLocalResults().addAll(localResults); 
                    // Inserting at index 0 places the local matches, in their own order, ahead of
                    // all server results in the combined list.
                    wrappedResult.getAllResults().addAll(0, localResults);
                    wrappedResult.getReturnedCategories().add(Category.LOCAL);
                }
            }
            
            return result;
        }
        else
        {
            Log.w("CatSearchRequest: No categories specified.  Returning null.");
        }
        
        return null;
    }
    
    public String getQuery()
    {
        return mQuery;
    }

    public void setQuery(String mQuery)
    {
        this.mQuery = mQuery;
    }
    
    public void setArtSize(ArtSize size) {
        mSize = size;
    }
    
    public ArtSize getArtSize() {
        return mSize;
    }
    
    /**
     * Turns a file path into a file URI string, or null when the path is empty, missing, not a
     * regular file, zero bytes long, or cannot form a URI.
     */
    private static String path2URI(String path)
    {
        String uri = null;
        if (!TextUtils.isEmpty(path))
        {
            File f = new File(path);
            if (f.exists() && f.isFile() && (f.length() >= 1))
            {
                try
                {
                    // The URI constructor rejects a relative path with URISyntaxException, which
                    // is logged and leaves the result null.
                    uri = new URI("file", "", path, "").toString();
                }
                catch (URISyntaxException e)
                {
                    Log.e("Could not build album ar URI", e);
                }
            }
        }
        
        return uri;
    }
    
    /**
     * Searches the device's media library by phrase and wraps each match as a LocalResult with
     * display rows and an item URI; returns null for queries shorter than three characters.
     */
    private List<CatSearchResult.LocalResult> getLocalResults(Context ctx, String query) {
        ArrayList<CatSearchResult.LocalResult> localResults = null;
        if (query != null && query.length() > 2){
            localResults = new ArrayList<CatSearchResult.LocalResult>();
        
            ArrayList<MediaSearchItems.AbsItem> itms = new ArrayList<MediaSearchItems.AbsItem>();
            try
            {
                // Fills itms in place, so an interruption still leaves the items found so far,
                // which are then converted.
                MediaSerchEngine.searchLocalByPhrase(mContext, query, itms);
            } catch (InterruptedException e)
            {
                // keep whatever was found before the interruption
            }

            for (int i = 0; i < itms.size(); i++) {
                // The cap applies only when mRows is positive: with mRows 5 and eight matches,
                // items 0 to 4 are kept; with mRows 0 or negative all eight are kept.
                if ((i >= mRows) && (mRows > 0)) {
                    break;
                }
                
                MediaSearchItems.AbsItem item = itms.get(i);
                String type;
                // The chosen type string becomes a path segment of the result URI; any other item
                // type gets "other".
                if (item instanceof MediaSearchItems.Artist)
                {
                    type = "artist";
                }
                else if (item instanceof MediaSearchItems.Album)
                {
                    type = "album";
                }
                else if (item instanceof MediaSearchItems.Playlist)
                {
                    type = "playlist";
                }
                else if (item instanceof MediaSearchItems.Song)
                {
                    type = "song";
                }
                else
                {
                	type = "other";
                }
                
                CatSearchResult.LocalResult localResult = 
                		new CatSearchResult.LocalResult(
                		        getFirstRow(item), 
                		        getSecondRow(item)
                		); 
                
                localResult.setUri("content://pelvazo/" + type + "/" + item.getId());
                
                localResults.add(localResult);
            }

        }
        
        return localResults;
    }
    
    /**
     * Returns the item's title for database-backed items; any other item hits Assert.ASSERT and
     * keeps the empty default.
     */
    private String getFirstRow(MediaSearchItems.AbsItem item)
    {
    	String firstRow = "";
    	if (item instanceof MediaSearchItems.AbsDbItem)
    	{
    		firstRow = ((MediaSearchItems.AbsDbItem)item).getTitle();
    	}
    	else
    	{
    		Assert.ASSERT();
    	}
    	
    	return firstRow;
    }
    
    /**
     * Builds the subtitle by item type: empty for artists, the artist for albums, a formatted
     * album and artist line for songs, and a song count for playlists; unknown types hit
     * Assert.ASSERT and keep the empty default.
     */
    private String getSecondRow(MediaSearchItems.AbsItem item)
    {
    	String secondRow = "";
    	if (item instanceof MediaSearchItems.Artist)
        {
            secondRow = "";
        }
        else if (item instanceof MediaSearchItems.Album)
        {
            secondRow =((MediaSearchItems.Album)item).getArtist();
        }
    	else if (item instanceof MediaSearchItems.Song) 
    	{
    		// "<album> by <artist>"
    		secondRow = mContext.getString(
    		        R.string.format_on_str_by_str, 
    		        ((MediaSearchItems.Song)item).getAlbum(), 
    		        ((MediaSearchItems.Song)item).getArtist()
    		);
    	}
        else if (item instanceof MediaSearchItems.Playlist)
        {
        	// "<N songs>"
            secondRow = (mContext.getResources().getQuantityString(
                    R.plurals.N_songs, 
                    ((MediaSearchItems.Playlist)item).getNumberOfSongs(),
                    ((MediaSearchItems.Playlist)item).getNumberOfSongs()));
        }
        else
        {
            Assert.ASSERT();
        }
    	
    	return secondRow;
    }
    
    /**
     * Maps album ids to album-art file URIs; songs contribute their album id and albums their own
     * id, so a song and its album share one key and are looked up once.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> getAlbumArtsFor(Context ctx, ArrayList<MediaSearchItems.AbsItem> itms)
    {
        HashMap<Integer, String> results = new HashMap<Integer, String>();
        for (MediaSearchItems.AbsItem itm : itms)
        {
            if (itm instanceof MediaSearchItems.Album)
            {
                // Values start as null and stay null for any id the cursor does not return.
                results.put(((MediaSearchItems.Album)itm).getId(), null);
            }
            else if (itm instanceof MediaSearchItems.Song)
            {
                results.put(((MediaSearchItems.Song)itm).getAlbumId(), null);
            }
        }
        
        // Copies the deduplicated keys into the int array the fetcher expects.
        int[] ids = new int[results.size()];
        int index = 0;
        Set<Integer> keySet = results.keySet();
        for (Integer key : keySet)
        {
            ids[index++] = key;
        }
        
        Cursor c = MediaCursorFetcher.getAlbumArts(ctx, ids);
        if (c != null)
        {
            try
            {
                int idCol = c.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
                int artCol = c.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);
                // An empty cursor makes moveToFirst false, leaving every value null.
                if (c.moveToFirst())
                {
                    do
                    {
                        // path2URI may itself return null for an unusable path, overwriting the
                        // key with null again.
                        results.put(c.getInt(idCol), path2URI(c.getString(artCol)));
                    }
                    while (c.moveToNext());
                }
            } finally {
                // Closes the cursor even if getColumnIndexOrThrow throws IllegalArgumentException
                // for a missing column.
                c.close();
            }
        }
        
        return results;
    }
}
