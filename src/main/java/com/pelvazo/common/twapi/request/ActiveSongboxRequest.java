/*
 * Builds the active songbox API query and returns the parsed SongboxApiResponse. Callers set
 * paging, comment, like and share limits and the smart loading markers through setters after
 * construction. executeRequest reads them all while building the URL, so the setters must be
 * called before it. Smart loading adds the oldest, last timestamp and last seen markers, and a
 * twobble id adds comment and like paging for that one item.
 */
package com.pelvazo.common.twapi.request;

import android.content.Context;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiRequest;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.SongboxApiResponse;
import com.pelvazo.common.twapi.parser.ActiveSongboxParser;

import java.io.IOException;

import org.xml.sax.SAXException;

public class ActiveSongboxRequest extends ApiRequest<SongboxApiResponse> {
    private String mUuid;
    private String mLastSeen;
    
    /**
     * On by default. When turned off, oldest, last_ts and last_seen are left out of the query
     * entirely.
     */
    private boolean mUseSmartLoading = true;
    
    /**
     * Comment paging window, sent only when a twobble id is set; with the defaults the query
     * carries cstart=0 and climit=50.
     */
    private int mCLimit = 50;
    private int mCStart = 0;
    private int mPage = 0;
    /**
     * Sent on every request as limit, page, likes and slimit, with defaults 50, 0, 20 and 0.
     */
    private int mItemsPerPage = 50;
    private int mLikes = 20;
    private int mLikeStart = 0;
    private int mShares = 0;
    
    /**
     * Null means a plain songbox request. A non-null id adds twobble_id plus the cstart, climit
     * and lstart paging values.
     */
    private String mTwobbleId = null;
    
    private String mLastSeenTimestamp;
    private String mOldest;
    
    /**
     * These flags and the mLatest and mEarliest markers are kept for callers through getters and
     * setters; executeRequest does not send them.
     */
    private boolean mAddToCache;
    private boolean mMarkAsNew;
    private boolean mFillFromCache;
    
    private String mLatest, mEarliest;
    
    public String getLatest() {
        return mLatest;
    }

    public void setLatest(String mLatest) {
        this.mLatest = mLatest;
    }

    public String getEarliest() {
        return mEarliest;
    }

    public void setEarliest(String mEarliest) {
        this.mEarliest = mEarliest;
    }

    public boolean isFillFromCache() {
        return mFillFromCache;
    }

    public void setFillFromCache(boolean mFillFromCache) {
        this.mFillFromCache = mFillFromCache;
    }

    public boolean isMarkAsNew() {
        return mMarkAsNew;
    }

    public void setMarkAsNew(boolean mMarkAsNew) {
        this.mMarkAsNew = mMarkAsNew;
    }

    public boolean isAddToCache() {
        return mAddToCache;
    }

    public void setAddToCache(boolean mAddToCache) {
        this.mAddToCache = mAddToCache;
    }

    public String getOldest() {
        return mOldest;
    }

    public void setOldest(String mOldest) {
        this.mOldest = mOldest;
    }

    public String getLastSeenTimestamp() {
        return mLastSeenTimestamp;
    }
    
    /**
     * Sets the value sent as last_seen. The value sent as last_ts is set separately by
     * setLastSeenTime and read back by getLastSeenTimestamp.
     */
    public void setLastSeen(String lastSeen) {
        mLastSeen = lastSeen;
    }
    
    public void setLastSeenTime(String timestamp) {
        mLastSeenTimestamp = timestamp;
    }
    
    public void setCommentStart(int start) {
        mCStart = start;
    }
    
    public void setCommentLimit(int limit) {
        mCLimit = limit;
    }
    
    public void setWillUseSmartLoading(boolean smartLoading) {
        mUseSmartLoading = smartLoading;
    }
    
    public boolean willUseSmartLoading() {
        return mUseSmartLoading;
    }
    
    public void setItemsPerPage(int items) {
        mItemsPerPage = items;
    }
    
    public void setShares(int shares) {
        mShares = shares;
    }
    
    public void setLikes(int likes) {
        mLikes = likes;
    }

    public void setLikeStart(int likeStart) {
        mLikeStart = likeStart;
    }
    
    public void setPage(int page) {
        mPage = page;
    }
    
    /**
     * Same as the three-argument constructor, plus an initial last_seen marker.
     */
    public ActiveSongboxRequest(PelvaZoProtocol twProtocol, String uuid, Context ctx, String lastSeen) {
        this(twProtocol, uuid, ctx);
        mLastSeen = lastSeen;
    }
    
    public void setTwobbleId(String id) {
        mTwobbleId = id;
    }

    /**
     * uuid may be null or empty, in which case executeRequest falls back to getUuid().
     */
    public ActiveSongboxRequest(PelvaZoProtocol twProtocol, String uuid, Context ctx) {
        super(twProtocol);
        
        mUuid = uuid;
    }

    public SongboxApiResponse executeRequest(ActiveSongboxParser parser)
    throws IOException, SAXException, CommunicationException, OAuthTokenInvalidException {
        SecureUrlBuilder urlBuilder = createUrlBuilder(UrlServiceApi.API_URL_ACTIVE_SONGBOX);
        // TextUtils.isEmpty covers both null and "", and in either case the protocol's own uuid
        // from getUuid() is sent instead.
        urlBuilder.append("uuid", TextUtils.isEmpty(mUuid) ? getUuid() : mUuid);
        
        // Smart loading configuration
        if (mUseSmartLoading) {
            urlBuilder.append("oldest", mOldest);
            urlBuilder.append("last_ts", mLastSeenTimestamp);
            urlBuilder.append("last_seen", mLastSeen);
        }
        
        if (mTwobbleId != null) {
            urlBuilder.append("twobble_id", mTwobbleId);
            urlBuilder.append("cstart",mCStart);
            urlBuilder.append("climit",mCLimit);
            urlBuilder.append("lstart",mLikeStart);
        }
        
        urlBuilder.append("limit", mItemsPerPage);
        urlBuilder.append("page",mPage);
        urlBuilder.append("likes",mLikes);
        urlBuilder.append("slimit",mShares);
        urlBuilder.append("includeProfilePics","true");
        
        Log.v("Active songbox. Loading URL: " + urlBuilder);
        // Calls the inherited overload that fetches and parses the URL, then unwraps the parsed
        // response from the ApiResult.
        ApiResult<SongboxApiResponse> res = executeRequest(urlBuilder, parser);
        return res.getResultData();
    }
}
