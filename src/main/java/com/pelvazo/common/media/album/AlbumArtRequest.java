package com.pelvazo.common.media.album;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvazo.common.model.Song;

/**
 * Art request
 * Information about a specific art request to the AlbumArtCache
 * Specifies the Id of the album and the size of the image as well whether the 
 * actual art should be loaded from network if it isn't available locally.
 */
public class AlbumArtRequest {
    /**
     * Flag bits combine by OR; 0x100 sits above the four source bits (0x1..0x8) so it never
     * collides with a source.
     */
    public static final int DATA_MODE_KEEP_RUN = 0x100;
    	// keep running even if caller not waiting
    
    public static final int DATA_MODE_MEMORY = 0x1;
        // search memory cache
    public static final int DATA_MODE_ALL_BUT_MEMORY = 0xE;
        // search anywhere except memory cache
    public static final int DATA_MODE_CUSTOM = 0x2;
        // search custom locations (user-provided imagery)
    public static final int DATA_MODE_MEDIASTORE = 0x4;
        // search device library locations
    public static final int DATA_MODE_NETWORK = 0x8;
        // search network
    public static final int DATA_MODE_ALL_BUT_LOCAL = DATA_MODE_MEMORY | DATA_MODE_NETWORK;
        // search anywhere except device library
    public static final int DATA_MODE_ALL = DATA_MODE_MEMORY | DATA_MODE_MEDIASTORE | DATA_MODE_CUSTOM | DATA_MODE_NETWORK;
        // search anywhere

    public static interface OnRequestCompletedListener {
        /**
         * Got the bitmap, cancelled or failed
         * @param request
         * @param taskType
         * @param success - true if succeeded
         * @param data - bitmap when succeeded and loaded from custom source
         * @param source - source for non-cancelled, non-failed request
         * @param error - text description of an error (or null for no error)
         */
        void onRequestComplete(AlbumArtRequest request, AlbumArtCacheTaskType taskType, boolean success, 
                Bitmap data, AlbumArtSource source, String error);
    }

    /**
     * Everything except the listener is final, so the cache id and equalsButListener stay stable
     * for the request's lifetime.
     */
    final int mAlbumId;
    final String mArtist;
    final String mAlbum;
    final String mSong;
    final int mWidth;
    final int mHeight;
    final boolean mReflectArt;
    final int mDataMode; 
    /**
     * Not final: cancel() clears it, and null is what marks the request cancelled.
     */
    OnRequestCompletedListener mListener;
    
    final boolean mNotifyIfNotFound;
    
    /**
     * Art request with all menu information
     * 
     * @param albumId
     * @param artist - optional
     * @param album - optional
     * @param song - optional
     * @param width - desired image width
     * @param height - desired image height
     * @param reflectArt - if the bitmap should be reflected
     * @param dataMode - AlbumArtRequest.DATA_MODE_*
     * @param listener - you'll be notified about completion when the art is found or if an error occurs
     * @param notifyIfNotFound - true if OnRequestCompletedListener should be notified if art is not found
     */
    public AlbumArtRequest(int albumId, String artist, String album, String song, int width, int height, 
            boolean reflectArt, int dataMode, OnRequestCompletedListener listener, boolean notifyIfNotFound) {
        mAlbumId = albumId;
        // Empty strings are stored as null so "" and null compare equal in equalsButListener and
        // both are left out of ids.
        mArtist = TextUtils.isEmpty(artist) ? null : artist;
        mAlbum = TextUtils.isEmpty(album) ? null : album;
        mSong = TextUtils.isEmpty(song) ? null : song;
        mWidth = width;
        mHeight = height;
        mListener = listener;
        mReflectArt = reflectArt;
        mDataMode = dataMode;
        mNotifyIfNotFound = notifyIfNotFound;
    }
    
    /**
     * Art request with default menu information
     * 
     * @param albumId
     * @param artist - optional
     * @param album - optional
     * @param song - optional
     * @param width - desired image width
     * @param height - desired image height
     * @param listener - you'll be notified about completion when the art is found or if an error occurs
     */
    public AlbumArtRequest(int albumId, String artist, String album, String song, int width, int height, 
            OnRequestCompletedListener listener) {
        // Defaults: no reflection, search every source, and notify when art is not found.
        this(albumId, artist, album, song, width, height, false, DATA_MODE_ALL, listener, true);
    }

    /**
     * The song must be non-null; its album id, artist, album and title feed the request.
     */
    public AlbumArtRequest(Song song, int width, int height, 
        OnRequestCompletedListener listener) {
        this(song.album_id, song.artist, song.album, song.title, width, height, false, DATA_MODE_ALL, listener, true);
    }

    public int getDataMode() {
        return mDataMode;
    }
    
    public int getAlbumId() {
        return mAlbumId;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getSong() {
        return mSong;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    private static final String URI_BASE = "albumart:///";
    public static final String URI_SCHEME = "albumart";
    
    private static final String URI_PARAM_ARTIST = "artist";
    private static final String URI_PARAM_ALBUM = "album";
    private static final String URI_PARAM_TITLE = "title";
    private static final String URI_PARAM_ALBUM_ID = "album_id";
    private static final String URI_PARAM_WIDTH = "width";
    private static final String URI_PARAM_HEIGHT = "height";
    private static final String URI_PARAM_REFLECT = "reflect";
    private static final String URI_PARAM_DATA_MODE = "data_mode";

    /**
     * Get art ID
     * @param withSong - name of the song will be added to the ID if it exists
     * @param dataMode - data mode to include into ID (see DATA_MODE_* for details)
     * @param baseComponentsOnly - if true, size, reflection and data mode are left out of the ID
     */
    String getCacheId(boolean withSong, int dataMode, boolean baseComponentsOnly) {
        Uri.Builder uri = Uri.parse(URI_BASE).buildUpon();
        // The album id is never part of the cache id; two requests differing only in album id
        // share an id.
        if (!TextUtils.isEmpty(mArtist)) {
            uri.appendQueryParameter(URI_PARAM_ARTIST, mArtist);
        }
        if (!TextUtils.isEmpty(mAlbum)) {
            uri.appendQueryParameter(URI_PARAM_ALBUM, mAlbum);
        }
        if (withSong && !TextUtils.isEmpty(mSong)) {
            uri.appendQueryParameter(URI_PARAM_TITLE, mSong);
        }

        if (!baseComponentsOnly) {
            uri.appendQueryParameter(URI_PARAM_WIDTH, Integer.toString(mWidth));
            uri.appendQueryParameter(URI_PARAM_HEIGHT, Integer.toString(mHeight));
            
            if (mReflectArt) {
                uri.appendQueryParameter(URI_PARAM_REFLECT, "true");
            }
            
            // KEEP_RUN and MEMORY are masked off so they never split cache entries. Example: ALL |
            // KEEP_RUN = 0x10F becomes 0xE.
            uri.appendQueryParameter(URI_PARAM_DATA_MODE, Integer.toString(dataMode & ~(DATA_MODE_KEEP_RUN | AlbumArtRequest.DATA_MODE_MEMORY)));
            
        }
        return uri.build().toString();
    }
    
    /*
     * Get cache id to be used for caching image in memory and storage
     */
    String getCacheId() {
        // Full id: song title, size, reflection and the request's own data mode.
        return getCacheId(true, mDataMode, false);
    }

    public boolean isArtReflectionEnabled() {
        return mReflectArt;
    }
     
    /**
     * Mark the request as cancelled
     */
    public void cancel() {
        // Dropping the listener both cancels the request and stops any later completion callback.
        mListener = null;
    }
    
    /**
     * Is the listener gone?
     * @return true if art request has been cancelled
     */
    public boolean isCancelled() {
        return mListener == null;
    }
    
    public boolean isNotifyIfNotFound() {
        return mNotifyIfNotFound;
    }
    
    @Override
    public String toString() {
        StringBuilder options = new StringBuilder(256);
        options.append("{artist:[");
        options.append(mArtist);
        options.append("], album:[");
        options.append(mAlbum);
        options.append("], title:[");
        options.append(mSong);
        options.append("], albumId:");
        options.append(mAlbumId);
        options.append(", dm:");
        // Data mode is printed in hex, so flag bits read directly, e.g. "f" for DATA_MODE_ALL.
        options.append(Integer.toHexString(mDataMode));
        options.append(", w:");
        options.append(mWidth);
        options.append(", h:");
        options.append(mHeight);
        options.append(", reflect:");
        options.append(mReflectArt);
        options.append('}');
        return options.toString();
    }
    
    /**
     * Convert the request data into URI string
     */
    public String toUri() {
        Uri.Builder uri = Uri.parse(URI_BASE).buildUpon();
        
        if (!TextUtils.isEmpty(mArtist)) {
            uri.appendQueryParameter(URI_PARAM_ARTIST, mArtist);
        }
        if (!TextUtils.isEmpty(mAlbum)) {
            uri.appendQueryParameter(URI_PARAM_ALBUM, mAlbum);
        }
        if (!TextUtils.isEmpty(mSong)) {
            uri.appendQueryParameter(URI_PARAM_TITLE, mSong);
        }
        uri.appendQueryParameter(URI_PARAM_ALBUM_ID, Integer.toString(mAlbumId));
        uri.appendQueryParameter(URI_PARAM_WIDTH, Integer.toString(mWidth));
        uri.appendQueryParameter(URI_PARAM_HEIGHT, Integer.toString(mHeight));
        
        if (mReflectArt) {
            uri.appendQueryParameter(URI_PARAM_REFLECT, "true");
        }
        
        uri.appendQueryParameter(URI_PARAM_DATA_MODE, Integer.toString(mDataMode));
        
        return uri.build().toString();
    }

    /**
     * Construct art request from URI formatted according to toUri()
     * @param uriS
     * @param listener
     */
    public static AlbumArtRequest fromUri(String uriS, OnRequestCompletedListener listener) {
        String artist = null;
        String album = null;
        String title = null;
        int albumId = 0;
        int width = 0;
        int height = 0;
        boolean reflect = false;
        int dataMode = DATA_MODE_ALL;
        
        if (!TextUtils.isEmpty(uriS)) {
            Uri uri = Uri.parse(uriS);
            artist = uri.getQueryParameter(URI_PARAM_ARTIST);
            album = uri.getQueryParameter(URI_PARAM_ALBUM);
            title = uri.getQueryParameter(URI_PARAM_TITLE);
            
            String s = uri.getQueryParameter(URI_PARAM_ALBUM_ID);
            if (!TextUtils.isEmpty(s)) {
                try {
                    albumId = Integer.parseInt(s);
                }
                catch (Exception e) {}
            }
            s = uri.getQueryParameter(URI_PARAM_WIDTH);
            if (!TextUtils.isEmpty(s)) {
                try {
                   width = Integer.parseInt(s);
                }
                catch (Exception e) {}
            }
            s =  uri.getQueryParameter(URI_PARAM_HEIGHT);
            if (!TextUtils.isEmpty(s)) {
                try {
                    height = Integer.parseInt(s);
                }
                catch (Exception e) {}
            }
            // Only the exact string "true" turns reflection on.
            if ("true".equals(uri.getQueryParameter(URI_PARAM_REFLECT))) {
                reflect = true;
            }
            s = uri.getQueryParameter(URI_PARAM_DATA_MODE);
            if (!TextUtils.isEmpty(s)) {
                try {
                    dataMode = Integer.parseInt(s);
                }
                catch (Exception e) {}
            }
        }
        // notifyIfNotFound is not carried in the URI and is always true here.
        return new AlbumArtRequest(albumId, artist, album, title, width, height, 
                reflect, dataMode, listener, true);
    }
    
    /**
     * Compare two requests only using data from the request itself
     * @param a
     * @param b
     */
    public static boolean equalsButListener(AlbumArtRequest a, AlbumArtRequest b) {
        final boolean out;
        if (a == b) {
            out = true;
        }
        else if (a == null || b == null) {
            out = false;
        }
        else if (!TextUtils.equals(a.mArtist, b.mArtist)) { // string compare
            out = false;
        }
        else if (!TextUtils.equals(a.mAlbum, b.mAlbum)) { // string compare
            out = false;
        }
        else if (!TextUtils.equals(a.mSong, b.mSong)) { // string compare
            out = false;
        }
        else if (a.mAlbumId != b.mAlbumId) { // simple compare
            out = false;
        }
        else if (a.mWidth != b.mWidth) { // simple compare
            out = false;
        }
        else if (a.mHeight != b.mHeight) { // simple compare
            out = false;
        }
        else if (a.mReflectArt != b.mReflectArt) { // simple compare
            out = false;
        }
        else if (a.mDataMode != b.mDataMode) { // simple compare
            out = false;
        }
        else {
            out = true;
        }
        return out;
    }
}
